/*
 * Creates a new HtmlPageAppResponder on each call.
 */
package com.welmerex.gaea.client.base.engine.app;

public class AppResponderFactory {

    public static HtmlPageAppResponder getHtmlPageAppManager() {
        return new HtmlPageAppResponder();
    }
    
}

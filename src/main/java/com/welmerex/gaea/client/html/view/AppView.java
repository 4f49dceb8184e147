/*
 * Plain data for one app entry: identity and display strings, window index, plus rectangles for
 * its area and close and zoom controls.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.os.Rect;

class AppView {    
    public String  id_, icon_, name_, description_;
    public int windowsIndex_;
    public Rect  appRc_;
    public String date_, version_;
    
    public Rect  closeImgRc_;
    public Rect  zoomRc_;
    public String  centerImg_;             //中间图片
    public String centerShowImg_;
}

/*
 * Describes one push transport for scripts as "pushTypeInfo", with a type and a parameter that
 * default to "C2DM" and "RegistrationID".
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

public class JSPushTypeInfoValue extends ScriptableObject {

    private static final long serialVersionUID = -8633944504852305070L;

    public String type = "C2DM";
    public String parameter = "RegistrationID";
    
    public String jsGet_type() {
        return type;
    }
    
    public void jsSet_type(String typeStr) {
        // A non-empty value is trimmed and kept only if it matches one of the six listed types,
        // ignoring case. So " sms " stores "sms", while "XYZ" leaves the old type unchanged. A
        // null or empty value resets the type to the default.
        if (typeStr != null && typeStr.length() > 0) {
            String s = typeStr.trim();
            if (s.equalsIgnoreCase("APNS") || s.equalsIgnoreCase("BES") || s.equalsIgnoreCase("C2DM") || s.equalsIgnoreCase("MPNS") || s.equalsIgnoreCase("SMS") || s.equalsIgnoreCase("POLL")) {
                this.type = s;
            }
        } else {
            this.type = "C2DM";
        }
    }
    
    public String jsGet_parameter() {
        return parameter;
    }
    
    public void jsSet_parameter(String parameterStr) {
        if (parameterStr != null && parameterStr.length() > 0) {
            this.parameter = parameterStr;
        } else {
            this.parameter = "RegistrationID";
        }
    }

    public String jsGet_objName() {
        return "pushTypeInfo";
    }

    @Override
    public String getClassName() {
        return "PushTypeInfo";
    }

}

/*
 * Represents an HTML form as a block view whose settings are read from the element's attributes
 * when it is built. Field values are collected from the child views into an ordered LinkeHashMap
 * through getParagraphPostParams. getFormSubmitEvent turns them into a SubmitFormEvent: coded
 * control entries, then "#"-prefixed fields and "@"-prefixed file entries. submit and
 * previewSubmit post that event, bare or wrapped in a preview event, to the data-manager module.
 * Setters keep each field and its attribute in step, and reset walks the child tree restoring
 * default values.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

public class FormView extends BlockView {

    private String action; // form_url
    /**
     * Only a case-insensitive "post" is sent as method code "2"; anything else, including empty,
     * becomes "1".
     */
    private String method; // get,post
    private String enctype; // multipart/form-data ,
    /**
     * When empty, getFormSubmitEvent first falls back to the page charset, and only if that is
     * also empty sends GB2312.
     */
    private String charset; // 默认值GB2312
    private boolean hideprocess;//是否隐藏转菊花

    /**
     * Attributes are read at once, so the getters hold parsed values as soon as the view exists.
     */
    public FormView(Element pElem) {
        super(pElem);
        setPropertiesFromAttributes();
    }


    public void setPropertiesFromAttributes() {
        AttributeSet set = getAttributes();
        pElement_.getElementCount();

        // Missing attributes become empty strings, except target, which defaults to "_blank", and
        // hideprocess, which defaults to false.
        action = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ACTION),"");
        method = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD),"");
        enctype = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ENCTYPE),"");
        charset = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CHARSET),"");
        id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),"");
        name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"");
        target_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"_blank");
        hideprocess = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_HIDEPROCESS),false);
    }

    /**
     * Only the width is copied into contentSize_; the height there is left as it was.
     */
    @Override
    public void setSize(int width, int height, Context context) {
        super.setSize(width, height, context);
        contentSize_.width_ = width;
    }



    /**
     * Fills and returns the shared layoutParams_ instance, so every caller gets the same object.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParam() {
        layoutParams_.width = contentSize_.width_;
        layoutParams_.height = contentSize_.height_;
        return layoutParams_;
    }

    /**
     * Returns null when the element has no children; otherwise it gives the pairs joined as
     * key=value with '&' and no encoding, e.g. a=1, b=2 gives "a=1&b=2", and no collected pairs
     * gives "".
     */
    public String getSubmitString() {

        StringBuffer sb = new StringBuffer();
        LinkeHashMap postParams = new LinkeHashMap();
        String sbvalue;

        if(pElement_.getElementCount()<=0){
            sbvalue=null;
        }
        else{
            getParagraphPostParams(this, postParams);
            int size = postParams.size();
            for (int i = 0; i < size; i++) {
                sb.append(postParams.getKey(i)).append("=").append(postParams.getValue(i)).append("&");
            }
            sbvalue = sb.toString();
            // Each pair ends with '&', so the last one is trimmed off.
            if (sbvalue.endsWith("&")) {
                sbvalue = sbvalue.substring(0, sbvalue.length() - 1);
            }
        }
        return sbvalue;
    }

    /**
     * Nothing is posted when getFormSubmitEvent returns null, for example when the page has no app
     * id.
     */
    public void submit() {
        SubmitFormEvent event = getFormSubmitEvent();
        if (event != null) {
            EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event, getPage().context);
        }
    }



    /**
     * A null or empty actStr does nothing. The preview event carries actStr as its URL and wraps a
     * submit event with the page's app, page and push identifiers, and it is posted only when that
     * submit event can be built.
     */
    public void previewSubmit(String actStr) {
        if (actStr != null && actStr.length() >0) {
            PreviewFileEvent event = new PreviewFileEvent();
            HtmlPage page = getPage();
            event.appid_ = page.appid_;
            event.htmlPageUniqueIdentifier_ = page.uniqueIdentifier_;
            event.url_ = actStr;
            event.isHideProcess=hideprocess;
            event.pushidentifier_=page.pushidentifier_;
            SubmitFormEvent submitevent = getFormSubmitEvent();
            if (submitevent != null) {
                // Only the first "url" entry is removed; breaking right after remove(i) means the
                // shifted indices are never read.
                for (int i = 0; i < submitevent.formData_.size(); i++) {
                    String keyStr = submitevent.formData_.getKey(i);
                    if (keyStr.equals("url")) {
                        submitevent.formData_.remove(i);
                        break;
                    }
                }
                event.subMitFormEvent_ = submitevent;
                event.target_= Utils.linkTargetType(target_);
                EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event, getPage().context);
            }
        }
    }

    /**
     * 把form表单格式化为SubmitFormEvent事件形式
     */
    public SubmitFormEvent getFormSubmitEvent() {
        // The control entries are added to formData_ in a fixed order: url (if non-empty),
        // enctype, charset, method, then the form fields.
        LinkeHashMap data_ = getPostParams();
        if (data_ != null) {
            SubmitFormEvent event = new SubmitFormEvent();
            event.url_ = getAction();
            event.enctype_ = getEnctype();
            event.method_ = getMethod();
            HtmlPage page = getPage();
            event.isHideProcessBar = hideprocess;
            event.charset_ = getCharset();
            if (event.charset_.length() == 0) {
                // 表单未指定字符集时使用页面字符集
                event.charset_ = page.charset_;
            }
            event.appId_ = page.appid_;
            event.url_ = getUrlPath(event.url_);
            event.pushidentifier_=page.pushidentifier_;

            // An empty page app id aborts the whole submission with null.
            if (event.appId_.length() <= 0) {
                return null;
            }
            else {
                if (event.url_.length() > 0) {
                    event.formData_.add("url", event.url_);
                }

                // enctype code "2" is used only for a case-insensitive "multipart/form-data"; an
                // empty or any other value gives "1".
                if (event.enctype_.length() <= 0) {
                    event.formData_.add("enctype", "1");
                } else if (event.enctype_.equalsIgnoreCase("multipart/form-data")) {
                    event.formData_.add("enctype", "2");
                } else {
                    event.formData_.add("enctype", "1");
                }

                // event.charset_ itself stays empty in the GB2312 fallback case; only the
                // formData_ entry gets the default.
                event.formData_.add("charset", "".equals(event.charset_) ? "GB2312" : event.charset_);

                if (event.method_.equalsIgnoreCase("post")) {
                    event.formData_.add("method", "2");
                }else{
                    event.formData_.add("method", "1");
                }

                int size = data_.size();
                for(int i = 0; i< size; i++){
                    String key = data_.getKey(i);
                    String value = data_.getValue(i);

                    StringBuffer keydata = new StringBuffer();
                    keydata.append("#").append(key);

                    // Values starting with "tempfilepath:" (13 characters) are file uploads, and
                    // substring(13) leaves the path. For key "photo" and an existing 2048-byte
                    // file, this adds "@photo.filename" mapped to FileUtil's short name and
                    // "@photo.data=2048" mapped to the path. A missing file gives "" and
                    // "@photo.data=0" mapped to "".
                    if(value!=null&&value.startsWith("tempfilepath:")){
                        String strvaluedata = value.substring(13);
                        File fi = new File(strvaluedata);
                        if(fi.exists()){
                            String FileName = FileUtil.getFileShortName(strvaluedata);
                            keydata.setLength(0);
                            keydata.append("@").append(key).append(".filename");
                            event.specialFormData_.add(keydata.toString(), FileName);
                            keydata.setLength(0);
                            keydata.append("@").append(key).append(".data=").append(fi.length());
                            event.specialFormData_.add(keydata.toString(),strvaluedata );
                        }else{
                            keydata.setLength(0);
                            keydata.append("@").append(key).append(".filename");
                            event.specialFormData_.add(keydata.toString(), "");
                            keydata.setLength(0);
                            keydata.append("@").append(key).append(".data=").append("0");
                            event.specialFormData_.add(keydata.toString(),"" );
                        }
                    }else{
                        // Ordinary fields, and null values, go into formData_ under "#" plus the
                        // key.
                        event.formData_.add(keydata.toString(), value);
                    }
                }

                data_.clear();
                // The target string is mapped to a link-target type by Utils.linkTargetType.
                event.target_= Utils.linkTargetType(target_);
                return event;
            }
        } else {
            return null;
        }
    }

    /**
     * 重置表单
     */
    public void reset() {
        int n = childViews_.size();
        if(n == 0){
            return;
        }
        for (int i = 0; i < n; i++) {
            View child = childViews_.get(i);
            resetChild(child);
        }
    }

    /**
     * Restores this view's default value, then descends into block-tag and P children; the cast
     * throws ClassCastException if such a view is not a BlockView.
     */
    public void resetChild(View child){
        child.setDefaultValue();
        if (HtmlConst.isBlockTag(child.getTagType()) || child.getTagType() == HtmlConst.TAG_P) {
            BlockView bv = (BlockView) child;
            int size = bv.childViews_.size();
            for (int i = 0; i < size; i++) {
                View childv = bv.childViews_.get(i);
                resetChild(childv);
            }
        }
    }

    /**
     * For input tags only the hidden, text, checkbox, radio, password and file types count,
     * compared case-insensitively, and attrtype must then be non-null. Select, textarea and
     * TAG_TEXT always count; every other tag does not.
     */
    public boolean isSubmitTag(int tagId,String attrtype){
        boolean flag = false;
        switch(tagId){
            case HtmlConst.TAG_INPUT:
                flag = (attrtype.equalsIgnoreCase("hidden") || attrtype.equalsIgnoreCase("text")
                        || attrtype.equalsIgnoreCase("checkbox")
                        || attrtype.equalsIgnoreCase("radio")
                        || attrtype.equalsIgnoreCase("password") || attrtype.equalsIgnoreCase("file")) ;
                break;
            case HtmlConst.TAG_SELECT:
            case HtmlConst.TAG_TEXTAREA:
            case HtmlConst.TAG_TEXT:
                flag = true;
                break;
        }
        return flag;

    }

    public String getAction() {
        return action;
    }

    /**
     * Writing the attribute as well as the field means a later setPropertiesFromAttributes rereads
     * the same value; the other attribute setters follow the same pattern.
     */
    public void setAction(String actionStr) {
        action = actionStr;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ACTION),action);
    }

    public String getEnctype() {
        return enctype;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charsetStr) {
        charset = charsetStr;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHARSET),charset);
    }

    public void setEnctype(String enctypeStr) {
        enctype = enctypeStr;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ENCTYPE),enctype);
    }

    @Override
    public String getID() {
        return id_;
    }

    public void setID(String id) {
        id_ = id;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),id_);
    }

    /**
     * Returns the number of direct child views, not the views themselves.
     */
    public int getChildViews() {
        return childViews_.size();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String methodStr) {
        method = methodStr;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD),method);
    }

    public boolean isHideprocess() {
        return hideprocess;
    }

    /**
     * Unlike the other setters, this one leaves the attribute set untouched, so a later
     * setPropertiesFromAttributes call restores the attribute's value.
     */
    public void setHideprocess(boolean hideprocess) {
        this.hideprocess = hideprocess;
    }

    @Override
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),name_);
    }

    public String getTarget() {
        return target_;
    }

    public void setTarget(String target) {
        target_ = target;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),target_);
    }

    /**
     * A fresh map is built on each call, so repeated calls do not pile up entries.
     */
    public LinkeHashMap getPostParams() {
        LinkeHashMap postParams = new LinkeHashMap();
        getParagraphPostParams(this, postParams);
        return postParams;
    }

    /**
     * A null view or map is ignored; otherwise the view fills the map through its own
     * getParagraphPostParams.
     */
    public void getParagraphPostParams(View view, LinkeHashMap postParams) {
        if(view==null||postParams==null){
            return;
        }
        view.getParagraphPostParams(postParams);
    }

}

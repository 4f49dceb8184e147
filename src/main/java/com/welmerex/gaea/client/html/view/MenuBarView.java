/*
 * Reads a menu bar element into MainMenuData objects. The constructor takes the show attribute and
 * copies it to the page. buildMenuData reads the first child element: when that child has no
 * children of its own, it becomes the single onclick entry; otherwise each of its children becomes
 * a menu entry with at most one level of sub-entries.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

import java.util.ArrayList;

public class MenuBarView extends View {

    public boolean show_;
    /**
     * Filled only by buildMenuData when the menu element has no children; it stays null otherwise.
     */
    public MainMenuData onclick;

    public MenuBarView(Element pElem) {
        super(pElem);
        setPropertiesFromAttributes();
        
    }

    public void setPropertiesFromAttributes() {
        AttributeSet attr = this.getAttributes();
        show_ = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOW), false);
        // The page's showMenubar flag mirrors this element's show attribute, default false.
        this.getPage().showMenubar = show_;
    }

    public boolean isShow() {
        return show_;
    }

    public ArrayList<MainMenuData> buildMenuData() {
        // Only the first child element is read as the menu; any further children are ignored.
        Element menu = pElement_.getElement(0);
        ArrayList<MainMenuData> menuDatas = null;
        AttributeSet attr = null;
        MainMenuData data = null;

        if (menu != null) {
            // In the leaf case the result list stays null, so callers get null and must read
            // onclick instead.
            if (menu.getElement(0) == null) {
                attr = menu.attributes;
                onclick = new MainMenuData(attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), ""),
                        attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), ""), null, null );
            } else {
                menuDatas = new ArrayList<MainMenuData>();
                ArrayList<Element> menuEl = menu.childElements;
                int cnt = menuEl.size();
                // Each child becomes one entry built from its onclick, target, value and caption
                // attributes, with "" for any that are missing.
                for (int i = 0; i < cnt; i++) {
                    Element opt = menuEl.get(i);
                    attr = opt.attributes;
                    data = new MainMenuData(attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), ""), attr
                            .getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), ""), attr.getAttribute_Str(
                            HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), ""), attr.getAttribute_Str(
                            HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), ""));

                    int childCnt = opt.childElements.size();
                    // Only one level of nesting is read; children of a sub-entry are not examined.
                    if (childCnt > 0) {
                        data.subMenuDatas = new ArrayList<MainMenuData>();
                        ArrayList<Element> children = opt.childElements;
                        MainMenuData dataSub = null;
                        AttributeSet attrSub = null;

                        for (int j = 0; j < childCnt; j++) {
                            Element optSub = children.get(j);
                            attrSub = optSub.attributes;
                            dataSub = new MainMenuData(attrSub.getAttribute_Str(
                                    HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), ""), attrSub.getAttribute_Str(
                                    HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), ""), attrSub.getAttribute_Str(
                                    HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), ""), attrSub.getAttribute_Str(
                                    HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), ""));

                            data.subMenuDatas.add(dataSub);
                        }
                    }
                    menuDatas.add(data);
                }
            }
        }
        // Returns null when there is no menu child or when the menu is a single leaf.
        return menuDatas;
    }

    /**
     * Value and caption are null for the leaf onclick entry; subMenuDatas is null unless the
     * option had children.
     */
    public static class MainMenuData {
        public String onclick_;
        public String target_;
        public String caption_;
        public String value_;
        public ArrayList<MainMenuData> subMenuDatas;

        /**
         * The parameter order is onclick, target, value, caption; callers pass value before
         * caption to match.
         */
        public MainMenuData(String onclick_, String target_, String value_, String caption_) {
            this.onclick_ = onclick_;
            this.target_ = target_;

            this.value_ = value_;
            this.caption_ = caption_;
        }
    }

}

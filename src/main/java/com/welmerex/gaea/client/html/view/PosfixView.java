/*
 * Reads a positioned element's placement attributes into public fields: the element it relates to,
 * the corner to anchor, an x/y offset and an orientation. Missing values default to "parent",
 * top-left, 0, 0 and horizontal.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

public class PosfixView extends View
{
    public interface CornerEnu
    {
        int TOPLEFT = 0;
        int TOPRIGHT = 1;
        int BOTTOMLEFT = 2;
        int BOTTOMRIGHT = 3;
    };

    public interface OrientationEnu
    {
        int HORIZONTAL = 0;
        int VERTICAL = 1;
    };

    public String pfRelate_;
    public int pfX_;
    public int pfY_;
    public int cornerType_;
    public int orientationType_;

    public PosfixView(Element pElem)
    {
        super(pElem);
        setPropertiesFromAttributes();
    }
    public void setPropertiesFromAttributes()
    {
        String sVal;
        String sRlt;
        String sCorner;
        AttributeSet attr = getAttributes();
        // 自对齐伴随视图

        sRlt = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_RELATE), "parent");
        pfRelate_ = sRlt;
        sCorner = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CORNER), "topleft"); // topleft,topright,bottomleft,bottomright
        pfX_ = attr.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_X), 0);
        pfY_ = attr.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_Y), 0);
        // Matching is exact and case-sensitive; any value that is not one of the three others,
        // including "TopRight", becomes TOPLEFT.
        if (sCorner.equals("topright"))
        {
            cornerType_ = CornerEnu.TOPRIGHT;
        }
        else if (sCorner.equals("bottomleft"))
        {
            cornerType_ = CornerEnu.BOTTOMLEFT;
        }
        else if (sCorner.equals("bottomright"))
        {
            cornerType_ = CornerEnu.BOTTOMRIGHT;
        }
        else
        {
            cornerType_ = CornerEnu.TOPLEFT; // topleft
        }
        sVal = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ORIENTATION),"horizontal");
        // Only the exact string "vertical" selects VERTICAL; anything else is HORIZONTAL.
        if (sVal.equals("vertical"))
        {
            orientationType_ = OrientationEnu.VERTICAL; // vertical
        }
        else
        {
            orientationType_ = OrientationEnu.HORIZONTAL; // horizontal
        }
    }
}

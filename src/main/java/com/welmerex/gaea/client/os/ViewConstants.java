/*
 * Groups short code constants for reports: RePortType numbers report data kinds and data-use
 * outcomes from 0 to 6, and TextAlign numbers alignments from 0 to 3.
 */
package com.welmerex.gaea.client.os;

/**
 * 
 *展示报表中所用到的一些常量声明以及后台结构数据声明（主要包括csv、xml和element）
 */
public class ViewConstants {

    // 报表所用到后台协议中的Element型报表和Csv型报表的分类
    public class RePortType {

        public static final short RT_ERROR = 0;

        public static final short RT_CSV = 1;

        public static final short RT_XML = 2;

        public static final short RT_ELMENT = 3;

        public static final short RT_USELOCALDATA = 4;

        public static final short RT_USEHTTPDATA = 5;

        public static final short RT_USEDATAERROR = 6;

    };

    // 展示报表中，1--居中　2--居右
    public class TextAlign {

        /**
         * Values count up from 0 in declaration order; ALIGN_Normal, 3, is the only code outside
         * near, centre and far.
         */
        public static final short ALIGN_NEAR = 0;

        public static final short ALIGN_CENTER = 1;

        public static final short ALIGN_FAR = 2;

        public static final short ALIGN_Normal = 3;

    };
}

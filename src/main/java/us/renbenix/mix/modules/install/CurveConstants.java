/*
 * Holds the built-in color curve presets as five parallel arrays, where index i in every array
 * describes the same preset. PGCurveApi.initData loops over DEFAULT_CURVE_VALUE and reads the key,
 * names and icon at the same index for each database row. All five arrays must therefore keep the
 * same length and order, or that loop throws ArrayIndexOutOfBoundsException.
 */
package us.renbenix.mix.modules.install;

public class CurveConstants {

    /**
     * Stored in the key column; index 0 here pairs with x_pro11.png and with the first value
     * string below.
     */
    public static final String[] DEFAULT_CURVE_KEY = new String[]{
            "curve_x_pro_11",
            "curve_default_01",
            "curve_default_02",
            "curve_default_03",
            "curve_default_04",
            "curve_default_05",
            "curve_default_06",
            "curve_default_07",
            "curve_default_08"
    };

    public static final String[] DEFAULT_CURVE_NAME = new String[]{
            "反冲",
            "彩色负片",
            "负片",
            "线性对比度",
            "中对比度",
            "强对比度",
            "增加对比度",
            "较亮",
            "较暗"
    };

    /**
     * Stored as name2, while DEFAULT_CURVE_NAME at the same index goes to name1.
     */
    public static final String[] DEFAULT_CURVE_NAME_EN = new String[]{
            "Xpro",
            "Color Neg",
            "Negative",
            "Contrast 1",
            "Contrast 2",
            "Contrast 3",
            "Contrast 4",
            "Lighter",
            "Darker"
    };

    /**
     * File names only; PGCurveApi prefixes each with the folder the curve icon zip is unpacked
     * into.
     */
    public static final String[] DEFAULT_CURVE_ICON = new String[]{
            "x_pro11.png",
            "ce_default_01.png",
            "ce_default_02.png",
            "ce_default_03.png",
            "ce_default_04.png",
            "ce_default_05.png",
            "ce_default_06.png",
            "ce_default_07.png",
            "ce_default_08.png"
    };

    /**
     * Each string holds R, G, B and A tags, each with comma-separated a=b number pairs in the
     * range 0 to 255, and is stored unchanged in the value column. The comma after the last
     * element is legal Java and adds no entry.
     */
    public static final String[] DEFAULT_CURVE_VALUE = new String[]{
            "<R>0=0,64=40,128=125,175=190,255=255</R><G>0=0,64=48,97=128,190=208,255=208</G><B>0=0,59=24,181=223,255=255</B><A>0=0,255=255</A>",
            "<R>33=255,119=127,185=0</R><G>28=255,77=127,132=0</G><B>25=255,60=127,108=0</B><A>0=0,255=255</A>",
            "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=255,255=0</A>",
            "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,78=73,177=182,255=255</A>",
            "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,73=56,163=164,255=255</A>",
            "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,77=50,151=153,175=188,255=255</A>",
            "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,38=17,212=231,231=250,255=255</A>",
            "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,103=125,255=255</A>",
            "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,130=101,255=255</A>",
    };

}

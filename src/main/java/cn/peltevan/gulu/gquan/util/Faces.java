/*
 * Holds one public static array of text emoticons. Non-ASCII characters in them are written as
 * Java Unicode escapes. Neither the field nor its elements are final, so code that replaces an
 * entry or the whole array changes what every later reader sees. Leading and trailing spaces in
 * some entries belong to the strings. The "\\" escape in one entry produces a single backslash
 * character.
 */
package cn.peltevan.gulu.gquan.util;

/**
 * The class gives the entries no names, so an entry can only be reached by its index in the array.
 */
public class Faces {
    /**
     * 表情文本
     */
    public static String[] emoticons = new String[]{"-0-", "- -", "(^\u4eba^)", "0.0", "+w+", "(*\u2032\u8278`)\u3001",
                                                    "\u2192_\u2192", "-\u3002-", "_(:3\u300d\u2220)_", "?(?`^\u2032?)?", " \u02cb( \u00b0 \u25bd\u3001\u00b0 )",
                                                    "\u30fe(\u2032\u25bd\uff40*)\u309d", "(\u02c9\u25bd\u02c9\uff1b) ", ">w<", " >///////<", "QAQ",
                                                    "\u03a3( \u00b0 \u25b3 \u00b0|||)\ufe34", "+w+~~~~~~~",
                                                    " (\u256f\u2035\u25a1\u2032)\u256f\u00b7\u00b7\u00b7*\uff5e\u25cf",
                                                    "(\u256f\u2035\u25a1\u2032)\u256f\ufe35\u253b\u2501\u253b", "\u30fe(\uffe3\u25bd\uffe3)",
                                                    "\u51f8(\u309c\u76bf\u309c\u30e1)", "<(\uff3f\u3000\uff3f)>", "\uff5e(\u3000T\u30edT)\u03c3", "?_?", "-3-",
                                                    "=3333=", "\u201d\u201d\\(\uffe3\u30fc\uffe3) (\uffe3\u30fc\uffe3)//\u201d\u201d", "@_@",
                                                    "(#\uff40-_\u309d-)", "\u25cf\u2582\u25cf", "(#\u2035\u2032)\u51f8", "(\u2032\u0434\uff40\u03c3)\u03c3",
                                                    "-_-!", "\u2299\ufe4f\u2299\u2016\u2223", "o(>\ufe4f<)o",
                                                    "(\u3003\uffe3\ufe36\uffe3)\u4eba(\uffe3\ufe36\uffe3\u3003)", "\u03a3(\uff40\u0434\u2032*\u30ce)\u30ce",
                                                    "=.=||", "\u256d(\u256f^\u2570)\u256e"};
}

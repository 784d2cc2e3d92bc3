/*
 * Turns mention markup of the form "[@x|name]" into plain "@name " text for display. Null or empty
 * input gives an empty string.
 */
package cn.peltevan.gulu.gquan.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUtil {
    public static String toAtString(String conent) {
        if(conent != null && !conent.isEmpty()) {
            // The lazy groups make each match stop at the first closing bracket, so "[@1|a] hi
            // [@2|b]" gives two matches rather than one that spans both.
            String regEx = "\\[@(.*?)\\|(.*?)\\]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(conent);

            // All matches are collected before any replacement, so the matcher always scans the
            // unchanged text.
            List<String> ats = new ArrayList<>();
            while (m.find()) {
                ats.add(m.group());
            }

            for(String at : ats){
                if(at == null || at.isEmpty())
                    continue;

                // Example: "[@12|Tom]" splits into "[@12" and "Tom]". Removing "]" leaves "Tom",
                // so the text gets "@Tom ". replace changes every copy of a repeated mention at
                // once.
                String[] kvs = at.split("\\|");
                if(kvs.length > 1) {

                    String name = kvs[1];

                    //替换 @中括号
                    name = name.replace("]", "");

                    conent = conent.replace(at, "@" + name + " ");
                }
            }
        }
        else
            conent = "";

        return conent;
    }
}

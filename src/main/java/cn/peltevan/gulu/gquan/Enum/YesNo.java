/*
 * A three-way filter value: yes, no, or all of both.
 */
package cn.peltevan.gulu.gquan.Enum;

public enum YesNo {
    yes,
    no,
    all
}

/*
 * The two sort directions, ascending and descending, as lowercase constants.
 */
package cn.peltevan.gulu.gquan.Enum;

public enum Order {
    asc,
    desc
}

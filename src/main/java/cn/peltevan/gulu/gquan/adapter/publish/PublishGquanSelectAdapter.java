/*
 * Declares an empty class with no members or behavior.
 */
package cn.peltevan.gulu.gquan.adapter.publish;

public class PublishGquanSelectAdapter {
}

/*
 * Gson fills this from a list reply. The items sit one level down, read through
 * getData().getItems(), and either may be null when the reply lacks it.
 */
package cn.peltevan.gulu.gquan.model;

import java.util.List;

/**
 * Envelope of every list reply: {"code":200,"data":{"items":[...]}}.
 */
public class ApiResultListModel<T> {
    private int code;
    private ListData<T> data;

    public int getCode() {
        return code;
    }

    public ListData<T> getData() {
        return data;
    }

    public static class ListData<T> {
        private List<T> items;

        public List<T> getItems() {
            return items;
        }
    }
}

package cn.peltevan.gulu.gquan.model;

/**
 * Body of an HTTP error reply, e.g. {"code":422,"data":{"nickname":["..."]}}. data is left
 * untyped, so Gson gives a map for an object and a list for an array.
 */
public class APIError {
    private Object data;

    public Object getData() {
        return data;
    }
}

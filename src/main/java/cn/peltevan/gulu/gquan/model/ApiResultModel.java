package cn.peltevan.gulu.gquan.model;

/**
 * Envelope of every single-object reply: {"code":200,"data":{...}}.
 */
public class ApiResultModel<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}

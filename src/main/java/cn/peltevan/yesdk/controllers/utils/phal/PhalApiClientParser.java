package cn.peltevan.yesdk.controllers.utils.phal;

/**
 * PhalApiClient数据解析接口
 * 
 */
public abstract interface PhalApiClientParser
{
    /**
     * 数据解析
     * 
     * @param apiResult 接口请求结果
     * 
     * @return PhalApiClientResponse
     */
    public abstract PhalApiClientResponse parse(String apiResult);
}

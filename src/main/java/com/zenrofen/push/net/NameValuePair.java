/*
 * One form parameter; ApiRequest.send URL-encodes both parts and sends a null value as "".
 */
package com.zenrofen.push.net;

/** 请求参数：一个名称与它的取值。同名参数可以出现多次。 */
public class NameValuePair
{
	/** 名称 */
	final String name;
	/** 取值，可为 null */
	final String value;

	public NameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}

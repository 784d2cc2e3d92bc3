/*
 * Holds what a push-server query returned for this device: whether it answered, the alias, the
 * subscribed tags and the do-not-disturb flag.
 */
package com.zenrofen.push.common;

import java.util.ArrayList;
import java.util.List;

/** 查询结果：服务端为本终端保存的用户标识、标签与勿打扰设置 */
public class QueryResult
{
	/** 服务端是否应答 */
	public boolean success;
	/** 用户标识 */
	public String alias = "";
	/** 订阅的标签 */
	public List<String> tags = new ArrayList<String>();
	/** 是否勿打扰 */
	public boolean ignore;

	@Override
	public String toString()
	{
		return "QueryResult{success=" + success + ", alias=" + alias + ", tags=" + tags + ", ignore=" + ignore + "}";
	}
}

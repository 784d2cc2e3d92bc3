/*
 * Empty marker interface that Func0, Func1 and Func2 all extend.
 */
package com.peltevan.mtsdk.core.interfaces.functions;

public interface Function {
}

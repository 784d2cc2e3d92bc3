/*
 * One-argument function type mapping a T to an R result.
 */
package com.peltevan.mtsdk.core.interfaces.functions;

public interface Func1<T, R> extends Function {
    R call(T t1);
}

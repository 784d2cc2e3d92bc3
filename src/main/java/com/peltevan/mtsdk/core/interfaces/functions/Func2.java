/*
 * Two-argument function type combining T1 and T2 into an R.
 */
package com.peltevan.mtsdk.core.interfaces.functions;

public interface Func2<T1, T2, R> extends Function {
    R call(T1 t1, T2 t2);
}

/*
 * Zero-argument function type that also serves as a Callable returning R.
 */
package com.peltevan.mtsdk.core.interfaces.functions;

import java.util.concurrent.Callable;

public interface Func0<R> extends Function, Callable<R> {
    @Override
    R call();
}

/*
 * Base type for request callbacks: onSuccess gets the parsed result, and onFailure gets a string
 * code and message. The constructor throws when a subclass names no type argument, so a raw
 * anonymous ApiCallback fails at creation.
 */
package com.bradaria.net.callback;

import java.lang.reflect.Type;

public abstract class ApiCallback<T> {
    public ApiCallback() {
        resolveType(this.getClass());
    }

    // 子类必须带泛型参数，否则抛出异常
    private static Type resolveType(Class<?> clz) {
        Type superType = clz.getGenericSuperclass();
        if (superType instanceof Class<?>) {
            throw new RuntimeException("Missing Class Type");
        }
        return clz;
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(String code, String message);
}

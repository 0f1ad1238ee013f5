/*
 * Exposes one shared SdkApi. The static block fetches it once from SdkManager.getInstance, and
 * getSdk returns that same object on every call. If the manager does not implement SdkApi, the
 * cast fails while the class is being initialized.
 */
package com.bradaria.newsdkplay.callback;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SdkHolder {

    private static final SdkApi sdk;
    public static final SdkApi getSdk() {
        return sdk;
    }
    public static final class Builder {
        private Builder() {
        }

        public Builder(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final SdkHolder.Builder builder;
    private static final SdkManager manager;

    public SdkHolder() {
    }

    static {
        // Builder has no members beyond its constructors. The marker argument is passed as null
        // and is not used.
        builder = new SdkHolder.Builder((DefaultConstructorMarker) null);
        manager = SdkManager.getInstance();
        sdk = (SdkApi)manager;
    }


}

// Stand-in: the JSON encoder the code names (under four names); encodes a map with Android's org.json.
package com.base.json.data.codec;

import java.util.Map;

import org.json.JSONObject;

public final class JsonEncoder {
    private static final JsonEncoder INSTANCE = new JsonEncoder();

    private JsonEncoder() {
    }

    public static JsonEncoder getInstance() {
        return INSTANCE;
    }

    public String encode(Map<?, ?> map) {
        return new JSONObject(map).toString();
    }
}

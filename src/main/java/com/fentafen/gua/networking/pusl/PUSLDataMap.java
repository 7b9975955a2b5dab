package com.fentafen.gua.networking.pusl;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a PUSL request; it is sent as one form field whose value is toString(), its JSON.
 */
public class PUSLDataMap {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return new Gson().toJson(values);
    }
}

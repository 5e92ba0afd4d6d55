// Stand-in for the push SDK's JSON parser: built by r, it hands the parsing on to Gson.
package com.google.gson.jpush;

import com.google.gson.Gson;

public class k {

    private final Gson gson;

    k(Gson gson) {
        this.gson = gson;
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}

package com.obravik.sign.httpHelper;

import com.google.gson.Gson;

/**
 * The one Gson that turns request parameters into JSON bodies.
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}

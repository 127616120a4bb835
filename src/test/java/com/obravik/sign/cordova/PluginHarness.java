package com.obravik.sign.cordova;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Runs a plugin as the app joins it: MyCordovaActivity on the plugin test page, the plugin taken
 * from its PluginManager (so registered in config.xml), JS's callback replaced by a recorder.
 */
public final class PluginHarness {

    /** The JS side of one call: the last result that is not NO_RESULT. */
    public static final class Callback extends CallbackContext {
        public PluginResult result;

        Callback(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            if (pluginResult.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) {
                result = pluginResult;
            }
        }

        public boolean ok() {
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String message() {
            return result == null ? null : result.getStrMessage();
        }
    }

    public final MyCordovaActivity activity;
    public final CordovaWebView webView;

    public PluginHarness() throws Exception {
        activity = Robolectric.buildActivity(MyCordovaActivity.class,
                new Intent().putExtra("PLUGIN", true)).setup().get();
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        webView = (CordovaWebView) field.get(activity);
    }

    /** Calls action on the registered plugin, as cordova.exec(ok, fail, service, action, args) does. */
    public Callback exec(String service, String action, JSONArray args) throws Exception {
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(service);
        if (plugin == null) {
            throw new AssertionError(service + " is not registered in config.xml");
        }
        Callback callback = new Callback(webView);
        plugin.execute(action, args, callback);
        ShadowLooper.idleMainLooper();
        return callback;
    }
}

/*
 * Stand-in for the ShareSDK social sharing service, which is not served here: only the member
 * the app calls. It keeps the application context that OnekeyShare shares from.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The context given at start, or IllegalStateException when the app never initialised the SDK. */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        return context;
    }
}

/*
 * Stand-in for the ShareSDK social sharing service, which is not served here: only the member
 * the app calls. Sharing hands on to Android's own chooser (OnekeyShare), so there is nothing to
 * set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}

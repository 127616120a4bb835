/*
 * Robolectric tests of the start screen and the web activity it launches. MainActivity reads a
 * typed address and starts MyCordovaActivity, which loads that address, a local page, or a network
 * check page when there is no network. Later tests drive push notification broadcasts at a paused
 * web activity and check which page it loads after resuming. They also check that
 * MyCordovaActivity's static notification fields are emptied afterwards.
 */
package com.obravik.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.obravik.sign.cordova.MyCordovaActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Idles the main looper first so a load the activity posted has run before the last loaded URL
     * is read.
     */
    private static String loadedUrl(MyCordovaActivity activity) {
        ShadowLooper.idleMainLooper();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static WebView webView(MyCordovaActivity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search returning the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Types url into a fresh MainActivity and clicks the button; returns the activity it started,
     * or null when none was started.
     */
    private Intent pressWith(int buttonId, String url) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.urlEditText)).setText(url);
        main.findViewById(buttonId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void typedUrlOpensInTheWebView() {
        Intent started = pressWith(R.id.obravik, "http://127.0.0.1:8089/contract/");
        assertEquals(MyCordovaActivity.class.getName(), started.getComponent().getClassName());
        // The typed address travels to the web activity in the "obravikUrl" extra.
        assertEquals("http://127.0.0.1:8089/contract/", started.getStringExtra("obravikUrl"));
        MyCordovaActivity web = Robolectric.buildActivity(MyCordovaActivity.class, started).setup().get();
        assertEquals("http://127.0.0.1:8089/contract/", loadedUrl(web));
    }

    @Test
    public void emptyUrlShowsToastAndStartsNothing() {
        // An empty address starts nothing and shows a toast instead.
        assertNull(pressWith(R.id.obravik, ""));
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheCheckPageLoads() {
        Intent started = pressWith(R.id.obravik, "http://127.0.0.1:8089/contract/");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the web activity loads the local check page instead of the
        // address.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyCordovaActivity web = Robolectric.buildActivity(MyCordovaActivity.class, started).setup().get();
        assertEquals("file:///android_asset/www/checknetwork.html", loadedUrl(web));
    }

    @Test
    public void pluginTestOpensTheLocalPage() throws Exception {
        // The plugin test button starts the web activity even with an empty address, marking it
        // with the PLUGIN extra.
        Intent started = pressWith(R.id.pluginTest, "");
        assertTrue(started.getBooleanExtra("PLUGIN", false));
        MyCordovaActivity web = Robolectric.buildActivity(MyCordovaActivity.class, started).setup().get();
        assertEquals("file:///android_asset/www/index.html", loadedUrl(web));
        try (InputStream page = web.getAssets().open("www/index.html");
             InputStream bridge = web.getAssets().open("www/cordova.js")) {
            // The local page must call cordova.exec and the bridge script must not be empty, so
            // the page can reach native code.
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("cordova.exec("));
            assertTrue(bridge.read() >= 0);
        }
    }

    private static final String HOME = "http://127.0.0.1:8089/contract/";
    private static final String PAGE = HOME + "index/list.htm";

    /** the push service: its broadcast for a notification the user opened while the app was behind */
    private static void openNotification(ActivityController<MyCordovaActivity> web, String title, String link) {
        // Pauses first, so the broadcast arrives while the app is in the background.
        web.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory("com.obravik.sign").setPackage("com.obravik.sign")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, "请签署合同")
                .putExtra(JPushInterface.EXTRA_EXTRA, link == null ? "{}" : "{\"link\": \"" + link + "\"}"));
        ShadowLooper.idleMainLooper();
        // Opening a notification must bring MainActivity to the front before the web activity
        // resumes.
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        web.resume();
    }

    /** the web app at the typed address, moved on to page */
    private ActivityController<MyCordovaActivity> webAppAt(String page) {
        ActivityController<MyCordovaActivity> web =
                Robolectric.buildActivity(MyCordovaActivity.class, pressWith(R.id.obravik, HOME)).setup();
        // Navigates to page after setup so the notification logic sees a page other than the start
        // address.
        webView(web.get()).loadUrl(page);
        return web;
    }

    /**
     * After any notification is handled, whether it loads its link or not, the three static fields
     * must be back to empty strings.
     */
    private static void assertCleared() {
        assertEquals("", MyCordovaActivity.notificationTitle);
        assertEquals("", MyCordovaActivity.notificationContent);
        assertEquals("", MyCordovaActivity.notificationLink);
    }

    @Test
    public void openedNotificationBringsTheAppBackAndLoadsItsLink() {
        ActivityController<MyCordovaActivity> web = webAppAt(PAGE);
        // Two links in a row check that the second notification is not masked by what the first
        // left behind.
        for (String link : new String[]{"http://127.0.0.1:8089/notice/1", "http://127.0.0.1:8089/notice/2"}) {
            openNotification(web, "合同待签署", link);
            assertEquals(link, loadedUrl(web.get()));
            assertCleared();
        }
    }

    @Test
    public void notificationWithoutLinkOrTitleOrOnTheStartPageOpensNothing() {
        ActivityController<MyCordovaActivity> web = webAppAt(PAGE);
        openNotification(web, "合同待签署", null);
        assertEquals(PAGE, loadedUrl(web.get()));
        assertCleared();
        openNotification(web, null, "http://127.0.0.1:8089/notice/1");
        assertEquals(PAGE, loadedUrl(web.get()));
        assertCleared();
        // On the start address or the exit page a notification with both title and link still
        // leaves the page unchanged.
        for (String page : new String[]{HOME, HOME + "index/intoExit.htm"}) {
            webView(web.get()).loadUrl(page);
            openNotification(web, "合同待签署", "http://127.0.0.1:8089/notice/1");
            assertEquals(page, loadedUrl(web.get()));
            assertCleared();
        }
        webView(web.get()).loadUrl(PAGE);
        ConnectivityManager cm = (ConnectivityManager) web.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info stays present but is marked unavailable, so a notification's link is
        // replaced by the check page.
        shadowOf(cm.getActiveNetworkInfo()).setAvailableStatus(false);
        openNotification(web, "合同待签署", "http://127.0.0.1:8089/notice/1");
        assertEquals("file:///android_asset/www/checknetwork.html", loadedUrl(web.get()));
        assertCleared();
    }
}

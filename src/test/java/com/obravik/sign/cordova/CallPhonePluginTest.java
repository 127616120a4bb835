/*
 * Drives CallPhonePlugin and the plugin bridge through PluginHarness under Robolectric. The tests
 * check which intent the activity starts and which page URLs the PluginManager lets reach the
 * bridge, and each builds its own harness.
 */
package com.obravik.sign.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallPhonePluginTest {

    @Test
    public void zeroOpensTheDialerAndOneCalls() throws Exception {
        PluginHarness app = new PluginHarness();
        // A second argument of "0" must only open the dialer, and "1" must place the call
        // directly, both with the number as a tel: URI.
        app.exec("CallPhonePlugin", "callPhone", new JSONArray("[\"10086\",\"0\"]"));
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        app.exec("CallPhonePlugin", "callPhone", new JSONArray("[\"10086\",\"1\"]"));
        Intent call = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void theBridgeIsOpenToThePagesTheAllowlistAllows() throws Exception {
        PluginManager plugins = new PluginHarness().webView.getPluginManager();
        // The local server page and the bundled asset page must both pass; the message on
        // assertTrue names the page that failed.
        for (String page : new String[]{"http://127.0.0.1:8089/contract/", "file:///android_asset/www/index.html"}) {
            assertTrue(page, plugins.shouldAllowBridgeAccess(page));
        }
        assertFalse(plugins.shouldAllowBridgeAccess("content://downloads/contract.html"));
    }
}

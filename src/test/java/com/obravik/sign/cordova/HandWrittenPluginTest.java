/*
 * Runs the handWritten action end to end: the plugin starts the WriteSignature pad, the pad's
 * result comes back through the hosting activity, and the plugin uploads the PNG bytes to a local
 * BackendServer before answering JS. A recording CallbackContext queues every PluginResult, so a
 * test can first take the interim NO_RESULT and then wait for the final answer from the upload
 * thread. Each test gets a fresh server on a temporary folder and a fresh activity, and the server
 * is stopped afterwards.
 */
package com.obravik.sign.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fenmevo.signature.Pads;
import com.fenmevo.signature.WriteSignature;
import com.obravik.sign.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;

/** The handWritten JS action: the pad, the upload to the backend stand-in, and the answer to JS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWrittenPluginTest {

    /**
     * Root folder of the server's storage; its handwritten subfolder shows whether an upload was
     * stored.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer server;
    private MyCordovaActivity web;
    private HandWrittenPlugin plugin;
    /**
     * Filled from sendPluginResult, which the upload may call off the test thread, so a blocking
     * queue is used to hand results across.
     */
    private final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
    private CallbackContext callback;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, read back later through server.port().
        server = new BackendServer(0, folder.getRoot().toPath());
        web = Robolectric.buildActivity(MyCordovaActivity.class,
                new Intent().putExtra("PLUGIN", true)).setup().get();
        // appView is a CordovaActivity field reached by reflection, because the PluginManager
        // hangs off that web view.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        CordovaWebView view = (CordovaWebView) appView.get(web);
        // registered by res/xml/config.xml
        plugin = (HandWrittenPlugin) view.getPluginManager().getPlugin("HandWrittenPlugin");
        // Each result is queued for the test and still forwarded to the real CallbackContext.
        callback = new CallbackContext("HandWrittenPlugin1", view) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
                super.sendPluginResult(result);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the JS action and answers the pad it opens. */
    private Intent handWritten(String url) throws Exception {
        // 300 is the pad height, which the plugin must pass on as the HEIGHT extra.
        assertTrue(plugin.execute("handWritten", new JSONArray().put(300).put(url), callback));
        // The plugin keeps the callback open until the pad returns, so the first result must be
        // NO_RESULT.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), results.take().getStatus());
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(WriteSignature.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private PluginResult answer() throws InterruptedException {
        // The answer comes from the upload thread, so this waits up to 30 seconds; null means JS
        // was never answered.
        PluginResult result = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("JS got no answer", result);
        return result;
    }

    private static void idleUntilFinishing(Activity activity) throws InterruptedException {
        // At most 300 rounds of 20 ms, about 6 seconds, idling the main looper each round so work
        // posted by the pad can finish it.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
    }

    private String url() {
        return "http://127.0.0.1:" + server.port() + "/handWritten/upload";
    }

    @Test
    public void signatureIsDrawnScaledUploadedAndAnswered() throws Exception {
        Intent started = handWritten(url());
        assertEquals(300, started.getIntExtra("HEIGHT", 0));
        WriteSignature pad = Robolectric.buildActivity(WriteSignature.class, started).setup().get();
        // Draws a stroke so the pad has a signature to save.
        Pads.sign(pad.findViewById(R.id.signature_pad));
        pad.findViewById(R.id.signature_completeButton).performClick();
        // The dialog shown while the picture is made must be up right after the click and gone
        // once the pad finishes.
        Dialog making = ShadowDialog.getLatestDialog();
        assertTrue(making.isShowing());
        idleUntilFinishing(pad);
        assertFalse(making.isShowing());
        // 5 is the result code the pad returns with a picture; the other tests feed the plugin the
        // same code.
        assertEquals(5, shadowOf(pad).getResultCode());
        Intent data = shadowOf(pad).getResultIntent();
        byte[] png = data.getByteArrayExtra("handWrittenData");
        // The PNG is expected at half the requested height: 300 gives 150 pixels.
        assertEquals(150, Pads.png(png).getHeight());

        // Delivers the pad's result to the hosting activity, which passes it to the plugin and
        // starts the upload.
        shadowOf(web).receiveResult(started, 5, data);
        PluginResult result = answer();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("success", result.getStrMessage());
        File[] stored = new File(folder.getRoot(), "handwritten").listFiles();
        assertEquals(1, stored.length);
        // Exactly one file is stored, and it holds the very bytes the pad returned.
        assertArrayEquals(png, Files.readAllBytes(stored[0].toPath()));
    }

    @Test
    public void waitingDialogShowsWhileTheUploadRunsAndARefusalAnswersItsMessage() throws Exception {
        Intent started = handWritten(url());
        // Bytes that are not an image: the server refuses them and the plugin answers the refusal
        // message as an error.
        shadowOf(web).receiveResult(started, 5,
                new Intent().putExtra("handWrittenData", "no picture".getBytes()));
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertNotNull(waiting.findViewById(R.id.avi));
        PluginResult result = answer();
        // Idling lets the posted dismissal of the waiting dialog run before it is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(waiting.isShowing());
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("图片格式不正确", result.getStrMessage());
        // A refused upload leaves no handwritten folder behind.
        assertFalse(new File(folder.getRoot(), "handwritten").exists());
    }

    @Test
    public void unreachableServerAnswersRequestFailed() throws Exception {
        String url = url();
        // The URL is taken before stopping, so it names a port nothing listens on and the request
        // fails.
        server.stop();
        Intent started = handWritten(url);
        shadowOf(web).receiveResult(started, 5, new Intent().putExtra("handWrittenData", new byte[] {1}));
        assertEquals("服务器请求失败", answer().getStrMessage());
    }

    @Test
    public void closingThePadAnswersAnError() throws Exception {
        Intent started = handWritten(url());
        WriteSignature pad = Robolectric.buildActivity(WriteSignature.class, started).setup().get();
        // The back control finishes the pad, and its result code and intent are passed on
        // unchanged.
        pad.findViewById(R.id.signature_back).performClick();
        assertTrue(pad.isFinishing());
        shadowOf(web).receiveResult(started, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        PluginResult result = answer();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("已取消手写签名", result.getStrMessage());
    }
}

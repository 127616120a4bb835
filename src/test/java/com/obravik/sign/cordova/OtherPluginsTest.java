/*
 * Covers the barcode scanning, share and push-ID plugins through PluginHarness. The scan test
 * feeds synthetic preview frames into MipcaActivityCapture's camera and returns the finished
 * screen's result to the hosting activity, so the plugin answers its callback as it would on a
 * device. The share test inspects the chooser intent, and the push test seeds the telephony shadow
 * before reading the JSON the plugin answers.
 */
package com.obravik.sign.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obravik.sign.scan.MipcaActivityCapture;
import com.obravik.sign.tool.Myapplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OtherPluginsTest {

    /** A preview frame (NV21) that shows the QR code of text. */
    private static byte[] frameWithCode(String text, Camera.Size size) throws Exception {
        // The matrix is sized to the preview so that each matrix cell maps to one luma byte.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 128, which leaves the chroma plane neutral; only the luma plane is
        // then drawn.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and light ones 255.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * The screen must already be finishing; its result code and intent are delivered to the host
     * activity as the system would return them.
     */
    private static void handBack(PluginHarness app, Intent request, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        shadowOf(app.activity).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void scanAnswersTheDecodedTextAndBackAnswersAnError() throws Exception {
        PluginHarness app = new PluginHarness();
        PluginHarness.Callback scan = app.exec("BarcodeScanningPlugin", "scan", new JSONArray());
        Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), request.getComponent().getClassName());
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup().get();
        Camera camera = cameraOf(scanner);
        // An all-zero frame of the right length carries no code.
        byte[] empty = new byte[frameWithCode("x", camera.getParameters().getPreviewSize()).length];
        shadowOf(camera).invokePreviewCallback(empty);
        assertFalse("a frame without a code keeps scanning", scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frameWithCode("http://127.0.0.1/c/42", camera.getParameters().getPreviewSize()));
        handBack(app, request, scanner);
        assertTrue(scan.ok());
        assertEquals("http://127.0.0.1/c/42", scan.message());

        // A second scan on the same harness, this time cancelled with back, must answer an error.
        PluginHarness.Callback back = app.exec("BarcodeScanningPlugin", "scan", new JSONArray());
        request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        ActivityController<MipcaActivityCapture> second = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup();
        second.get().onBackPressed();
        handBack(app, request, second.get());
        assertFalse(back.ok());
        assertEquals("取消扫描", back.message());
    }

    /**
     * camera is a private field, read by reflection so the test can drive its preview callback.
     */
    private static Camera cameraOf(MipcaActivityCapture scanner) throws Exception {
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    @Test
    public void shareOpensTheChooserWithTextAndTitle() throws Exception {
        PluginHarness app = new PluginHarness();
        app.exec("CustomSharePlugin", "customShare", new JSONArray("[\"合同已签署\",\"电子合同\"]"));
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("合同已签署", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("电子合同", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("电子合同", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void pushIdInfoGivesRegistrationIdDeviceAndPlatform() throws Exception {
        // The shadows below are set on this application object, which must be the manifest's
        // Myapplication that the plugin runs under.
        assertTrue("the app class is the manifest's", RuntimeEnvironment.getApplication() instanceof Myapplication);
        // With READ_PHONE_STATE granted, the device ID set here must come back as uuid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000042");
        PluginHarness app = new PluginHarness();
        JSONObject info = new JSONObject(app.exec("JPushRegIdPlugin", "getJPushRegistrationIDInfo", new JSONArray()).message());
        // The registration ID is only checked to be non-empty, since the test does not fix its
        // value.
        assertFalse(info.getString("registrationID").isEmpty());
        assertEquals("860000000000042", info.getString("uuid"));
        assertEquals("Android", info.getString("platform"));
    }
}

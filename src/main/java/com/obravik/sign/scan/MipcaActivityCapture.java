/*
 * Opens the default camera, sends each preview frame to a ZXing MultiFormatReader, and closes the
 * screen through finishWith. That happens as soon as one frame decodes, when no camera opens, when
 * the preview display fails, or on back. finishWith is the only exit: it detaches the frame
 * callback and releases the camera before it sets the result.
 */
package com.obravik.sign.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obravik.sign.R;

import java.io.IOException;

/**
 * The QR/barcode scanner: decodes camera preview frames and always ends with result 1,
 * RESULTFLAG "0" and RESULT the text, or RESULTFLAG "1" and RESULT the message.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * One reader serves every frame; it is reset after each attempt so no decode state carries
     * over to the next frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_capture);
        try {
            // Camera.open() opens the first back-facing camera; a thrown failure is handled the
            // same as having no camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // Returning here skips the surface and preview setup, so nothing touches the null camera.
        if (camera == null) {
            finishWith("1", getString(R.string.scan_no_camera));
            return;
        }
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        // The preview starts before the surface exists; surfaceCreated attaches the display once
        // the holder is ready.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            finishWith("1", e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is scanned as luminance with no cropping; a 640x480 preview is read as a
        // full 640x480 image.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // finishWith clears the callback and releases the camera, so no later frame arrives.
            finishWith("0", result.getText());
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // This runs after a success and after a miss, so every decode starts from a clean
            // reader.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        finishWith("1", getString(R.string.scan_cancel));
    }

    private void finishWith(String flag, String text) {
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes any later finishWith call skip the camera teardown.
            camera = null;
        }
        Intent data = new Intent();
        data.putExtra("RESULTFLAG", flag);
        data.putExtra("RESULT", text);
        setResult(1, data);
        finish();
    }
}

/*
 * Robolectric tests of CameraActivity and ChoosePhotoActivity. Before each test a back and a front
 * camera are registered and external storage is marked mounted. Because Robolectric creates no
 * real surface, openCamera starts CameraActivity and fires the surface callbacks itself. Tests
 * then click through taking, retaking and choosing a photo, check the activity result code and
 * extras, and replace Camera.open with a failing shadow to check the camera-less case.
 */
package com.obravik.sign.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obravik.sign.R;
import com.obravik.sign.tool.SdTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void cameras() {
        // Mounted storage lets the photo be saved under SdTool.getSDPath().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 is the back camera and id 1 the front one.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * Calls surfaceCreated on every registered callback, then surfaceChanged with format 0 and a
     * 480 by 640 size, as a device would once the surface exists.
     */
    private static CameraActivity openCamera() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView_photo)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 480, 640);
        return activity;
    }

    @Test
    public void frontCameraFirstThenPhotoRetakeAndChoose() {
        CameraActivity activity = openCamera();
        // The front camera, id 1, is opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Taking a photo shows the photo_lin panel, and retaking shows the take button again; the
        // second photo is then chosen.
        activity.findViewById(R.id.take_photo_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_lin).getVisibility());
        activity.findViewById(R.id.again_take_photo_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.take_photo_button).getVisibility());
        activity.findViewById(R.id.take_photo_button).performClick();
        activity.findViewById(R.id.choose_photo_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("path");
        // The chosen photo's path lies in the photo cache directory under the SD path, and the
        // file exists.
        assertTrue(path, path.startsWith(SdTool.getSDPath() + "/zoomlioncache/photo/"));
        assertTrue(new File(path).isFile());
    }

    /** A camera another app holds: opening it fails, as on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Every attempt to open a camera throws, as happens when another app holds it.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void withoutACameraTheButtonsDoNothing() {
        CameraActivity activity = openCamera();
        // Without an opened camera the take button stays visible and retake does not finish the
        // activity.
        activity.findViewById(R.id.take_photo_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.take_photo_button).getVisibility());
        activity.findViewById(R.id.again_take_photo_btn).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backReturnsItsResultWithTheMessage() {
        CameraActivity activity = openCamera();
        // Back finishes the activity with P_CAMERA as result code and the RESULT message in the
        // result intent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(CameraActivity.P_CAMERA, shadowOf(activity).getResultCode());
        assertEquals("用户点击返回", shadowOf(activity).getResultIntent().getStringExtra("RESULT"));
    }

    @Test
    public void choosePhotoTellsChooseRetakeAndBackApart() {
        // Each case starts its own ChoosePhotoActivity from the same intent, since each one
        // finishes after its first action.
        Intent start = new Intent().putExtra("photoUrl", "file:///sdcard/p.jpg");
        ChoosePhotoActivity choose = Robolectric.buildActivity(ChoosePhotoActivity.class, start).setup().get();
        choose.findViewById(R.id.choose_photo_button).performClick();
        // Choosing gives result code 2, RESULTFLAG 1 and the photo URL passed in as path.
        assertEquals(2, shadowOf(choose).getResultCode());
        assertEquals(1, shadowOf(choose).getResultIntent().getIntExtra("RESULTFLAG", 0));
        assertEquals("file:///sdcard/p.jpg", shadowOf(choose).getResultIntent().getStringExtra("path"));

        ChoosePhotoActivity retake = Robolectric.buildActivity(ChoosePhotoActivity.class, start).setup().get();
        retake.findViewById(R.id.again_take_photo_btn).performClick();
        // Retaking gives RESULTFLAG 2 and no path.
        assertEquals(2, shadowOf(retake).getResultIntent().getIntExtra("RESULTFLAG", 0));
        assertNull(shadowOf(retake).getResultIntent().getStringExtra("path"));

        ChoosePhotoActivity back = Robolectric.buildActivity(ChoosePhotoActivity.class, start).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        // Back finishes with RESULTFLAG 3, telling the caller none of the buttons was used.
        assertEquals(3, shadowOf(back).getResultIntent().getIntExtra("RESULTFLAG", 0));
    }
}

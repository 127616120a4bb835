package com.obravik.sign.camera;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class CameraUtil {

    /** The index of the front camera, or -1 when there is none. */
    public static int findFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The index of the back camera, or -1 when there is none. */
    public static int findBackCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}

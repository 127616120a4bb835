package com.obravik.sign.tool;

import android.os.Environment;

public class SdTool {

    /**
     * Returns the external storage root only while storage is mounted, otherwise null, so callers
     * must handle null before building paths.
     */
    public static String getSDPath() {

        boolean sdCardExist = Environment.getExternalStorageState().equals(

                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {

            return Environment.getExternalStorageDirectory().toString();

        } else {

            return null;

        }

    }

}

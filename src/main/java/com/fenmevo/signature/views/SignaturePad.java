package com.fenmevo.signature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The signature pad of the served library (com.github.gcacace:signature-pad) under the name the
 * layouts and screens use; the screens take a null bitmap for "nothing signed".
 */
public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The signature on a white ground, or null while the pad is empty.
     */
    @Override
    public Bitmap getSignatureBitmap() {
        return isEmpty() ? null : super.getSignatureBitmap();
    }
}

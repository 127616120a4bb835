package com.dratetro.azt.handnote;

/**
 * Holds the listener a colour choice is reported to (HandNoteActivity implements it); the
 * swatches themselves are AnimatedColorPickerDialog's.
 */
public class ColorPickerDialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}

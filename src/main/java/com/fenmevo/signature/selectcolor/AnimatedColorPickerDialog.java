/*
 * Builds a dialog of tappable colour squares through its Builder, the only way to make one since
 * the constructor is private. The Builder's title and colours are read when create runs, but the
 * listener is read from the Builder at each tap.
 */
package com.fenmevo.signature.selectcolor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

/**
 * A plain dialog of colour swatches, three to a row; a tap hands the swatch's colour to the
 * listener and closes the dialog.
 */
public class AnimatedColorPickerDialog extends Dialog {

    public interface ColorClickListener {
        void onColorClick(int color);
    }

    private AnimatedColorPickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * With no colours set, create gives a dialog with an empty grid.
         */
        private int[] colors = new int[0];
        private ColorClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setColors(int[] colors) {
            // The array itself is kept, not a copy, so changes made to it before create are seen.
            this.colors = colors;
            return this;
        }

        public Builder setOnColorClickListener(ColorClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AnimatedColorPickerDialog create() {
            final AnimatedColorPickerDialog dialog = new AnimatedColorPickerDialog(context);
            dialog.setTitle(title);
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(3);
            // This is 56 dp in pixels; for example, density 2.0 gives 112 px squares with 14 px
            // margins on every side.
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            // Each colour gets its own square, in array order, filling three columns row by row; a
            // repeated colour gives a repeated square.
            for (final int color : colors) {
                View swatch = new View(context);
                swatch.setBackgroundColor(color);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(size / 8, size / 8, size / 8, size / 8);
                swatch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onColorClick(color);
                        }
                        dialog.dismiss();
                    }
                });
                grid.addView(swatch, params);
            }
            dialog.setContentView(grid);
            return dialog;
        }
    }
}

/*
 * Shows the given text in a long-duration toast centered on the screen, using whatever context is
 * passed in.
 */
package org.melrodex.ui.viewer;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class HintMessage {
    public static void presentation(Context activity,String str){
        Toast toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}

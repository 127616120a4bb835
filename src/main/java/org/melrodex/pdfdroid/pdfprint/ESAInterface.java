/*
 * Builds explicit Intents that hand an existing local PDF to an external print app in another
 * package. Each public method checks that the path exists and returns null if it does not;
 * otherwise it returns a VIEW Intent with new-task flags and a file Uri typed application/pdf.
 * Only the four-argument openFilePrint also attaches user details as extras. Callers must
 * null-check the result before starting an activity.
 */
package org.melrodex.pdfdroid.pdfprint;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ESAInterface {

    private static final String PACKAGE_NAME = "com.sec.print.mobileprint";
    /**
     * Used by getComponentName as the target activity class name, not as the Intent action, which
     * is always ACTION_VIEW.
     */
    public static final String PRINT_ACTION = "com.sec.print.mobileprint.UI.RequestReceiverPDF";

    public static Intent openFilePrint(String path, String userName, String userId, boolean isLogin) {
        Intent i = null;
        File file = new File(path);
        // A missing file leaves i null, so null is what the caller gets back.
        if (file.exists()) {
            i = new Intent();
            ComponentName cmp = getComponentName();
            i.setComponent(cmp);
            i.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the Intent be started from a non-Activity context;
            // RESET_TASK_IF_NEEDED brings the target's task to a fresh state when it is already
            // running.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Uri content = Uri.fromFile(file);
            i.setDataAndType(content, "application/pdf");
            i.putExtra("module", "");
            // These extras pass the caller's user name, user id and login state to the receiving
            // app under fixed keys.
            i.putExtra("username", userName);
            i.putExtra("userId", userId);
            i.putExtra("isLogin", isLogin);
        }
        return i;
    }

    public static Intent openFilePrint(String path) {
        Intent i = null;
        File file = new File(path);
        if (file.exists()) {
            i = new Intent();
            ComponentName cmp = getComponentName();
            i.setComponent(cmp);
            i.setAction(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Uri content = Uri.fromFile(file);
            i.setDataAndType(content, "application/pdf");
        }
        return i;
    }

    public static Intent openApplication(String path, String userName, String userId, boolean isLogin) {
        Intent i = null;
        File file = new File(path);
        if (file.exists()) {
            i = new Intent();
            ComponentName cmp = getComponentName();
            i.setComponent(cmp);
            i.setAction(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Uri content = Uri.fromFile(file);
            i.setDataAndType(content, "application/pdf");
        }
        return i;
    }

    public static Intent openApplication(String path) {
        Intent i = null;
        File file = new File(path);
        if (file.exists()) {
            i = new Intent();
            ComponentName cmp = getComponentName();
            i.setComponent(cmp);
            i.setAction(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Uri content = Uri.fromFile(file);
            i.setDataAndType(content, "application/pdf");
        }
        return i;
    }

    /**
     * Pairing the package with a class name makes the Intent resolve only to that one component,
     * with no chooser.
     */
    private static ComponentName getComponentName() {
        return new ComponentName(PACKAGE_NAME, PRINT_ACTION);
    }
}

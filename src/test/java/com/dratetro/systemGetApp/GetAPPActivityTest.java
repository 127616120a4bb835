/*
 * Drives the app-picker screen under Robolectric. Fake packages are installed in the shadow
 * package manager, and the activity is started with a file path. Taps on its horizontal list are
 * then turned into the intents the screen launches. Each intent is checked for its action, target
 * package, MIME type, and a content URI whose name and size match the file written beforehand.
 */
package com.dratetro.systemGetApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obravik.sign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GetAPPActivityTest {

    /**
     * Registers a package with a non-localised label so the picker can show it under that name.
     * The shadow package manager keeps it for the rest of the test.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The scroll view's first child is the row of items, and the item whose app_name text equals
     * the label is clicked. Robolectric's getNextStartedActivity returns and removes the intent
     * that click started, so each tap yields its own intent.
     */
    private static Intent tap(GetAPPActivity picker, String name) {
        ViewGroup row = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (name.contentEquals(((TextView) row.getChildAt(i).findViewById(R.id.app_name)).getText())) {
                row.getChildAt(i).performClick();
                return shadowOf(picker).getNextStartedActivity();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The file goes out as a content URI that the app tapped may read. */
    private static void assertReadable(Intent sent) throws IOException {
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the content resolver is expected to find a row. The size is 8
        // because the file holds the eight UTF-8 bytes of "contract".
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("c1.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(8, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void listsInstalledTargetsAndSendsTheFileToTheOneTapped() throws IOException {
        install("com.tencent.mm", "WeChat");
        install("com.android.email", "Email");
        install("com.example.notes", "Notes");
        // The name c1.txt is what assertReadable expects as the display name.
        File file = new File(Environment.getExternalStorageDirectory(), "contracts/c1.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "contract".getBytes("UTF-8"));
        Intent start = new Intent().putExtra("m_fileName", file.getPath());
        GetAPPActivity picker = Robolectric.buildActivity(GetAPPActivity.class, start).setup().get();

        ViewGroup row = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        // Three packages are installed but only two items are expected, so the notes package must
        // be left out.
        assertEquals("QQ and Notes are not listed", 2, row.getChildCount());

        Intent mail = tap(picker, "Email");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.android.email", mail.getPackage());
        assertEquals("text/plain", mail.getType());
        assertReadable(mail);

        // This target gets the same file, but it is expected to receive application/pdf instead of
        // text/plain.
        Intent weChat = tap(picker, "WeChat");
        assertEquals(Intent.ACTION_SEND, weChat.getAction());
        assertEquals("com.tencent.mm", weChat.getPackage());
        assertEquals("application/pdf", weChat.getType());
        assertReadable(weChat);
    }
}

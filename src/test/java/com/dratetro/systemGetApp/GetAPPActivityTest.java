package com.dratetro.systemGetApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obravik.sign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetAPPActivityTest {

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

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

    @Test
    public void listsInstalledTargetsAndSendsTheFileToTheOneTapped() {
        install("com.tencent.mm", "WeChat");
        install("com.android.email", "Email");
        install("com.example.notes", "Notes");
        Intent start = new Intent().putExtra("m_fileName", "/sdcard/contracts/c1.txt");
        GetAPPActivity picker = Robolectric.buildActivity(GetAPPActivity.class, start).setup().get();

        ViewGroup row = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        assertEquals("QQ and Notes are not listed", 2, row.getChildCount());

        Intent mail = tap(picker, "Email");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.android.email", mail.getPackage());
        assertEquals("text/plain", mail.getType());
        assertEquals(Uri.parse("file:///sdcard/contracts/c1.txt"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent weChat = tap(picker, "WeChat");
        assertEquals(Intent.ACTION_SEND, weChat.getAction());
        assertEquals("com.tencent.mm", weChat.getPackage());
        assertEquals("application/pdf", weChat.getType());
        assertEquals(Uri.parse("file:///sdcard/contracts/c1.txt"), weChat.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

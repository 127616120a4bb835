/*
 * Tests the picture browser and the single-picture screen against a local backend that serves
 * files from a temporary folder. Before each test, a BackendServer starts on a free port rooted at
 * that folder, and a 40x30 PNG named page.png is written into it. The server is stopped after each
 * test. The first test calls the plugin through PluginHarness, builds ImageBrowseActivity from the
 * intent the plugin started, and polls with waitFor until the asynchronous load finishes. The
 * second test loads the same file from disk by its path.
 */
package com.obravik.sign.picShow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obravik.sign.R;
import com.obravik.sign.cordova.PluginHarness;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PicShowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server pick a free port, which url() reads back through backend.port().
        backend = new BackendServer(0, folder.getRoot().toPath());
        // Writing into the served root means "page.png" exists and "none.png" does not. The 40x30
        // size is what the local-picture test checks.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("page.png"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + backend.port() + "/picShow/image?name=" + name;
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each round so posted
     * callbacks run. It returns the final check, so a timeout yields false instead of throwing.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    @Test
    public void browserOpensAtThePositionAndShowsTheFetchedPicture() throws Exception {
        PluginHarness app = new PluginHarness();
        // Two image URLs, the first missing on the server, then "1" as the start position, which
        // the pager is expected to open on.
        app.exec("CustomPicShowPlugin", "picShow", new JSONArray().put(url("none.png")).put(url("page.png")).put("1"));
        Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(2, request.getStringArrayListExtra("images").size());
        ImageBrowseActivity browser = Robolectric.buildActivity(ImageBrowseActivity.class, request).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // The page view is looked up by its tag, which the test expects to equal its position.
        ImageView shown = (ImageView) pager.findViewWithTag(1).findViewById(R.id.image);
        assertEquals(true, waitFor(() -> shown.getDrawable() != null));

        // Moving to the missing picture should end in the not-found toast, whose text is compared
        // literally.
        pager.setCurrentItem(0);
        assertEquals(true, waitFor(() -> "图片不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void picShowActivityShowsTheLocalPicture() {
        File page = new File(folder.getRoot(), "page.png");
        Bundle data = new Bundle();
        // The activity reads the file path from the "path" key of a Bundle passed as the "data"
        // extra.
        data.putString("path", page.getPath());
        PicShowActivity activity = Robolectric.buildActivity(PicShowActivity.class,
                new Intent().putExtra("data", data)).setup().get();
        // Width and height match the written 40x30 PNG, so the bitmap is shown at its decoded size
        // without scaling.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo1)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}

/*
 * Calls PDFSignaturePlugin through PluginHarness against a BackendServer rooted in a fresh
 * "backend" folder holding the contract and seal.png. viewerStarted waits for either a JS answer
 * or a started viewer. The test then builds ViewerActivity from that intent and answers its
 * dialogs. close() hands the viewer's result back to the plugin, whose callback is checked. The
 * backend is expected to write the SMS code to code.txt and keep uploads under signed/ and photo/.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.obravik.sign.camera.CameraActivity;
import com.obravik.sign.cordova.PluginHarness;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;

/**
 * The PDFSignature plugin as the web app calls it, with the contract backend's
 * stand-in: the contract downloaded and shown in the viewer, signed there and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFSignaturePluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;
    private File folder;
    private File contract;
    private PluginHarness app;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted before the plugin downloads anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = tmp.newFolder("backend");
        backend = new BackendServer(0, folder.toPath());
        // The contract sits in the served folder so that download?name=contract.pdf finds it.
        contract = Pdfs.contract(folder);
        Files.write(new File(folder, "seal.png").toPath(), Pdfs.png());
        app = new PluginHarness();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String url(String call) {
        return "http://127.0.0.1:" + backend.port() + call;
    }

    /** The viewer the plugin starts once the contract is down, or null when it answered JS first. */
    private Intent viewerStarted(PluginHarness.Callback js) throws InterruptedException {
        // Either outcome ends the wait: a JS answer when the download failed, or a viewer started
        // for a result.
        Pdfs.waitUntil(() -> js.result != null || shadowOf(app.activity).peekNextStartedActivityForResult() != null);
        // peek leaves the intent recorded, and get then consumes it.
        return js.result != null ? null : shadowOf(app.activity).getNextStartedActivityForResult().intent;
    }

    /** The viewer's result handed back to the plugin. */
    private void close(Intent request, ViewerActivity viewer) {
        shadowOf(app.activity).receiveResult(request, shadowOf(viewer).getResultCode(),
                shadowOf(viewer).getResultIntent());
    }

    /**
     * Seal URL, contract download URL, upload, code and photo URLs, the selfie flag, the keyword,
     * and "1" as the code flag.
     */
    private JSONArray signArgs(String selfie) {
        return new JSONArray().put(url("/sign/seal?name=seal.png"))
                .put(url("/contract/download?name=contract.pdf")).put(url("/sign/upload"))
                .put(url("/sign/code")).put(url("/sign/photo")).put(selfie).put("Party A:").put("1");
    }

    /** Answers the code dialog shown after the given one with the code sent "by SMS", or another. */
    private AlertDialog enterCode(AlertDialog previous, boolean right) throws Exception {
        AlertDialog dialog = Pdfs.dialogAfter(previous);
        // The code the backend wrote to code.txt when the viewer asked for it.
        String sent = new String(Files.readAllBytes(new File(folder, "code.txt").toPath()), StandardCharsets.UTF_8);
        ((EditText) shadowOf(dialog).getView()).setText(right ? sent : sent.equals("000000") ? "111111" : "000000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handlers run before the next dialog is looked up.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The one signed PDF the backend holds carries the stamp on the keyword (page 2, about (94, 196)). */
    private void assertSignedPdfStored() throws Exception {
        // Exactly one file in signed/ shows the signed contract was uploaded once.
        File[] signed = new File(folder, "signed").listFiles();
        assertEquals(1, signed.length);
        List<PDRectangle> stamps = Pdfs.annotations(signed[0], 2);
        assertEquals(1, stamps.size());
        // The stamp must cover (94, 196) from the top left, turned into PDF y as HEIGHT - 196.
        assertTrue(stamps.get(0).contains(94, Pdfs.HEIGHT - 196));
    }

    @Test
    public void openPdfShowsTheContractAndClosingOrAFailedDownloadAnswersJs() throws Exception {
        PluginHarness.Callback open = app.exec("PDFSignaturePlugin", "openPDF",
                new JSONArray().put(url("/contract/download?name=contract.pdf")));
        Intent request = viewerStarted(open);
        // openPDF starts the viewer with module "2", and the data URI points at a local copy
        // identical to the served contract.
        assertEquals("2", request.getStringExtra("module"));
        assertArrayEquals(Files.readAllBytes(contract.toPath()),
                Files.readAllBytes(new File(request.getData().getPath()).toPath()));
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, request).setup().get();
        assertEquals(2, viewer.documentModel.getPageCount());
        assertFalse(Pdfs.changed(viewer));
        close(request, viewer);
        // Closing without signing answers JS with an error carrying the not-signed message.
        assertFalse(open.ok());
        assertEquals("文档未签署", open.message());

        PluginHarness.Callback killed = app.exec("PDFSignaturePlugin", "openPDF",
                new JSONArray().put(url("/contract/download?name=contract.pdf")));
        // Result code 1 with no data, as when the viewer is killed, gives the same not-signed
        // message.
        shadowOf(app.activity).receiveResult(viewerStarted(killed), 1, null);
        assertEquals("文档未签署", killed.message());

        PluginHarness.Callback missing = app.exec("PDFSignaturePlugin", "openPDF",
                new JSONArray().put(url("/contract/download?name=none.pdf")));
        // A missing contract answers JS before any viewer starts, so viewerStarted returns null.
        assertNull(viewerStarted(missing));
        assertEquals("合同不存在", missing.message());
    }

    @Test
    public void signaturePdfStampsAtTheKeywordWithCodeAndPhotoAndUploads() throws Exception {
        PluginHarness.Callback sign = app.exec("PDFSignaturePlugin", "signaturePDF", signArgs("1"));
        Intent request = viewerStarted(sign);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, request).setup().get();
        // With the code flag "1", the first dialog asks for the SMS code.
        enterCode(null, true);

        // With the selfie flag "1", the right code leads to the camera screen.
        Intent camera = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        File photo = tmp.newFile("me.jpg");
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The camera result passes the photo path under "path", and the backend should later hold
        // an identical copy under photo/.
        shadowOf(viewer).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));

        // The viewer finishes by itself after signing and uploading.
        Pdfs.waitUntil(viewer::isFinishing);
        close(request, viewer);
        assertTrue(sign.ok());
        assertSignedPdfStored();
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(folder, "photo").listFiles()[0].toPath()));
    }

    @Test
    public void wrongCodeIsRefusedAndAskedAgain() throws Exception {
        PluginHarness.Callback sign = app.exec("PDFSignaturePlugin", "signaturePDF", signArgs("0"));
        Intent request = viewerStarted(sign);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, request).setup().get();
        AlertDialog first = enterCode(null, false);
        Pdfs.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code, no signed folder exists, so nothing was uploaded.
        assertFalse(new File(folder, "signed").exists());

        // The second code dialog follows the first, and selfie "0" skips the camera.
        enterCode(first, true);
        Pdfs.waitUntil(viewer::isFinishing);
        close(request, viewer);
        assertTrue(sign.ok());
        assertSignedPdfStored();
    }
}

/*
 * Runs the viewer against SigningServer, a local stub serving a temporary folder that the tests
 * fill with certs and seals files. In short-term mode the viewer logs in with a user name, gets
 * that user's keystore from the server and waits for a tap. In seal-list mode it offers only the
 * seals whose certificate matches the holder's keystore and signs with the one picked. signedBy
 * then reopens the file with DecodeService to verify the signature and check its subject. The last
 * two tests check how SqlServlet builds request addresses and how Xmlread reads a time reply.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListAdapter;

import com.obravik.sign.R;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrodex.core.DecodeService;
import org.melrodex.openApp.service.JarOpenPDFSignInface;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.melrodex.pdfdroid.sql.SqlServlet;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.signing.SigningServer;

/**
 * The signing server: the short-term certificate fetched from it (message 41), and a
 * seal picked from its list (messages 1 and 2), each signed into the PDF where the page is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SigningServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SigningServer server;
    private Path folder;
    private File pdf;
    private byte[] alice;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("signing").toPath();
        // Port 0 lets the server take a free port, which port() reads back for url().
        server = new SigningServer(0, folder);
        pdf = Pdfs.contract(tmp.getRoot());
        // A fresh keystore per test; the seals given to this holder carry its certificate.
        alice = Pdfs.pfx("Alice");
    }

    @After
    public void tearDown() {
        // Stops the server after each test so its port is released.
        server.stop();
    }

    private String url() {
        return "http://127.0.0.1:" + server.port();
    }

    /** Gives the seal (an image width x height) to the holder of pfx on the server. */
    private void seal(String id, String name, int width, int height, byte[] pfx) throws Exception {
        // The image is blank; only its size matters, since the tests compare the signature
        // rectangle's shape with it.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Files.write(folder.resolve("seals/" + id + ".png"), png.toByteArray());
        Files.write(folder.resolve("seals/" + id + ".txt"), name.getBytes(StandardCharsets.UTF_8));
        // Each seal's .cer holds the encoded certificate taken from pfx; a seal is listed only if
        // this matches the viewer's keystore.
        Files.write(folder.resolve("seals/" + id + ".cer"),
                new PFXControl().getCertificate(pfx, null, Pdfs.PASSWORD).getEncoded());
    }

    /** The viewer in the short-term mode (openAPPInface with a server only) for the user login. */
    private ViewerActivity shortTerm(String login) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor flags and a server address with no keystore select the short-term mode,
        // so the certificate has to come from the server.
        new JarOpenPDFSignInface(host, true, login, false).openAPPInface("7", pdf.getPath(),
                "contract.pdf", url());
        return Robolectric.buildActivity(ViewerActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The signature on page 1 verifies, by the signer named; its rectangle. */
    private PDRectangle signedBy(String name) throws Exception {
        DecodeService ds = new DecodeService(RuntimeEnvironment.getApplication());
        ds.open(pdf.getPath());
        try {
            // Takes the first annotation handle on page 1; its signature must verify and its
            // subject must contain the signer's CN.
            long handle = ds.findCurPageAllAnnotation(1).get(0);
            assertTrue(ds.verifUserAnnotationSign(1, handle));
            assertTrue(ds.findCurPageAnnotation(1, handle).getCert_subject().contains("CN=" + name));
        } finally {
            // close runs even when an assertion fails, so the document is not left open.
            ds.close();
        }
        List<PDRectangle> rects = Pdfs.annotations(pdf, 1);
        assertEquals(1, rects.size());
        return rects.get(0);
    }

    @Test
    public void shortTermCertificateFromTheServerSignsWithItsSeal() throws Exception {
        // alice.p12 and alice.pwd give the server a keystore and password to answer the login
        // alice with.
        Files.write(folder.resolve("certs/alice.p12"), alice);
        Files.write(folder.resolve("certs/alice.pwd"), Pdfs.PASSWORD.getBytes(StandardCharsets.UTF_8));
        // A 40 by 20 seal, so the signature rectangle should be twice as wide as it is tall.
        seal("round", "公章", 40, 20, alice);
        ViewerActivity viewer = shortTerm("alice");
        Pdfs.waitForToast(R.string.viewer_tap_to_place);
        Pdfs.touch(viewer, 150, 200, false);
        Pdfs.waitForToast(R.string.viewer_saved);
        assertTrue(Pdfs.changed(viewer));
        PDRectangle rect = signedBy("Alice");
        // The tap point in PDF coordinates, (150, about 642), must lie inside the signature.
        assertTrue(rect.contains(150, Pdfs.HEIGHT - 200));
        assertEquals(2, rect.getWidth() / rect.getHeight(), 0.01);
    }

    @Test
    public void serverWithoutAnswerOrCertificateSaysSoAndNothingIsSigned() throws Exception {
        // No certificate is stored for bob, so the viewer must report that and change nothing.
        ViewerActivity unknown = shortTerm("bob");
        Pdfs.waitForToast(R.string.viewer_no_server_cert);
        assertFalse(Pdfs.changed(unknown));

        // With the server stopped, the request fails, and the tap afterwards must not sign
        // anything.
        server.stop();
        ViewerActivity unreachable = shortTerm("alice");
        Pdfs.waitForToast(R.string.viewer_server_failure);
        Pdfs.touch(unreachable, 150, 200, false);
        assertFalse(Pdfs.changed(unreachable));
        assertTrue(Pdfs.annotations(pdf, 1).isEmpty());
    }

    @Test
    public void sealPickedFromTheHoldersListIsSignedWhereTapped() throws Exception {
        seal("a", "公章", 40, 20, alice);
        seal("b", "合同章", 30, 30, alice);
        // The third seal carries another certificate and must be left out of the list.
        seal("c", "他人章", 30, 30, Pdfs.pfx("Carol"));
        ViewerActivity viewer = Pdfs.open(jar -> jar.openAPPInface("7", pdf.getPath(),
                "contract.pdf", url(), alice, Pdfs.PASSWORD, null));
        Pdfs.waitForToast(R.string.viewer_tap_to_place);
        Pdfs.touch(viewer, 150, 200, false);

        AlertDialog list = Pdfs.dialogAfter(null);
        ListAdapter seals = list.getListView().getAdapter();
        assertEquals(2, seals.getCount());
        // Entries are numbered from 1 and followed by the seal's name, in the order of seals a and
        // b.
        assertEquals("1-公章", seals.getItem(0).toString());
        assertEquals("2-合同章", seals.getItem(1).toString());
        // Picks the second, 30 by 30 seal and confirms it, so the signature must come out square.
        shadowOf(list).clickOnItem(1);
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pdfs.waitForToast(R.string.viewer_saved);
        assertTrue(Pdfs.changed(viewer));
        PDRectangle rect = signedBy("Alice");
        assertTrue(rect.contains(150, Pdfs.HEIGHT - 200));
        assertEquals(rect.getWidth(), rect.getHeight(), 0.01);
    }

    /** The address's path, then each query parameter decoded (UTF-8). */
    private static Map<String, String> split(String address) throws Exception {
        URI uri = new URI(address);
        Map<String, String> values = new HashMap<>();
        values.put("path", uri.getPath());
        // The raw query is split at & and each pair at the first =, so encoded & and = inside
        // values stay whole until they are decoded.
        for (String pair : uri.getRawQuery().split("&")) {
            String[] field = pair.split("=", 2);
            values.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
        }
        return values;
    }

    @Test
    public void addressesCarryEachValueAsItsOwnParameter() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server address is written to esa/esa.txt under external storage before the address
        // builders run.
        File esa = new File(Environment.getExternalStorageDirectory(), "esa");
        esa.mkdirs();
        Files.write(new File(esa, "esa.txt").toPath(), url().getBytes(StandardCharsets.UTF_8));

        // Values with spaces, non-ASCII letters and & must each come back whole as their own
        // parameter.
        Map<String, String> binding = split(SqlServlet.getURLBindingCertInfo("dev1", "张 三", "a b", null));
        assertEquals("/MobileServlet", binding.get("path"));
        assertEquals("4", binding.get("flag"));
        assertEquals("dev1", binding.get("EquId"));
        assertEquals("张 三", binding.get("UserName"));
        assertEquals("a b", binding.get("Pwd"));

        Map<String, String> alert = split(SqlServlet.getURLAlert("张 三", "a b", "c d"));
        assertEquals("/DocumentServlet", alert.get("path"));
        assertEquals("张 三", alert.get("account"));
        assertEquals("c d", alert.get("newpassword"));

        Map<String, String> contracts = split(SqlServlet.getNewContractListUrl(url(), "A&B 合同", "u1"));
        assertEquals("34", contracts.get("flag"));
        assertEquals("A&B 合同", contracts.get("name"));
        assertEquals("u1", contracts.get("userId"));
    }

    @Test
    public void timeReplyWithoutItsDocumentGivesNoTime() {
        // A reply holding only an error element must give the empty string, not null.
        assertEquals("", Xmlread.getServiceTimeAnalysis("<SERVER ERROR=\"1\"/>"));
    }
}

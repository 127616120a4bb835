/*
 * Checks that the viewer stamps a seal image into the PDF and saves it. The seal goes either at
 * coordinates given through addSealFormImageOrCoor or where the page is tapped after
 * addSealFormImageInface. Each test writes a fresh contract into a temporary folder, waits for the
 * saved toast, reads the annotations back with PDFBox and checks that the viewer reports a change.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obravik.sign.R;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** A seal image placed at coordinates, or where the page is tapped, stamped into the saved PDF. */
@RunWith(RobolectricTestRunner.class)
public class SealPlacementTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Compares the rectangle's centre with a top-left point to within 1 point; y is flipped, so
     * (200, 300) expects a centre y of HEIGHT - 300, about 542.
     */
    private static void assertCentredAt(PDRectangle rect, float x, float y) {
        assertEquals(x, (rect.getLowerLeftX() + rect.getUpperRightX()) / 2, 1);
        assertEquals(Pdfs.HEIGHT - y, (rect.getLowerLeftY() + rect.getUpperRightY()) / 2, 1);
    }

    @Test
    public void sealAtCoordinatesIsStampedOnThatPage() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        byte[] png = Pdfs.png();
        // The 2 selects page 2, as the assertions below bear out, so page 1 must stay without
        // annotations.
        ViewerActivity viewer = Pdfs.open(jar -> jar.addSealFormImageOrCoor("7", pdf.getPath(),
                "contract.pdf", 200, 300, 2, "1", png));
        Pdfs.waitForToast(R.string.viewer_saved);
        assertTrue(Pdfs.annotations(pdf, 1).isEmpty());
        List<PDRectangle> stamps = Pdfs.annotations(pdf, 2);
        assertEquals(1, stamps.size());
        assertCentredAt(stamps.get(0), 200, 300);
        // The alert value "1" given to the interface must be kept by the viewer's helper.
        assertEquals("1", viewer.insertBitmapFuntion.getIsFileAlert());
        assertTrue(Pdfs.changed(viewer));
    }

    @Test
    public void sealWaitsForATapAndGoesThere() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        byte[] png = Pdfs.png();
        long before = pdf.length();
        ViewerActivity viewer = Pdfs.open(jar -> jar.addSealFormImageInface("7", pdf.getPath(),
                "contract.pdf", png));
        Pdfs.waitForToast(R.string.viewer_tap_to_place);
        // Until a place is tapped, the file keeps its length, so nothing has been saved yet.
        assertEquals(before, pdf.length());

        // The tap at (120, 150) on page 1 must give a single stamp centred there.
        Pdfs.touch(viewer, 120, 150, false);
        Pdfs.waitForToast(R.string.viewer_saved);
        List<PDRectangle> stamps = Pdfs.annotations(pdf, 1);
        assertEquals(1, stamps.size());
        assertCentredAt(stamps.get(0), 120, 150);
        assertTrue(Pdfs.changed(viewer));
    }
}

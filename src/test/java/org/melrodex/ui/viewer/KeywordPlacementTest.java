package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** A seal placed by keyword lands next to the text, wherever the text stands; an absent one is reported. */
@RunWith(RobolectricTestRunner.class)
public class KeywordPlacementTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sealGoesRightOfTheKeywordWithItsOffsets() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        byte[] png = Pdfs.png();
        // the keyword stands on page 2; the search starts on the page given and goes round
        ViewerActivity viewer = Pdfs.open(jar -> jar.addSignFormTheKeyWordOrBitmap("7",
                pdf.getPath(), "contract.pdf", "Party A:", 10, 5, 1, png, 1));
        Pdfs.waitForToast(R.string.viewer_saved);
        assertTrue(Pdfs.annotations(pdf, 1).isEmpty());
        List<PDRectangle> stamps = Pdfs.annotations(pdf, 2);
        assertEquals(1, stamps.size());
        PDRectangle seal = stamps.get(0);
        // "Party A:" in 12pt Helvetica runs from x 72 to about 116, its baseline at 200 from the top
        assertEquals(116 + 10, seal.getLowerLeftX(), 2);
        float middle = Pdfs.HEIGHT - (seal.getLowerLeftY() + seal.getUpperRightY()) / 2;
        assertEquals(200 - 4 + 5, middle, 3);
        assertTrue(Pdfs.changed(viewer));
    }

    @Test
    public void absentKeywordIsReportedAndNothingPlaced() throws Exception {
        File pdf = Pdfs.contract(tmp.getRoot());
        byte[] png = Pdfs.png();
        long before = pdf.length();
        ViewerActivity viewer = Pdfs.open(jar -> jar.addSignFormTheKeyWordOrBitmap("7",
                pdf.getPath(), "contract.pdf", "Party B:", 0, 0, 1, png, 1));
        Pdfs.waitForToast(R.string.theKeyword);
        assertEquals(before, pdf.length());
        assertFalse(Pdfs.changed(viewer));
    }
}

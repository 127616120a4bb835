/*
 * Every public method is synchronized and works on two fields that load keeps in step: document,
 * and data, the exact bytes it was parsed from. A placement runs find for text anchors, then size
 * and appearance, then either adds a stamp and commits or calls sign, which commits inside. commit
 * saves and reparses from the new bytes, so every later call sees the saved state. When a change
 * fails with an IOException, the last committed bytes are loaded again, which drops the half-made
 * edit. Lookups by handle rescan the page's Annots array on every call.
 */
package org.melrodex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSObject;
import com.tom_roush.pdfbox.io.IOUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDField;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreRuntimeException;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreStatusException;
import org.melrodex.pdfdroid.analysis.FileUtils;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.ui.viewer.SignInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * The PDF engine under the viewer and its two helpers, over pdfbox-android. Pages count from 1 and
 * positions are page points from the top left of the page. A seal is an image: without a
 * certificate it becomes a stamp annotation, with a PKCS#12 certificate a visible signature
 * (PKCS#7 detached) whose appearance is the image. Each change is written at once as an
 * incremental update of the document's bytes, so signatures made before it keep verifying;
 * savePDFFile writes those bytes to a file. An annotation's handle is its object number. The seals
 * made here are named "Signature" and a number (annotID) and keep their seal type in the
 * annotation; other annotations have type -1.
 */
public class DecodeService {

    /**
     * Custom key written into each seal's annotation dictionary; an annotation without it reads
     * back as -1.
     */
    private static final COSName SEAL_TYPE = COSName.getPDFName("SealType");
    /**
     * Prefix of the NM entry; annotID parses the digits after it, so Signature7 gives 7.
     */
    private static final String NAME = "Signature";
    /**
     * The date pattern for findCurPageAnnotation and batchValiAnnotation; it is formatted in the
     * default locale and time zone.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Size, in points, of the longer side of an image placed without a size. */
    private static final float SEAL_SIZE = 100;

    /**
     * Null before open and after close.
     */
    private PDDocument document;
    /**
     * savePDFFile writes these bytes and cms reads signature byte ranges from them, so they must
     * be the bytes document was parsed from.
     */
    private byte[] data;

    public DecodeService(Context context) {
        // PDFBox's Android port needs its resource loader set up with a context before documents
        // are loaded or rendered.
        PDFBoxResourceLoader.init(context);
    }

    public synchronized void open(String fileName) {
        byte[] bytes = FileUtils.getPDFFileData(fileName);
        // FileUtils gives null when the file can't be read; that becomes a runtime exception
        // instead of a null document.
        if (bytes == null) {
            throw new MuPdfCoreRuntimeException("无法读取文件 " + fileName);
        }
        load(bytes);
    }

    private void load(byte[] bytes) {
        try {
            // The new document is parsed before the old one is closed, so a parse failure keeps
            // the previous document and bytes.
            PDDocument next = PDDocument.load(bytes);
            close();
            document = next;
            data = bytes;
        } catch (IOException e) {
            throw new MuPdfCoreRuntimeException("无法打开文档: " + e.getMessage());
        }
    }

    public synchronized void close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            // data is kept after close, so savePDFFile still writes the last committed bytes.
            document = null;
        }
    }

    public synchronized int getPageCount() {
        return document.getNumberOfPages();
    }

    /**
     * Width and height of the page in points.
     */
    public synchronized float[] getPageSize(int page) {
        // The crop box gives the visible size; an A4 page gives 595 x 842.
        PDRectangle box = page(page).getCropBox();
        return new float[] { box.getWidth(), box.getHeight() };
    }

    /**
     * The page drawn at scale pixels a point.
     */
    public synchronized Bitmap renderPage(int page, float scale) {
        // Called only for its range check, so a bad page is a status error before any rendering.
        page(page);
        try {
            // PDFRenderer counts pages from 0; scale 2 renders an A4 page at about 1190 x 1684
            // pixels.
            return new PDFRenderer(document).renderImage(page - 1, scale);
        } catch (IOException e) {
            throw new MuPdfCoreRuntimeException(e.getMessage());
        }
    }

    public synchronized boolean savePDFFile(String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                // Writes the in-memory bytes rather than saving document again, so the file holds
                // exactly the updates already committed.
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure to open or write the file gives false, with no exception.
            return false;
        }
    }

    /**
     * An image stamp with its centre at (zx, zy).
     */
    public synchronized boolean addSignOrWriteAnnotation(int page, int zx, int zy, int width,
            int height, byte[] img_array) {
        // A plain stamp: seal type 0, no certificate, and the current time in seconds since the
        // epoch.
        add(page, zx, zy, width, height, img_array, 0, null, null, System.currentTimeMillis() / 1000);
        return true;
    }

    /**
     * A seal with its centre at (zx, zy) / bilizhi: a signature with the PKCS#12 when there is one,
     * else a stamp; time is in seconds. Names are given by number, so inkAnnotName is not used.
     */
    public synchronized boolean addSignOrWriteAnnotation(int page, String inkAnnotName, int zx,
            int zy, int width, int height, byte[] img_array, int sealType, byte[] pfxByte,
            String pfxPassword, long time, float bilizhi) {
        // bilizhi divides only the centre: with bilizhi 2, (400, 600) becomes (200, 300), while
        // width and height stay as given; zero or a negative value keeps the centre unchanged.
        float scale = bilizhi > 0 ? bilizhi : 1;
        add(page, zx / scale, zy / scale, width, height, img_array, sealType, pfxByte, pfxPassword,
                time);
        return true;
    }

    /**
     * A seal at the first place the text stands, looking from pageNuber on: position 1 puts it to
     * the right of the text, 2 below, 3 to the left, 4 above, any other value on the text; then it
     * moves by offX, offY points. False when the text is nowhere in the document.
     */
    public synchronized boolean addSealFormOcationModeAnnotation(String text, String inkAnnotName,
            long pageNuber, int offX, int offY, int position, int width, int height,
            byte[] img_array, byte[] pfxByte, String pfxPassword, int sealType, long time) {
        // addAtText gives 0 only when the text isn't found, because nextId never returns less than
        // 1.
        return addAtText(text, (int) pageNuber, offX, offY, position, width, height, img_array,
                sealType, pfxByte, pfxPassword, time) != 0;
    }

    public synchronized boolean addSealFormOcationModeAddImage(String text, String inkAnnotName,
            long pageNuber, int offX, int offY, int position, int width, int height,
            byte[] img_array) {
        // Placed the same way as the seal form, but as a stamp with seal type 0 and the current
        // time.
        return addAtText(text, (int) pageNuber, offX, offY, position, width, height, img_array, 0,
                null, null, System.currentTimeMillis() / 1000) != 0;
    }

    /**
     * A seal placed as addSealFormOcationModeAnnotation does, looking from the first page; its
     * annotID, or 0 when the text is nowhere in the document.
     */
    public synchronized int addsearchTextAndAddOneSeal(String text, String inkAnnotName, int width,
            int height, byte[] img_array, byte[] pfxByte, String pfxPassword, int sealType,
            long time, int position) {
        // Searching from page 1 means the first occurrence in page order is used.
        return addAtText(text, 1, 0, 0, position, width, height, img_array, sealType, pfxByte,
                pfxPassword, time);
    }

    private int addAtText(String text, int fromPage, int offX, int offY, int position, int width,
            int height, byte[] img_array, int sealType, byte[] pfxByte, String pfxPassword,
            long time) {
        // at holds the page, then left, top, right and bottom in page points from the top left.
        float[] at = find(text, fromPage);
        if (at == null) {
            return 0;
        }
        // The seal size is needed here to move the centre off the text by half the seal's width or
        // height.
        float[] size = size(image(img_array), width, height);
        float cx = (at[1] + at[3]) / 2;
        float cy = (at[2] + at[4]) / 2;
        // Example: text spanning x 100..160 and y 200..212, with a 60 x 40 seal. Position 1 puts
        // the centre at x 160 + 30 = 190, y 206, so the seal's left edge meets the text's right
        // edge.
        if (position == 1) {
            cx = at[3] + size[0] / 2;
        } else if (position == 2) {
            cy = at[4] + size[1] / 2;
        } else if (position == 3) {
            cx = at[1] - size[0] / 2;
        } else if (position == 4) {
            cy = at[2] - size[1] / 2;
        }
        // The offsets are added after the position choice, in points, with y growing downwards.
        return add((int) at[0], cx + offX, cy + offY, width, height, img_array, sealType, pfxByte,
                pfxPassword, time);
    }

    /**
     * Page, left, top, right and bottom of the first place the text stands, looking from fromPage
     * to the end and then from the first page; null when it stands nowhere.
     */
    private float[] find(String text, int fromPage) {
        // Null or empty text never matches, so callers get 0.
        if (text == null || text.length() == 0) {
            return null;
        }
        int count = getPageCount();
        // A start page outside 1..count falls back to page 1.
        int start = fromPage >= 1 && fromPage <= count ? fromPage : 1;
        try {
            for (int i = 0; i < count; i++) {
                // The search wraps around: with 5 pages and fromPage 4, pages are searched in the
                // order 4, 5, 1, 2, 3.
                int page = (start - 1 + i) % count + 1;
                final List<TextPosition> glyphs = new ArrayList<TextPosition>();
                // The stripper only collects each glyph with its position; the text that getText
                // returns is discarded.
                PDFTextStripper stripper = new PDFTextStripper() {
                    @Override
                    protected void processTextPosition(TextPosition text) {
                        glyphs.add(text);
                    }
                };
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                stripper.getText(document);
                // chars and owners run in parallel: owners[k] is the glyph that produced chars[k],
                // so a glyph whose Unicode has several characters appears once for each of them.
                StringBuilder chars = new StringBuilder();
                List<TextPosition> owners = new ArrayList<TextPosition>();
                for (TextPosition glyph : glyphs) {
                    String unicode = glyph.getUnicode();
                    for (int c = 0; unicode != null && c < unicode.length(); c++) {
                        chars.append(unicode.charAt(c));
                        owners.add(glyph);
                    }
                }
                // The match is exact and case-sensitive over the joined glyph text.
                int index = chars.indexOf(text);
                if (index >= 0) {
                    // The edges start at the extreme values so the first glyph sets all four.
                    float[] at = { page, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE,
                            -Float.MAX_VALUE };
                    for (TextPosition glyph : owners.subList(index, index + text.length())) {
                        at[1] = Math.min(at[1], glyph.getXDirAdj());
                        // YDirAdj is measured from the top of the page at the glyph's base, so the
                        // glyph's top is that value minus its height.
                        at[2] = Math.min(at[2], glyph.getYDirAdj() - glyph.getHeightDir());
                        at[3] = Math.max(at[3], glyph.getXDirAdj() + glyph.getWidthDirAdj());
                        at[4] = Math.max(at[4], glyph.getYDirAdj());
                    }
                    return at;
                }
            }
        } catch (IOException e) {
            // An extraction error becomes a runtime exception, not a "not found" result.
            throw new MuPdfCoreRuntimeException(e.getMessage());
        }
        return null;
    }

    /**
     * The seal centred at (cx, cy); its annotID.
     */
    private int add(int page, float cx, float cy, int width, int height, byte[] img_array,
            int sealType, byte[] pfxByte, String pfxPassword, long time) {
        PDPage pdPage = page(page);
        PDImageXObject image = image(img_array);
        float[] size = size(image, width, height);
        PDRectangle box = pdPage.getCropBox();
        // Turns the top-left centre into a PDF rectangle: x adds the crop box's left edge, and y
        // is measured down from its top. With crop box 0,0..595,842, centre (200, 300) and a 100 x
        // 50 seal, the lower-left corner is (150, 517).
        PDRectangle rect = new PDRectangle(box.getLowerLeftX() + cx - size[0] / 2,
                box.getUpperRightY() - cy - size[1] / 2, size[0], size[1]);
        // Taken before the save: one above the highest id still present on any page.
        int id = nextId();
        Calendar date = Calendar.getInstance();
        // time is in seconds and the Calendar takes milliseconds.
        date.setTimeInMillis(time * 1000);
        try {
            if (pfxByte == null) {
                PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
                stamp.setRectangle(rect);
                stamp.setAppearance(appearance(image, size));
                stamp.setPrinted(true);
                stamp.setAnnotationName(NAME + id);
                // The M entry keeps the given time; findCurPageAnnotation reports it for stamps.
                stamp.getCOSObject().setDate(COSName.M, date);
                stamp.getCOSObject().setInt(SEAL_TYPE, sealType);
                // The list is set back on the page so the page's Annots holds the new stamp.
                List<PDAnnotation> annotations = pdPage.getAnnotations();
                annotations.add(stamp);
                pdPage.setAnnotations(annotations);
                // An incremental save writes only objects flagged as changed, so the catalog and
                // page chain are flagged before commit.
                changed(pdPage, false);
                commit();
            } else {
                sign(page, rect, appearance(image, size), sealType, id, date, pfxByte, pfxPassword);
            }
        } catch (IOException e) {
            // On failure the last committed bytes are loaded again, which drops the partly built
            // annotation from document.
            load(data);
            throw new MuPdfCoreRuntimeException(e.getMessage());
        }
        // The same value serves stamps and signatures; sign puts NAME + id on its widget.
        return id;
    }

    private void sign(int page, PDRectangle rect, PDAppearanceDictionary appearance, int sealType,
            int id, Calendar date, byte[] pfxByte, String pfxPassword) throws IOException {
        PFXControl pfx = new PFXControl();
        // Key and certificate are read from the same PKCS#12 with the same password; null for
        // either means it couldn't be opened.
        final PrivateKey key = pfx.getPrivateKey(pfxByte, null, pfxPassword);
        final Certificate cert = pfx.getCertificate(pfxByte, null, pfxPassword);
        if (key == null || cert == null) {
            throw new MuPdfCoreStatusException("证书无法打开，请检查证书密码");
        }
        PDSignature signature = new PDSignature();
        signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        // Detached: the CMS carries no copy of the signed bytes, only the signature over the byte
        // range.
        signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
        signature.setSignDate(date);
        SignatureOptions options = new SignatureOptions();
        // SignatureOptions counts pages from 0.
        options.setPage(page - 1);
        // This only registers the callback; PDFBox calls it during saveIncremental in commit and
        // passes the bytes of the signature's byte range.
        document.addSignature(signature, new SignatureInterface() {
            @Override
            public byte[] sign(InputStream content) throws IOException {
                try {
                    // The algorithm name comes from the key: RSA gives SHA256withRSA, and EC gives
                    // SHA256withECDSA.
                    String algorithm = key.getAlgorithm();
                    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                            new JcaDigestCalculatorProviderBuilder().build()).build(
                            new JcaContentSignerBuilder("SHA256with"
                                    + ("EC".equals(algorithm) ? "ECDSA" : algorithm)).build(key),
                            (X509Certificate) cert));
                    generator.addCertificate(new JcaX509CertificateHolder((X509Certificate) cert));
                    // false keeps the content out of the CMS, as the detached subfilter requires.
                    return generator.generate(
                            new CMSProcessableByteArray(IOUtils.toByteArray(content)), false)
                            .getEncoded();
                } catch (Exception e) {
                    // Wrapped as an IOException because the callback may only throw that; it
                    // travels out through commit to add's catch, which loads the last bytes again.
                    throw new IOException(e.getMessage(), e);
                }
            }
        }, options);
        // addSignature makes an invisible widget for the signature and leaves it off the page: give
        // it the seal's place and image and put it on the page
        for (PDField field : document.getDocumentCatalog().getAcroForm().getFields()) {
            // The field that belongs to this signature is the one whose V entry is this
            // signature's dictionary.
            if (field.getCOSObject().getDictionaryObject(COSName.V) == signature.getCOSObject()) {
                // The field's first widget is the one placed and given the seal image.
                PDAnnotationWidget widget = field.getWidgets().get(0);
                widget.setRectangle(rect);
                widget.setAppearance(appearance);
                widget.setAnnotationName(NAME + id);
                widget.getCOSObject().setInt(SEAL_TYPE, sealType);
                PDPage pdPage = page(page);
                List<PDAnnotation> annotations = pdPage.getAnnotations();
                annotations.add(widget);
                pdPage.setAnnotations(annotations);
                // true also flags the AcroForm and its Fields array, which addSignature changed.
                changed(pdPage, true);
            }
        }
        // The save here runs the signing callback, so options must stay open until after it.
        commit();
        options.close();
    }

    private PDImageXObject image(byte[] img_array) {
        // A missing or empty image is a status error, raised before anything is changed.
        if (img_array == null || img_array.length == 0) {
            throw new MuPdfCoreStatusException("没有可加盖的图像");
        }
        try {
            return PDImageXObject.createFromByteArray(document, img_array, "seal");
        } catch (Exception e) {
            // Every decode failure, of any type, becomes the same status error.
            throw new MuPdfCoreStatusException("图像无法读取");
        }
    }

    private static float[] size(PDImageXObject image, int width, int height) {
        // Both values must be positive to be used as given. Otherwise the image keeps its aspect
        // ratio, with its longer side at SEAL_SIZE; a 400 x 200 image gives scale 0.25, so 100 x
        // 50 points.
        if (width > 0 && height > 0) {
            return new float[] { width, height };
        }
        float scale = SEAL_SIZE / Math.max(image.getWidth(), image.getHeight());
        return new float[] { image.getWidth() * scale, image.getHeight() * scale };
    }

    private PDAppearanceDictionary appearance(PDImageXObject image, float[] size)
            throws IOException {
        PDAppearanceStream stream = new PDAppearanceStream(document);
        // The BBox has the rectangle's size, so the image fills the annotation.
        stream.setBBox(new PDRectangle(size[0], size[1]));
        // Empty resources that will hold the image drawImage registers.
        stream.setResources(new PDResources());
        PDPageContentStream content = new PDPageContentStream(document, stream);
        content.drawImage(image, 0, 0, size[0], size[1]);
        // Closing writes the drawing into the appearance stream; this must happen before the
        // stream is used.
        content.close();
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        return appearance;
    }

    /**
     * Marks what an incremental update must write: the catalog, the page with its tree, and the
     * form when a field changed.
     */
    private void changed(PDPage page, boolean form) {
        COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        catalog.setNeedToBeUpdated(true);
        // Walks from the page up through Parent to the root of the page tree and flags each node.
        for (COSDictionary node = page.getCOSObject(); node != null; node = node
                .getCOSDictionary(COSName.PARENT)) {
            node.setNeedToBeUpdated(true);
        }
        COSDictionary acroForm = catalog.getCOSDictionary(COSName.ACRO_FORM);
        // Form objects are flagged only for signatures; stamps pass false.
        if (form && acroForm != null) {
            acroForm.setNeedToBeUpdated(true);
            COSArray fields = acroForm.getCOSArray(COSName.FIELDS);
            if (fields != null) {
                fields.setNeedToBeUpdated(true);
            }
        }
    }

    private void commit() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The saved bytes become data, and document is parsed again from them, so later handles
        // and byte ranges refer to the new file.
        document.saveIncremental(out);
        load(out.toByteArray());
    }

    private PDPage page(int page) {
        // Pages count from 1; any page outside 1..page count is a status error.
        if (page < 1 || page > document.getNumberOfPages()) {
            throw new MuPdfCoreStatusException("没有第" + page + "页");
        }
        return document.getPage(page - 1);
    }

    private COSArray annotations(int page) {
        COSArray annots = page(page).getCOSObject().getCOSArray(COSName.ANNOTS);
        // A page without Annots reads as an empty array.
        return annots == null ? new COSArray() : annots;
    }

    private static long handle(COSArray annots, int index) {
        COSBase item = annots.get(index);
        // An indirect annotation's handle is its object number. A direct annotation gets a
        // negative handle from its index, so index 0 gives -1 and the two kinds never share a
        // handle.
        return item instanceof COSObject ? ((COSObject) item).getObjectNumber() : -(index + 1);
    }

    private COSDictionary annotation(int page, long docHanld) {
        COSArray annots = annotations(page);
        for (int i = 0; i < annots.size(); i++) {
            // Both the handle and the dictionary type must match; an entry with a matching handle
            // that resolves to anything else is skipped.
            if (handle(annots, i) == docHanld && annots.getObject(i) instanceof COSDictionary) {
                return (COSDictionary) annots.getObject(i);
            }
        }
        // An unknown handle is a status error, not a null return.
        throw new MuPdfCoreStatusException("第" + page + "页没有该签章");
    }

    /**
     * The signature field of a widget, or null when the annotation is no signature.
     */
    private static COSDictionary field(COSDictionary annot) {
        // A merged field and widget carries FT itself; a widget under a separate field finds FT on
        // its Parent.
        COSDictionary field = annot.containsKey(COSName.FT) ? annot
                : annot.getCOSDictionary(COSName.PARENT);
        // Only signature fields with a value count; an unsigned signature field gives null, the
        // same as a stamp.
        return field != null && COSName.SIG.equals(field.getCOSName(COSName.FT))
                && field.getCOSDictionary(COSName.V) != null ? field : null;
    }

    private static X509CertificateHolder signer(CMSSignedData cms) {
        // Only the first signer is examined; its certificate is picked from those embedded in the
        // CMS by its signer id.
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        Collection<?> certs = cms.getCertificates().getMatches(signer.getSID());
        // Null when the CMS doesn't embed the signer's certificate.
        return certs.isEmpty() ? null : (X509CertificateHolder) certs.iterator().next();
    }

    /**
     * The PKCS#7 of a signature over the bytes of its byte range; the zeros that pad it are left.
     */
    private CMSSignedData cms(PDSignature signature) throws Exception {
        // readObject stops after the first complete DER object, so the trailing padding doesn't
        // affect parsing.
        ASN1Primitive pkcs7 = new ASN1InputStream(signature.getContents(data)).readObject();
        // getSignedContent cuts the byte-range parts out of data, so data must be the bytes this
        // document came from.
        return new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(data)),
                ContentInfo.getInstance(pkcs7));
    }

    private int nextId() {
        int max = 0;
        // Every page is scanned for each new seal. annotID gives the handle for annotations not
        // made here, so such an annotation with object number 40 pushes the next id to at least
        // 41.
        for (int page = 1; page <= getPageCount(); page++) {
            COSArray annots = annotations(page);
            for (int i = 0; i < annots.size(); i++) {
                max = Math.max(max, annotID(page, handle(annots, i)));
            }
        }
        return max + 1;
    }

    public synchronized ArrayList<Long> findCurPageAllAnnotation(int page) {
        ArrayList<Long> handles = new ArrayList<Long>();
        COSArray annots = annotations(page);
        for (int i = 0; i < annots.size(); i++) {
            // Handles come in Annots order.
            handles.add(handle(annots, i));
        }
        return handles;
    }

    /**
     * The annotation's rectangle in page points from the top left.
     */
    public synchronized Rect imageRect(int page, long docHanld) {
        PDRectangle box = page(page).getCropBox();
        COSArray array = annotation(page, docHanld).getCOSArray(COSName.RECT);
        // A missing Rect reads as an empty rectangle at the origin.
        PDRectangle rect = array == null ? new PDRectangle() : new PDRectangle(array);
        // Flips to top-left coordinates: with crop box 0,0..595,842 and Rect 150,517..250,567, the
        // result is left 150, top 275, right 250, bottom 325.
        return new Rect(Math.round(rect.getLowerLeftX() - box.getLowerLeftX()),
                Math.round(box.getUpperRightY() - rect.getUpperRightY()),
                Math.round(rect.getUpperRightX() - box.getLowerLeftX()),
                Math.round(box.getUpperRightY() - rect.getLowerLeftY()));
    }

    /**
     * The seal type the annotation was made with, -1 for one not made here.
     */
    public synchronized int isCurAnnotationForSign(int page, long docHanld) {
        return annotation(page, docHanld).getInt(SEAL_TYPE, -1);
    }

    /**
     * The number in the seal's name; the handle for an annotation not made here.
     */
    public synchronized int annotID(int page, long docHanld) {
        String name = annotation(page, docHanld).getString(COSName.NM);
        if (name != null && name.startsWith(NAME)) {
            try {
                // Signature12 gives 12; a name with no suffix or a non-numeric one falls through
                // to the handle.
                return Integer.parseInt(name.substring(NAME.length()));
            } catch (NumberFormatException ignored) {
            }
        }
        // The long handle is cast to int, so negative handles of direct annotations stay negative.
        return (int) docHanld;
    }

    /**
     * The object number of a signature's value, shared by all its widgets; the handle for a stamp.
     */
    public synchronized int getannotVObjID(int page, long docHanld) {
        COSDictionary field = field(annotation(page, docHanld));
        COSBase value = field == null ? null : field.getItem(COSName.V);
        // All widgets of one signature share V, so they give the same number; a signature whose V
        // is direct, and every stamp, gives the handle instead.
        return (int) (value instanceof COSObject ? ((COSObject) value).getObjectNumber() : docHanld);
    }

    /**
     * True when the annotation is a signature whose PKCS#7 matches the bytes of its byte range.
     */
    public synchronized boolean verifUserAnnotationSign(int page, long docHanld) {
        COSDictionary field = field(annotation(page, docHanld));
        if (field == null) {
            return false;
        }
        try {
            // cms reads the signature from data, so this checks the bytes as last committed.
            CMSSignedData cms = cms(new PDSignature(field.getCOSDictionary(COSName.V)));
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            // Checks the CMS signature against the signer certificate and the byte-range content;
            // any exception, including a missing certificate, gives false.
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer(cms)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Signer, issuer, time, reason and place of a signature (only time for a stamp), its rectangle
     * and its seal type.
     */
    public synchronized SignInfo findCurPageAnnotation(int page, long docHanld) {
        COSDictionary annot = annotation(page, docHanld);
        SignInfo info = new SignInfo();
        info.setRect(imageRect(page, docHanld));
        // -1 when the annotation has no SealType.
        info.setFlag(annot.getInt(SEAL_TYPE, -1));
        COSDictionary field = field(annot);
        if (field == null) {
            // Stamps report only their M date; a missing M gives a null date.
            info.setSignDate(format(annot.getDate(COSName.M)));
            return info;
        }
        PDSignature signature = new PDSignature(field.getCOSDictionary(COSName.V));
        // Signatures report their own sign date, not the annotation's M.
        info.setSignDate(format(signature.getSignDate()));
        info.setSignReason(signature.getReason());
        info.setContactInfo(signature.getContactInfo());
        info.setLocation(signature.getLocation());
        try {
            // If the CMS can't be parsed or the certificate found, subject and issuer stay unset
            // and the rest is still returned.
            X509CertificateHolder cert = signer(cms(signature));
            // X500Principal.getName gives the RFC 2253 string form of the name.
            info.setCert_subject(new X500Principal(cert.getSubject().getEncoded()).getName());
            info.setCert_issuer(new X500Principal(cert.getIssuer().getEncoded()).getName());
        } catch (Exception ignored) {
        }
        return info;
    }

    private static String format(Calendar date) {
        // A null date gives null.
        return date == null ? null : format(date.getTime());
    }

    private static String format(Date date) {
        return new SimpleDateFormat(TIME_FORMAT).format(date);
    }

    /**
     * Removes a stamp, or a signature when the PKCS#12 is its signer's: 1 when removed, 0 when the
     * certificate is not the signer's.
     */
    public synchronized int delectInkAnnotation(int page, long docHanld, byte[] pfxCertData,
            String certPassword) {
        COSDictionary annot = annotation(page, docHanld);
        COSDictionary field = field(annot);
        PDPage pdPage = page(page);
        try {
            if (field != null) {
                // Without certificate data, mine is null and a signature is never removed.
                Certificate mine = pfxCertData == null ? null
                        : new PFXControl().getCertificate(pfxCertData, null, certPassword);
                X509CertificateHolder signer = signer(
                        cms(new PDSignature(field.getCOSDictionary(COSName.V))));
                // Certificates are compared by their full DER encoding, so the PKCS#12 must hold
                // the very certificate that signed, not merely one with the same key or subject.
                if (mine == null || signer == null
                        || !Arrays.equals(mine.getEncoded(), signer.getEncoded())) {
                    return 0;
                }
                COSDictionary acroForm = document.getDocumentCatalog().getCOSObject()
                        .getCOSDictionary(COSName.ACRO_FORM);
                COSArray fields = acroForm == null ? null : acroForm.getCOSArray(COSName.FIELDS);
                if (fields != null) {
                    fields.removeObject(field);
                }
            }
            COSArray annots = annotations(page);
            annots.removeObject(annot);
            pdPage.getCOSObject().setItem(COSName.ANNOTS, annots);
            // The form objects are flagged only when a signature field was removed.
            changed(pdPage, field != null);
            commit();
            return 1;
        } catch (MuPdfCoreRuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Loading data again drops the removals already made to document before the failure.
            load(data);
            throw new MuPdfCoreRuntimeException(e.getMessage());
        }
    }

    /**
     * JSON: DOCSIGNINFO is the Base64 (UTF-8) of a SEAL document with a SIG element for each
     * signature on the first totalpage pages (id, result "0" when it verifies, type, datetime,
     * validtime, cert_subject, cert_issuer); DOCSTATUS is "0" when every one verifies, else "1".
     */
    public synchronized String batchValiAnnotation(int totalpage) {
        // The root element gathers one SIG per signature; stamps are skipped.
        Element seal = new Element("SEAL");
        boolean allValid = true;
        // A totalpage beyond the page count raises the page status error on the first page that
        // doesn't exist.
        for (int page = 1; page <= totalpage; page++) {
            for (long docHanld : findCurPageAllAnnotation(page)) {
                COSDictionary field = field(annotation(page, docHanld));
                if (field == null) {
                    continue;
                }
                boolean valid = verifUserAnnotationSign(page, docHanld);
                // One failing signature makes DOCSTATUS 1; a document with no signatures keeps 0.
                allValid &= valid;
                SignInfo info = findCurPageAnnotation(page, docHanld);
                Element sig = new Element("SIG");
                sig.setAttribute("id", NAME + annotID(page, docHanld));
                sig.setAttribute("result", valid ? "0" : "1");
                sig.setAttribute("type", String.valueOf(info.getFlag()));
                // String.valueOf writes a null value as the text "null".
                sig.setAttribute("datetime", String.valueOf(info.getSignDate()));
                sig.setAttribute("cert_subject", String.valueOf(info.getCert_subject()));
                sig.setAttribute("cert_issuer", String.valueOf(info.getCert_issuer()));
                try {
                    X509CertificateHolder cert = signer(
                            cms(new PDSignature(field.getCOSDictionary(COSName.V))));
                    // validtime is the notAfter date of the signer's certificate; the attribute is
                    // left out when the CMS or certificate can't be read.
                    sig.setAttribute("validtime", format(cert.getNotAfter()));
                } catch (Exception ignored) {
                }
                seal.addContent(sig);
            }
        }
        try {
            String xml = new XMLOutputter().outputString(new Document(seal));
            JSONObject result = new JSONObject();
            result.put("DOCSIGNINFO",
                    Base64.encodeToString(xml.getBytes("UTF-8"), Base64.NO_WRAP));
            result.put("DOCSTATUS", allValid ? "0" : "1");
            return result.toString();
        } catch (JSONException e) {
            throw new MuPdfCoreRuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new MuPdfCoreRuntimeException(e.getMessage());
        }
    }
}

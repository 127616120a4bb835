package org.melrodex.droids.mupdf.codec.exceptions;

/**
 * A request the PDF engine refuses for the state of the document or of the certificate, such as a
 * page or annotation that is not there or a certificate that does not open.
 */
public class MuPdfCoreStatusException extends RuntimeException {

    private static final long serialVersionUID = 4619367021508537120L;

    public MuPdfCoreStatusException(String message) {
        super(message);
    }
}

package org.melrodex.droids.mupdf.codec.exceptions;

/**
 * A failure inside the PDF engine: a file that can't be read, parsed, written or signed.
 */
public class MuPdfCoreRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -3920519468153317264L;

    public MuPdfCoreRuntimeException(String message) {
        super(message);
    }
}

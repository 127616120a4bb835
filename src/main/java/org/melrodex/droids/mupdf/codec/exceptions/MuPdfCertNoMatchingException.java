/*
 * Unchecked exception that carries only a message; its protected constructor allows creation only
 * in this package or by subclasses.
 */
package org.melrodex.droids.mupdf.codec.exceptions;

public class MuPdfCertNoMatchingException extends RuntimeException {

    private static final long serialVersionUID = 279343734304248121L;

    protected MuPdfCertNoMatchingException(String message) {
        super(message);
    }
}

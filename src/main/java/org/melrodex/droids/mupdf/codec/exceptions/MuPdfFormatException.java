/*
 * Unchecked exception that carries only a message; only this package or subclasses can create it.
 */
package org.melrodex.droids.mupdf.codec.exceptions;

public class MuPdfFormatException extends RuntimeException {

    private static final long serialVersionUID = -870313416272591795L;

    protected MuPdfFormatException(String message) {
        super(message);
    }
}

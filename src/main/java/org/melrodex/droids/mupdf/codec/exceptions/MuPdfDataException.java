/*
 * Unchecked exception that carries only a message; only this package or subclasses can create it.
 */
package org.melrodex.droids.mupdf.codec.exceptions;

public class MuPdfDataException extends RuntimeException {

    private static final long serialVersionUID = -8386497309738795990L;

    protected MuPdfDataException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception that carries only a message; its protected constructor allows creation only
 * in this package or subclasses.
 */
package org.melrodex.droids.mupdf.codec.exceptions;

public class MuPdfPasswordErrorException extends RuntimeException {

    private static final long serialVersionUID = -2544712272461005930L;

    protected MuPdfPasswordErrorException(String message) {
        super(message);
    }
}

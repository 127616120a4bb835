package org.melrodex.core.models;

import org.melrodex.core.DecodeService;

/**
 * The open document: the engine that holds it, shared by the viewer and its helpers.
 */
public class DocumentModel {

    public final DecodeService decodeService;

    public DocumentModel(DecodeService decodeService) {
        this.decodeService = decodeService;
    }

    public int getPageCount() {
        return decodeService.getPageCount();
    }
}

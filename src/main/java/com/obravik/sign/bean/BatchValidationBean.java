/*
 * Serializable holder for the DOCSIGNINFO and DOCSTATUS strings, each with a plain getter and
 * setter; both are null until set.
 */
package com.obravik.sign.bean;

import java.io.Serializable;

public class BatchValidationBean implements Serializable {
    private String DOCSIGNINFO;
    private String DOCSTATUS;

    public String getDOCSIGNINFO() {
        return DOCSIGNINFO;
    }

    public void setDOCSIGNINFO(String dOCSIGNINFO) {
        DOCSIGNINFO = dOCSIGNINFO;
    }

    public String getDOCSTATUS() {
        return DOCSTATUS;
    }

    public void setDOCSTATUS(String dOCSTATUS) {
        DOCSTATUS = dOCSTATUS;
    }
}

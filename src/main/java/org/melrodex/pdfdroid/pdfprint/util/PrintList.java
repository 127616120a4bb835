/*
 * Pairs a list of Println entries with an error string; the setters store the references as given,
 * and both fields stay null until they are set.
 */
package org.melrodex.pdfdroid.pdfprint.util;

import java.util.ArrayList;

/*
* 报文list
*
* */
public class PrintList {
    private ArrayList<Println> printlnlist;
    private String Error;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public ArrayList<Println> getPrintlnlist() {
        return printlnlist;
    }

    public void setPrintlnlist(ArrayList<Println> printlnlist) {
        this.printlnlist = printlnlist;
    }
}

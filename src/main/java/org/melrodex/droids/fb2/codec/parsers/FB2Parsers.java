/*
 * Maps three parser choices to display strings taken from string resources; each constant reads
 * its string once, when the enum is first loaded, through BaseDroidApp.context.
 */
package org.melrodex.droids.fb2.codec.parsers;

import com.obravik.sign.R;

import org.emdev.BaseDroidApp;
import org.emdev.utils.enums.ResourceConstant;

public enum FB2Parsers implements ResourceConstant {

    Standard(R.string.pref_fb2_xmlparser_standard),

    VTDEx(R.string.pref_fb2_xmlparser_vtd_ex),

    Duckbill(R.string.pref_fb2_xmlparser_duckbill),

    ;

    private final String resValue;

    private FB2Parsers(final int resId) {
        // BaseDroidApp.context must already be set when the enum first loads, or this call throws.
        this.resValue = BaseDroidApp.context.getString(resId);
    }

    @Override
    public String getResValue() {
        return resValue;
    }

}

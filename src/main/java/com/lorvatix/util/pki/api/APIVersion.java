/*
 * Builds a version string from the fixed CertKit API label, a CRLF line break, then the base PKI
 * library's version.
 */
package com.lorvatix.util.pki.api;

import com.lorvatix.util.pki.Version;

public class APIVersion {

    public static String getVersion() {
        String apiVersion = "CertKit-2.0.0.16";
        String pkiBaseVersion = Version.getVersion();
        return apiVersion + "\r\n" + pkiBaseVersion;
    }
}

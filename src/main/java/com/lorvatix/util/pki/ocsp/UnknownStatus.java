package com.lorvatix.util.pki.ocsp;

/**
 * <p>
 * 功能描述：<br>
 * 证书状态查询中,证书状态未知
 * </p>
 */
public class UnknownStatus implements CertificateStatus {
    /**
     * Holds no data; the type alone marks an unknown status.
     */
    public UnknownStatus() {
    }

}

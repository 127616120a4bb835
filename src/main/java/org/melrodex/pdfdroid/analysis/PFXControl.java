package org.melrodex.pdfdroid.analysis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Reads and writes PKCS#12 (PFX) certificates. A PFX that is missing, damaged or opened with the
 * wrong password gives null. With no alias the first entry that holds a key is used.
 */
public class PFXControl {

	private static KeyStore open(byte[] pfxData, String certPassword)
			throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(pfxData),
				certPassword == null ? null : certPassword.toCharArray());
		return store;
	}

	private static String keyAlias(KeyStore store, String alias) throws GeneralSecurityException {
		if (alias != null) {
			return alias;
		}
		Enumeration<String> aliases = store.aliases();
		while (aliases.hasMoreElements()) {
			String name = aliases.nextElement();
			if (store.isKeyEntry(name)) {
				return name;
			}
		}
		return null;
	}

	public Certificate getCertificate(byte[] pfxData, String alias, String certPassword) {
		try {
			KeyStore store = open(pfxData, certPassword);
			String name = keyAlias(store, alias);
			return name == null ? null : store.getCertificate(name);
		} catch (Exception e) {
			return null;
		}
	}

	public PrivateKey getPrivateKey(byte[] pfxData, String alias, String certPassword) {
		try {
			KeyStore store = open(pfxData, certPassword);
			String name = keyAlias(store, alias);
			Key key = name == null ? null
					: store.getKey(name, certPassword == null ? null : certPassword.toCharArray());
			return key instanceof PrivateKey ? (PrivateKey) key : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A new PFX holding the key and its certificate under the password.
	 */
	public static byte[] createPfx(String certPassword, X509Certificate cert, PrivateKey privateKey)
			throws GeneralSecurityException, IOException {
		char[] password = certPassword.toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, password);
		store.setKeyEntry("1", privateKey, password, new Certificate[] { cert });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, password);
		return out.toByteArray();
	}

	/**
	 * The serial number, in hex, of the DER certificate; null when there is none to read.
	 */
	public String getCertId(byte[] certDate) {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certDate));
			return cert.getSerialNumber().toString(16);
		} catch (Exception e) {
			return null;
		}
	}
}

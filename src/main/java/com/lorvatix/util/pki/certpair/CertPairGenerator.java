/*
 * Assembles a certificate pair from a forward and a reverse certificate, given as X509Cert
 * objects, streams or byte arrays, and encodes it as DER or as Base64 of that DER. The
 * constructors only capture each certificate's structure. Each generate call builds a fresh
 * CertificatePair from those two fields, so either call can be repeated.
 */
package com.lorvatix.util.pki.certpair;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.x509.CertificatePair;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.InputStream;

public class CertPairGenerator {
	
	/** 正向证书 */
	private X509CertificateStructure forward = null;
	/** 反向证书 */	
	private X509CertificateStructure reverse = null;
	
	/*
	 *  构造方法
	 */
	public CertPairGenerator(X509Cert forward, X509Cert reverse ){
		// A null argument leaves that side of the pair null instead of failing.
		if(forward != null)
		{
			this.forward = forward.getCertStructure();
		}
		if(reverse != null)
		{
			this.reverse = reverse.getCertStructure();
		}
	}
	
	/*
	 *  构造方法
	 */
	public CertPairGenerator(InputStream forward, InputStream reverse ) 
		throws PKIException {
		if(forward != null)
		{
			X509Cert caCert = new X509Cert( forward );
			this.forward = caCert.getCertStructure();
		}
		if(reverse != null)
		{
			X509Cert caCert = new X509Cert( reverse );
			this.reverse = caCert.getCertStructure();
		}
	}

	/*
	 *  构造方法
	 */
	
	public CertPairGenerator(byte[] forward, byte[] reverse ) 
		throws PKIException {
		// Unlike the other constructors, this one treats an empty array the same as null.
		if(forward != null&& forward.length>0)
		{
			X509Cert caCert = new X509Cert( forward );
			this.forward = caCert.getCertStructure();
		}
		if(reverse != null&& reverse.length>0)
		{
			X509Cert caCert = new X509Cert( reverse );
			this.reverse = caCert.getCertStructure();
		}
	}

	/*
	 *  生成证书对,生成的格式为用ASN.1编码
	 */
	public byte[] generateCertPair() throws PKIException {	
		byte[] data = null;
		CertificatePair certPair = new CertificatePair( forward, reverse );
		try {
			// Only a PKIException from DER writing is rewrapped as 850700; runtime failures
			// propagate unchanged.
			data = Parser.writeDERObj2Bytes( certPair.getDERObject() );		
		}
		catch( PKIException ex ) {
			throw new PKIException( "850700", "证书对转换byte[]失败", ex );
		}
		return data;	
	}	
	
	/*
	 *  生成证书对,生成的格式为BASE64编码
	 */
	public byte[] generateCertPair_BASE64() throws PKIException {	
		byte[] data = null;
		byte[] bs = null;
		CertificatePair certPair = new CertificatePair( forward, reverse );
		try {
			bs = Parser.writeDERObj2Bytes( certPair.getDERObject() );
		}
		catch( PKIException ex ) {
			throw new PKIException( "850700", "证书对转换byte[]失败", ex );
		}
		// Base64 of the same DER bytes that generateCertPair returns.
		data = Base64.encode(bs);
		return data;
	}	

}

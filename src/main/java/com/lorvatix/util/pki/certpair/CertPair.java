/*
 * Builds a certificate pair, meaning a forward and a reverse certificate, from encoded input given
 * either as raw DER or as Base64 text. Both constructors pass the input through parseData, read
 * one ASN.1 sequence from the result and wrap it in the CertificatePair that the getters read
 * from. Any failure during construction surfaces as PKIException code 850701.
 */
package com.lorvatix.util.pki.certpair;

import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1InputStream;
import com.lorvatix.util.pki.asn1.ASN1Sequence;
import com.lorvatix.util.pki.asn1.x509.CertificatePair;
import com.lorvatix.util.pki.asn1.x509.X509CertificateStructure;
import com.lorvatix.util.pki.bc.util.io.Streams;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CertPair {
	
	/** 证书对容器 */
	private CertificatePair certPair = null;
	
	/*
	 *  构造方法
	 */
	public CertPair(InputStream certPairIS ) throws PKIException {
		try {
			// The stream is read to its end, whatever available() reports.
			byte[] bCertPair = Streams.readAll( certPairIS );
			
			// Closes the caller's stream once its bytes are in memory, so the stream cannot be
			// read again after construction.
			certPairIS.close();
			
			bCertPair = parseData( bCertPair );
			
			ByteArrayInputStream bis = new ByteArrayInputStream( bCertPair );
			ASN1InputStream dis = new ASN1InputStream( bis );
			// Only the first ASN.1 object is read, and a top-level value that is not a sequence
			// fails this cast and is reported as 850701.
			ASN1Sequence seq = (ASN1Sequence)dis.readObject();
			certPair = new CertificatePair( seq );

		}
		catch( Exception ex ) {
			throw new PKIException( "850701", "初始化证书对失败", ex );		
		}
		catch( Throwable e ) {
			// Errors and other non-Exception throwables are converted too, but without the cause
			// attached.
			throw new PKIException( "850701", "初始化证书对失败" );
		}
	}

	/*
	 *  构造方法
	 */
	public CertPair( byte[] certPairData ) throws PKIException {
		try {
			byte[] bCertPair = parseData( certPairData );

			ByteArrayInputStream bis = new ByteArrayInputStream( bCertPair );
			ASN1InputStream dis = new ASN1InputStream( bis );
			ASN1Sequence seq = (ASN1Sequence)dis.readObject();
			certPair = new CertificatePair( seq );			
		}
		catch( Exception ex ) {
			throw new PKIException( "850701", "初始化证书对失败", ex );		
		}
		catch( Throwable e ) {
			throw new PKIException( "850701", "初始化证书对失败" );
		}
	}

	/*
	 *  取正向证书
	 */
	public X509Cert getForward() {
		X509CertificateStructure certStructure = certPair.getForward();
		// Null when the pair has no forward component; otherwise a new X509Cert is built on every
		// call.
		return ( certStructure != null ) ? new X509Cert( certStructure ) : null;		
	}

	/*
	 *  取反向证书
	 */
	public X509Cert getReverse() {
		X509CertificateStructure certStructure = certPair.getReverse();
		return ( certStructure != null ) ? new X509Cert( certStructure ) : null;		
	}

	private byte[] parseData(byte[] certPairData) throws PKIException
	{
		try{
			// Input detected as Base64 is first normalised by Parser.convertBase64 and then
			// decoded; anything else passes through unchanged and is treated as DER.
			return (Parser.isBase64Encode( certPairData )) 
				? Base64.decode( Parser.convertBase64( certPairData ) ) : certPairData;	
		}
		catch( Exception ex ) {
			throw new PKIException( "850701", "初始化证书对失败", ex );		
		}
		catch( Throwable e ) {
			throw new PKIException( "850701", "初始化证书对失败" );
		}
	}
}

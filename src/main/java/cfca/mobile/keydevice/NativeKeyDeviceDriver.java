/*
 * Loads a named native library when an instance is constructed and exposes the device operations
 * as native methods, each returning a JniResult. Calls only link after the library is loaded, so
 * an instance must exist before any method is used.
 */
package cfca.mobile.keydevice;

import android.content.Context;

import java.io.Serializable;

public class NativeKeyDeviceDriver implements Serializable{
	
	public NativeKeyDeviceDriver(String strSoName){
		// The platform adds the file prefix and suffix to the bare name; a library it cannot find
		// throws UnsatisfiedLinkError here.
		System.loadLibrary(strSoName);
	}
	
	
	public native JniResult isConnected();
	
	public native JniResult getVImage();
	
	public native JniResult getPasswordCanRetries(byte[] cert);
	
	public native JniResult getX509Certificates(Context context);
	
	public native JniResult	importX509Certificate(byte[] certBytes,	Context context);
	
	public native JniResult signMessage(byte[] cert, String pwd,
			Context context, byte[] data,
		    String hashAlgorithm,int signatureType,String content);
	
	public native JniResult createRSAKey(String pwd,Context context, int keyLength);
	
	public native JniResult deleteCertificate(byte[] cert, Context context);
	
	public native JniResult changePassword(byte[] cert,String oldPassword,String newPassword,Context context);
	
	public native JniResult getDeviceSerialNumber(Context context);
	
	public native JniResult decryptEnvelopeData(byte[] b_cert, String pinCode, Context context, byte[] envelopeData);
	    
}

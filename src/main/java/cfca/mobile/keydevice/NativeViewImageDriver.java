/*
 * Loads the named native library on construction and exposes two native image calls, each
 * returning a JniResult.
 */
package cfca.mobile.keydevice;

import java.io.Serializable;

public class NativeViewImageDriver implements Serializable{

	private static final long serialVersionUID = -6582710430750774244L;

	public NativeViewImageDriver(String strSoName){
		System.loadLibrary(strSoName);
	}
	
	public  native JniResult getVImage();
	
	public  native JniResult verifyVImage(String strImageValue);
	
}

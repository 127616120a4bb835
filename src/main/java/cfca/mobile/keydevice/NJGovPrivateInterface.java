package cfca.mobile.keydevice;

import android.content.Context;

import cfca.mobile.exception.CodeException;
import cfca.mobile.scap.CFCACertificate;

/**
 * Extra driver capability. CFCAKeyDeviceImpl casts its driver to this type to delete a
 * certificate.
 */
public interface NJGovPrivateInterface {
	/**
	 * 该方法用来删除加密设备内的证书；
	 * @param context
	 * 			Android系统的上下文环境变量
	 * @param cert
	 * 			CFCACertificate的实例，该证书为已存在的证书
	 * @throws CodeException
	 */
	void deleteCertificate(Context context, CFCACertificate cert)  throws CodeException;
}

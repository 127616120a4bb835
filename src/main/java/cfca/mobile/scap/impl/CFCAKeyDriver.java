package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.exception.CodeException;

import java.io.Serializable;
import java.util.List;

/**
 * Driver layer beneath CFCAKeyDeviceImpl; CfcaScap builds either the Java or the C implementation.
 * Certificates cross this interface as DER bytes.
 */
public interface CFCAKeyDriver extends Serializable {
	
	/**
	 * 该方法返回该证书关联的Pin码可重试次数.
	 * @param b_cert
	 * @return 可重试次数
	 * @throws CodeException
	 */
	public int getPasswordCanRetries(byte[] b_cert) throws CodeException;
	
	/**
	 * 修改该证书关联的Pin码.
	 * @param b_cert 证书
	 * @param oldPassword 旧Pin码
	 * @param newPassword 新Pin码
	 * @param context 上下文环境
	 * @throws CodeException
	 */
	public void changePassword(byte[] b_cert, String oldPassword, String newPassword, Context context) throws CodeException;
	
	/**
	 * @param b_cert 证书
	 * @param pwd Pin码
	 * @param context 上下文环境
	 * @param b_signData 待签名数据
	 * @param hashAlgid 签名算法
	 * @param signType 签名类型
	 * @param extendContent
	 * @return
	 */
	public byte[] signMessage(byte[] b_cert,String pwd, Context context, byte[] b_signData, String hashAlgid, int signType, String extendContent) throws CodeException;
	
	/**
	 * 在设备内生成RSA密钥.
	 * @param pwd
	 * @param context
	 * @param keyLen 密钥长度
	 * @return 公钥
	 * @throws CodeException
	 */
	public byte[] createRSAKey(String pwd, Context context, int keyLen) throws CodeException;
		
	/**
	 * 该函数用来判断设备是否已连接.
	 * @throws CodeException
	 */
	public boolean isConnected() throws CodeException;
	
	/**
	 * The only method here that declares no CodeException.
	 */
	public byte[] getViewImage();
	
	/**
	 * 该方法用于返回一个证书列表，此证书列表是加密设备中已存在证书的一个列表
	 * 
	 * @return
	 * 			证书列表, 每一个列表的元素为一个der编码的证书
	 */
	public List<byte[]> getX509Certificates(Context context)  throws CodeException;
	
	/**
	 * 该方法用于将DER编码的证书写入到加密设备内；
	 * @param certBytes
	 * 			字节数组，此字节数组表示的是一个X.509证书的DER编码
	 * @param context
	 * 			Android系统的上下文环境变量
	 * @throws CodeException
	 */
	public void importX509Certificate(byte[] certBytes, Context context)  throws CodeException;
	
	
	public byte[] decyptEnvelope(byte[] b_envelopeCert, String pwd, Context context, byte[] b_envelopeData) throws CodeException;
	
	public String getDeviceSerialNumber(Context mContext) throws CodeException;
}

package cfca.mobile.keydevice;

import android.content.Context;

import cfca.mobile.exception.CodeException;

import java.io.Serializable;
import java.util.List;

/**
 * Contract for a key-device driver. Every operation reports device failures as CodeException. It
 * extends Serializable, so an implementation's fields must also be serializable wherever a holder
 * of the driver gets serialized.
 */
public interface KeyDeviceDriver extends Serializable {
	
	/**
	 * 该方法负责判断Pin码正确或错误, 如果错误则返回可重试次数.
	 * @param pinCode
	 * @return 可重试次数
	 * @throws CodeException
	 */
	public int getPwdCanRetries(String pinCode) throws CodeException;
	
	/**
	 * 修改该证书关联的Pin码.
	 * @param b_cert 证书
	 * @param oldPinCode 旧Pin码
	 * @param newPinCode 新Pin码
	 * @param context 上下文环境
	 * @throws CodeException
	 */
	public void changePassword(byte[] b_cert, String oldPinCode, String newPinCode,
			Context context) throws CodeException;
	
	
	/**
	 * @param b_cert 证书
	 * @param pinCode Pin码
	 * @param context 上下文环境
	 * @param b_signData 待签名数据
	 * @param hashAlgorithm 签名算法
	 * @return 签名值
	 */
	public byte[] signData(byte[] b_cert, String pinCode, Context context, byte[] b_signData, 
			String hashAlgorithm) throws CodeException;
	
	
	/**
	 * 在设备内生成RSA密钥.
	 * @param pinCode
	 * @param context
	 * @param publicKeyLen 密钥长度
	 * @return 公钥
	 * @throws CodeException
	 */
	public byte[] createRSAKey(String pinCode, Context context, int publicKeyLen) throws CodeException;
		
	/**
	 * 该函数用来判断设备是否已连接.
	 * @throws CodeException
	 */
	public boolean isConnected() throws CodeException;
	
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
	void importX509Certificate(byte[] certBytes, Context context)  throws CodeException;
	
	/**
	 *
	 * @param b_cert 证书
	 * @param context 上下文
	 * @param envelopeData 加密数据
	 * @return
	 */
	byte[] decryptEnvelopeData(byte[] b_cert, String pinCode, Context context, byte[] envelopeData) throws CodeException;
	
	
	/**
	 * 该方法用来获取该设备的唯一标识。
	 * @return
	 */
	String getDeviceSerialNumber(Context mContext) throws CodeException;
}

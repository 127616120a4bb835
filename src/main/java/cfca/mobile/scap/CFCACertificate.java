package cfca.mobile.scap;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.exception.CodeException;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

/**
 * <p>该接口是证书类;</p>
 * <p>该类负责客户端证书的基本属性获取;同时提供证书签名功能</p>
 * <p>该类不能被实例化</p>
 */
public interface CFCACertificate extends Serializable{
	
	/**
	 * 该函数用来返回该证书的合法起始日期.
	 * @return 有效起始日期
	 */
	public Date getNotBefore();
	
	/**
	 * 该函数用来返回该证书的合法结尾日期.
	 * @return 有效结尾日期
	 */
	public Date getNotAfter();
	
	/**
	 * 该函数用来返回该证书的主体名.
	 * @return 主体名
	 */
	public String getSubjectDN();
	
	/**
	 * 该函数用来返回该证书的颁发者名.
	 * @return 颁发者名
	 */
	public String getIssuerDN();
	
	/**
	 * 该函数负责返回证书的序列号
	 * @return 序列号
	 */
	public BigInteger getSerialNumber();
	
	/**
	 * 该函数负责返回base64编码的证书
	 * @return
	 */
	String getCertEncode();
	
	/**
	 * 该函数负责对传入的数据进行数字签名
	 * 
	 * @param pinCode Pin码
	 * @param context 上下文环境
	 * @param b_hashData 待签名的数据
	 * @param hashAlgorithm 签名算法(详细见签名算法类型)
	 * @param signatureType 签名类型(详细见签名类型类型)
	 * @return 返回的是签名后的值
	 * @throws CodeException 异常，详见错误码类
	 */
	public byte[] signMessage(String pinCode, 
							  Context context, 
							  byte[] b_hashData, 
							  CFCAPublicConstant.HashAlgorithm hashAlgorithm, 
							  CFCAPublicConstant.SignatureType signatureType) throws CodeException;
	

}

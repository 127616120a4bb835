package cfca.mobile.scap;

import android.content.Context;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.exception.CodeException;

import java.io.Serializable;
import java.util.List;

/**
 * <p>该接口是加密设备类;</p>
 * <p>该类负责客户端加密设备的各种功能(修改Pin码,导入证书,删除证书,生成P10等功能)</p>
 * <p>CFCAKeyDevice不能被实例化,CFCAKeyDevice实例获取请调用类CfcaScap的getActiveDevices()方法</p>
 */
public interface CFCAKeyDevice extends Serializable {
	
	/**
	 * 该函数用来返回该设备内的所有证书的列表.
	 * 
	 * @return 返回的是证书列表
	 */
	public List<CFCACertificate> getCertificates();
	
	/**
	 * 该方法用来删除加密设备内的证书.
	 * @param context Android系统的上下文环境参数
	 * @param cert 设备内已存在的证书
	 * @throws CodeException
	 */
	public void deleteCertificate(Context context, CFCACertificate cert) throws CodeException;
	
	/**
	 * 将传入的证书入库保存到加密设备.
	 * 
	 * @param cert 证书的base64字符串
	 * @param context 上下文环境context
	 * @throws CodeException
	 */
	public void importX509Certificate(String cert,Context context) throws CodeException;
	
	/**
	 * 产生PKCS10格式的证书请求，RSA算法采用的密钥长度由certType确定。

	 * @param certType 证书类型:RSA_1024, RSA_2048
	 * @param pinCode Pin码
	 * @param context 上下文环境context
	 * @return base64编码的p10
	 * @throws CodeException
	 */
	public String createCertReq(CFCAPublicConstant.CertificateType certType, String pinCode, Context context) throws CodeException;

	/**修改密码
	 * @param oldPinCode 修改Pin码之前的旧Pin码
	 * @param newPinCode 修改Pin码之后的新Pin码
	 * @param context 上下文环境context
	 * @param cert 设备内的证书
	 * @throws CodeException
	 */
	public void changePassword(String oldPinCode,String newPinCode, Context context, CFCACertificate cert) throws CodeException;
}

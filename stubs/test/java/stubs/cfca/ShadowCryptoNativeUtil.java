// Stand-in for the native crypto library behind CryptoNativeUtil, which can't be had. Under
// Robolectric System.loadLibrary does nothing, and this shadow (listed in robolectric.properties)
// answers enveloperMessage with the PKI library: a PKCS#7 envelope (Base64, DES3-CBC) of the plain
// text for the certificate given in the bytes, which opens with that certificate's private key.
package stubs.cfca;

import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.JniResult;

import com.lorvatix.util.cNative.CryptoNativeUtil;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.api.EnvelopUtil;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JCrypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(CryptoNativeUtil.class)
public class ShadowCryptoNativeUtil {

	@Implementation
	protected JniResult enveloperMessage(byte[] bolbContainerBytes, String plainText) {
		if (bolbContainerBytes == null || plainText == null)
			return new JniResult(CodeException.S_INVALID_PARAMETER, "参数无效", null);
		X509Cert cert;
		try {
			cert = new X509Cert(bolbContainerBytes);
		} catch (PKIException e) {
			return new JniResult(CodeException.S_INVALID_CERTIFICATE, "证书格式错误", null);
		}
		try {
			JCrypto.getInstance().initialize(JCrypto.JSOFT_LIB, null);
			EnvelopUtil envelope = new EnvelopUtil();
			envelope.addRecipient(cert);
			byte[] sealed = envelope.envelopeMessage(plainText.getBytes(StandardCharsets.UTF_8), EnvelopUtil.DES3_CBC,
					JCrypto.getInstance().openSession(JCrypto.JSOFT_LIB));
			return new JniResult(0, "", sealed);
		} catch (PKIException e) {
			return new JniResult(CodeException.S_UNKOWN_ERROR, "制作数字信封失败：" + e.getMessage(), null);
		}
	}
}

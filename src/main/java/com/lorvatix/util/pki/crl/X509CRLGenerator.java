/*
 * Builds a DER-encoded version 2 CRL and signs it through a Session. Callers first set the issuer,
 * thisUpdate and signature algorithm, and optionally nextUpdate, revoked entries and extensions.
 * This object forwards most values straight to a V2TBSCertListGenerator, while keeping issuer,
 * thisUpdate and the AlgorithmIdentifier for the checks in generateCRL. generateCRL then runs
 * generateSignature, which attaches the collected extensions, builds and encodes the TBS list and
 * signs it. constructCRL follows, wrapping the TBS list, algorithm and signature into the outer
 * sequence. No field is reset after generation.
 */
package com.lorvatix.util.pki.crl;

import com.lorvatix.util.pki.PKIConstant;
import com.lorvatix.util.pki.PKIException;
import com.lorvatix.util.pki.Parser;
import com.lorvatix.util.pki.asn1.ASN1EncodableVector;
import com.lorvatix.util.pki.asn1.DERBitString;
import com.lorvatix.util.pki.asn1.DERInteger;
import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.DEROctetString;
import com.lorvatix.util.pki.asn1.DERSequence;
import com.lorvatix.util.pki.asn1.x509.AlgorithmIdentifier;
import com.lorvatix.util.pki.asn1.x509.TBSCertList;
import com.lorvatix.util.pki.asn1.x509.Time;
import com.lorvatix.util.pki.asn1.x509.V2TBSCertListGenerator;
import com.lorvatix.util.pki.asn1.x509.X509Extension;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;
import com.lorvatix.util.pki.asn1.x509.X509Name;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.JKeyPair;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.cipher.param.GenKeyAttribute;
import com.lorvatix.util.pki.extension.AuthorityKeyIdentifierExt;
import com.lorvatix.util.pki.extension.CRLNumberExt;
import com.lorvatix.util.pki.extension.Extension;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class X509CRLGenerator {
    /**
     * Revocation reason codes passed to addCRLEntry; the numbering follows the X.509 CRLReason
     * values, in which 7 is unused.
     */
    public final static int UNSPECIFIED = 0;
    public final static int KEY_COMPROMISE = 1;
    public final static int CA_COMPROMISE = 2;
    public final static int AFFILIATION_CHANGED = 3;
    public final static int SUPERSEDED = 4;
    public final static int CESSATION_OF_OPERATION = 5;
    public final static int CERTIFICATE_HOLD = 6;
    public final static int REMOVE_FROM_CRL = 8;
    public final static int PRIVILEGE_WITHDRAWN = 9;
    public final static int AA_COMPROMISE = 10;

    /**
     * Set by setSignatureAlg and used by generateSignature; it is derived from the same name as
     * sigAlg, so the two describe one algorithm.
     */
    private Mechanism mechanism = null;
    private V2TBSCertListGenerator tbsCRLGen = null;
    private AlgorithmIdentifier sigAlg = null;
    /**
     * Created in generateSignature and read by constructCRL, which therefore depends on
     * generateSignature having run first.
     */
    private TBSCertList tbsCRL = null;
    private DERBitString signature = null;
    private String issuerName = null;
    private java.util.Date thisUpdate = null;
    /**
     * Extensions keyed by OID; adding a second extension with the same OID replaces the first,
     * because Hashtable.put overwrites.
     */
    private Hashtable extensionSet = null;

    public X509CRLGenerator() {
        this.tbsCRLGen = new V2TBSCertListGenerator();
        this.extensionSet = new Hashtable();
    }


    /**
     * 吊销证书
     *
     * @param certSerialNumber String
     * @param revokeTime       Date
     */
    public void addRevokeCert(String certSerialNumber, java.util.Date revokeTime){
        // The serial is given as hex text, e.g. "FF" becomes 255, and the entry's reason is
        // UNSPECIFIED (0).
        BigInteger bigIntSN = new BigInteger(certSerialNumber, 16);
        tbsCRLGen.addCRLEntry(new DERInteger(bigIntSN), new Time(revokeTime), UNSPECIFIED);
    }

    public void addRevokeCert(String certSerialNumber, java.util.Date revokeTime, int reason){
        BigInteger bigIntSN = new BigInteger(certSerialNumber, 16);
        // The reason value is passed on as given, with no range check in this class.
        tbsCRLGen.addCRLEntry(new DERInteger(bigIntSN), new Time(revokeTime), reason);
    }


    /**
     * 吊销证书
     *
     * @param certSerialNumber BigInteger
     * @param revokeTime       Date
     */
    public void addRevokeCert(BigInteger certSerialNumber, java.util.Date revokeTime){
        tbsCRLGen.addCRLEntry(new DERInteger(certSerialNumber), new Time(revokeTime), UNSPECIFIED);
    }

    public void addRevokeCert(BigInteger certSerialNumber, java.util.Date revokeTime, int reason){
        tbsCRLGen.addCRLEntry(new DERInteger(certSerialNumber), new Time(revokeTime), reason);
    }

    /**
     * 设置CRL颁发者
     *
     * @param issuerName String
     */
    public void setIssuer(String issuerName){
            this.issuerName = issuerName;
            // The raw string is kept too, because generateCRL rejects a null or empty issuer
            // before signing.
            X509Name x509Issuer = new X509Name(issuerName);
            tbsCRLGen.setIssuer(x509Issuer);
    }


    /**
     * 设置CRL本次更新时间
     *
     * @param thisUpdate Date
     */
    public void setThisUpdate(Date thisUpdate){
            // Kept so that generateCRL can refuse to sign when thisUpdate was never set.
            this.thisUpdate = thisUpdate;
            tbsCRLGen.setThisUpdate(new Time(thisUpdate));
    }


    /**
     * 设置CRL下次更新时间
     *
     * @param nextUpdate Date
     */
    public void setNextUpdate(java.util.Date nextUpdate){
            // nextUpdate is optional: generateCRL does not check it.
            tbsCRLGen.setNextUpdate(new Time(nextUpdate));
    }


    /**
     * 设置签名算法
     *
     * @param signatureAlgorithm String
     * @throws PKIException PKIException
     */
    public void setSignatureAlg(String signatureAlgorithm) throws PKIException {
        // Chooses the Mechanism from the eight supported names. Null or any other name throws
        // before sigAlg changes, so an earlier valid setting survives a rejected call.
        if (null == signatureAlgorithm) {
            throw new PKIException("850404", "签名算法不能为空");
        } else if (signatureAlgorithm.equals("MD2withRSAEncryption")) {
            mechanism = new Mechanism("MD2withRSAEncryption");
        } else if (signatureAlgorithm.equals("MD5withRSAEncryption")) {
            mechanism = new Mechanism("MD5withRSAEncryption");
        } else if (signatureAlgorithm.equals("SHA1withRSAEncryption")) {
            mechanism = new Mechanism("SHA1withRSAEncryption");
        } else if (signatureAlgorithm.equals("SHA256withRSAEncryption")) {
            mechanism = new Mechanism("SHA256withRSAEncryption");
        } else if (signatureAlgorithm.endsWith("SHA1withECDSA")) {
            mechanism = new Mechanism("SHA1withECDSA");
        } else if (signatureAlgorithm.endsWith("SHA256withECDSA")) {
            mechanism = new Mechanism("SHA256withECDSA");
        } else if (signatureAlgorithm.endsWith("SCHwithECDSA")) {
            mechanism = new Mechanism("SCHwithECDSA");
        } else if (signatureAlgorithm.endsWith("SHA1withDSA")){
            mechanism = new Mechanism("SHA1withDSA");
        } else {
            throw new PKIException("850400", "不支持的签名算法: " + signatureAlgorithm);
        }
        // The OID is looked up in PKIConstant.sigAlgName2OID by the exact string passed in.
        DERObjectIdentifier oid = (DERObjectIdentifier)PKIConstant.sigAlgName2OID.get(signatureAlgorithm);
        sigAlg = new AlgorithmIdentifier(oid);
        // The same AlgorithmIdentifier goes into the TBS list and, through sigAlg, into the outer
        // CRL sequence in constructCRL.
        tbsCRLGen.setSignature(sigAlg);
    }


    /**
     * 设置CRL扩展域
     *
     * @param extensions Vector
     * @throws PKIException PKIException
     */
    public void setExtension(Vector extensions) throws PKIException{
        // Merges into the existing set rather than replacing it, overwriting entries whose OID is
        // already present. Every element must be an Extension, or the cast throws
        // ClassCastException.
        int size = extensions.size();
        for (int i = 0; i < size; i++){
            Extension extension = (Extension)extensions.get(i);
            DERObjectIdentifier derOID = new DERObjectIdentifier(extension.getOID());
            byte[] extensionValue;
            try {
                // An encoding error is rewrapped as 850410; extensions already stored earlier in
                // the loop remain in the set.
                extensionValue = extension.encode();
            } catch (PKIException ex) {
                throw new PKIException("850410", "扩展域编码错误", ex);
            }
            DEROctetString derOctet = new DEROctetString(extensionValue);
            this.extensionSet.put(derOID, new X509Extension(extension.getCritical(), derOctet));
        }
    }


    /**
     * 增加CRL扩展域
     *
     * @param extension Extension
     * @throws PKIException PKIException
     */
    public void addExtension(Extension extension) throws PKIException{
        // Same OID keying and overwrite rule as setExtension, for a single extension.
        DERObjectIdentifier derOID = new DERObjectIdentifier(extension.getOID());
        byte[] extensionValue;
        try {
            extensionValue = extension.encode();
        } catch (PKIException ex) {
            throw new PKIException("850410", "扩展域编码错误", ex);
        }
        DEROctetString derOctet = new DEROctetString(extensionValue);
        this.extensionSet.put(derOID, new X509Extension(extension.getCritical(), derOctet));
    }


    /**
     * 生成CRL
     *
     * @param priKey JKey
     * @param session    Session
     * @return byte[]
     * @throws PKIException PKIException
     */
    public byte[] generateCRL(JKey priKey, Session session) throws PKIException {
        // Checks only the required fields; revoked entries, nextUpdate and extensions may all be
        // absent.
        if ((this.issuerName == null) || (this.issuerName.equals(""))) {
            throw new PKIException("850403", "颁发者不能为空");
        }
        if (this.thisUpdate == null) {
            throw new PKIException("850413", "CRL本次更新时间不能为空");
        }
        if (this.sigAlg == null) {
            throw new PKIException("850404", "签名算法不能为空");
        }
        // Must run before constructCRL, because it creates tbsCRL and signature, which
        // constructCRL assembles.
        generateSignature(priKey,session);
        return constructCRL();
    }


    /**
     * 生成CRL签名域
     *
     * @throws PKIException PKIException
     */
    private void generateSignature(JKey priKey, Session session) throws PKIException {
        byte[] bTBSCRL = null;
        byte[] signatureData = null;

        // Extensions are handed to the TBS generator only when at least one was added.
        if (extensionSet.size() > 0) {
            this.tbsCRLGen.setExtensions(new X509Extensions(this.extensionSet));
        }
        this.tbsCRL = tbsCRLGen.generateTBSCertList();

        try {
            // The signed bytes are this DER encoding of the TBS list, and the same TBSCertList
            // object is placed in the final CRL.
            bTBSCRL = Parser.writeDERObj2Bytes(tbsCRL.getDERObject());
        } catch (Exception ex) {
            throw new PKIException("850415", "TBS CRL转byte[]数组失败", ex);
        }
        try {

            // Uses the mechanism chosen in setSignatureAlg; the sigAlg check in generateCRL
            // ensures that call succeeded.
            signatureData = session.sign(this.mechanism,priKey,bTBSCRL);
        } catch (Exception ex) {
            throw new PKIException("05", "签名操作失败", ex);
        }
        signature = new DERBitString(signatureData);
    }


    /**
     * 生成CRL
     *
     * @throws PKIException PKIException
     */
    private byte[] constructCRL() throws PKIException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The order follows the X.509 CertificateList layout: tbsCertList, signatureAlgorithm,
        // signatureValue.
        v.add(tbsCRL);
        v.add(sigAlg);
        v.add(signature);
        DERSequence derSeq = new DERSequence(v);
        try {
            return Parser.writeDERObj2Bytes(derSeq.getDERObject());
        } catch (Exception ex) {
            throw new PKIException("850414", "CRL转byte[]失败", ex);
        }
    }

    /**
     * Runs the full call sequence: open a session, generate an EC key pair, configure and sign a
     * CRL, write it to a file, then parse and verify it with X509CRL.
     */
    public static void main(String[] args) {
        X509CRLGenerator x509CRLGenerator = new X509CRLGenerator();
        try {
            /*初始化加密引擎并且申请回话对象*/
            JCrypto jCrypto = JCrypto.getInstance();
            // The same library name initializes the engine and opens the session.
            jCrypto.initialize("JHARD_LIB", null);
            Session session = jCrypto.openSession("JHARD_LIB");

            /*随机生成密钥对*/
            GenKeyAttribute attr = new GenKeyAttribute();
            attr.setIsExport(false);
            attr.setKeyNum(1);
            Mechanism mech = new Mechanism("EC");
            mech.setParam(attr);

            // 256 is passed as the key size for the EC key pair.
            JKeyPair keyPair = session.generateKeyPair(mech, 256);
            JKey priKey = keyPair.getPrivateKey();
            JKey PubKey = keyPair.getPublicKey();

            x509CRLGenerator.setIssuer("CN=IDA,C=CN");
            x509CRLGenerator.setThisUpdate(new Date());
            // 120*60*1000 ms is 7,200,000 ms, so nextUpdate is two hours after now.
            x509CRLGenerator.setNextUpdate(new Date(System.currentTimeMillis()+120*60*1000));
            x509CRLGenerator.setSignatureAlg("SHA1withECDSA");
            // Serials are hex strings; the first entry carries CA_COMPROMISE (2), and the second
            // defaults to UNSPECIFIED (0).
            x509CRLGenerator.addRevokeCert("a11111111111111",new Date(),CA_COMPROMISE);
            x509CRLGenerator.addRevokeCert("b22222222222222",new Date());
            CRLNumberExt crlnumberExt = new CRLNumberExt();
            System.out.println(crlnumberExt.getOID());
            crlnumberExt.setCritical(true);
            // The CRL number 500 is turned into bytes when addExtension calls encode on this
            // extension.
            crlnumberExt.SetCRLNumber(new BigInteger("500"));
            x509CRLGenerator.addExtension(crlnumberExt);
            // Built from the public key that later verifies the CRL, then given an issuer name and
            // serial.
            AuthorityKeyIdentifierExt AKI = new AuthorityKeyIdentifierExt(PubKey);
            AKI.setAuthorityCertIssuer("cn=test-ca,o=example-org,c=cn");
            AKI.setAuthorityCertSerialNumber(new BigInteger("8888"));
            x509CRLGenerator.addExtension(AKI);
            byte[] actualReturn = x509CRLGenerator.generateCRL(priKey,session);
            FileOutputStream fos = new FileOutputStream("D:/TESTCRL.crl");
            fos.write(actualReturn);
            fos.flush();
            fos.close();

            X509CRL crl = new X509CRL(actualReturn);
            // The results of verify and the getters below are discarded; the calls only run the
            // parse and verification path.
            crl.verify(keyPair.getPublicKey(),session);
            crl.getIssuer();
            crl.getSignatureAlgName();
            crl.getThisUpdate();
            crl.isRevoke("a11111111111111");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
}

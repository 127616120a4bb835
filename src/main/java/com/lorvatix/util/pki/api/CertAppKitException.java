/*
 * Defines the error codes and matching Chinese descriptions for the certificate application API,
 * and an exception type that carries them. Each code is a six-digit string paired with a _DES
 * constant holding its message. The codes run consecutively from 850900 to 850937, and all start
 * with the value of the private API constant. Callers pick a code constant, optionally add a
 * description and an underlying exception, and pass them to one of the four constructors, each of
 * which forwards its arguments unchanged to PKIException.
 */
package com.lorvatix.util.pki.api;

import com.lorvatix.util.pki.PKIException;

/**
 * 证书应用接口异常
 */
public class CertAppKitException extends PKIException {
    /**
     * 证书不存在异常
     */
    public static final String API_CERT_NOT_FOUND_ERR = "850900";
    /**
     * Each code constant is followed by a _DES constant with its readable message; callers who
     * want that text in the exception pass both to a constructor that takes a description.
     */
    public static final String API_CERT_NOT_FOUND_ERR_DES = "证书文件不存在";
    /**
     * 证书未生效异常
     */
    public static final String API_CERT_NOT_YET_VALID_ERR = "850901";
    public static final String API_CERT_NOT_YET_VALID_ERR_DES = "证书未生效";
    /**
     * 证书过期
     */
    public static final String API_EXPIRED_ERR = "850902";
    public static final String API_EXPIRED_ERR_DES = "证书已过期";
    /**
     * 证书链为空
     */
    public static final String API_UNLL_CERT_PATH_ERR = "850903";
    public static final String API_UNLL_CERT_PATH_ERR_DES = "证书链为空";
    /** 用户证书中没有CRL的目录信息 */
    public static final String API_UNLL_CRL_PATH_IN_CERT_ERR = "850904";
    public static final String API_UNLL_CRL_PATH_IN_CERT_ERR_DES = "用户证书中没有CRL的目录信息";
    /**
     * 从目录服务器上下载CRL失败
     */
    public static final String API_CRL_DOWNLOAD_ERR = "850905";
    public static final String API_CRL_DOWNLOAD_ERR_DES = "从目录服务器下载CRL失败";

    /**
     * Codes from here on have no Javadoc; the _DES text next to each is the only description of
     * when it applies.
     */
    public static final String API_CRL_NOT_FOUND_ERR = "850906";
    public static final String API_CRL_NOT_FOUND_ERR_DES = "CRL文件不存在";

    public static final String API_CA_CERT_CHAIN_ERR = "850907";
    public static final String API_CA_CERT_CHAIN_ERR_DES = "CA证书链不正确";

    public static final String API_CA_CERT_CHAIN_SIGNVERIFY_ERR = "850908";
    public static final String API_CA_CERT_CHAIN_SIGNVERIFY_ERR_DES = "验证CA证书链中的证书签名失败";

    public static final String API_PFX_NOT_FOUND_ERR = "850909";
    public static final String API_PFX_NOT_FOUND_ERR_DES = "PFX私钥证书不存在";

    public static final String API_UNSUPPORT_KEY_TYPE_ERR = "850910";
    public static final String API_UNSUPPORT_KEY_TYPE_ERR_DES = "不支持的密钥类型";

    public static final String API_UNSUPPORT_SIGN_ALG_ERR = "850911";
    public static final String API_UNSUPPORT_SIGN_ALG_ERR_DES = "不支持的签名算法";

    public static final String API_GEN_FILE_SIGN_ERR = "850912";
    public static final String API_GEN_FILE_SIGN_ERR_DES = "产生文件签名失败";

    public static final String API_NOT_DO_VERIFY_ERR = "850913";
    public static final String API_NOT_DO_VERIFY_ERR_DES = "没有执行验签名操作";

    public static final String API_PARSE_FILE_SIGNATRUE_ERR = "850914";
    public static final String API_PARSE_FILE_SIGNATRUE_ERR_DES = "解析文件签名失败";

    public static final String API_ENCODE_SIGNER_CERT_ERR = "850915";
    public static final String API_ENCODE_SIGNER_CERT_ERR_DES = "获得签名者证书的X509Certificate编码失败";

    public static final String API_UNSUPPORT_ENC_TYPE_ERR = "850916";
    public static final String API_UNSUPPORT_ENC_TYPE_ERR_DES = "不支持的加密算法类型";

    public static final String API_NO_RECIPIENT_CERT_ERR = "850917";
    public static final String API_NO_RECIPIENT_CERT_ERR_DES = "数字信封接收者证书为空";

    public static final String API_PARSE_FILE_ENVELOP_NULL_PARAM_ERR = "850918";
    public static final String API_PARSE_FILE_ENVELOP_NULL_PARAM_ERR_DES = "解析文件数字信封，接收者私钥和证书不能为空";

    public static final String API_GEN_FILE_ENVELOP_ERR = "850919";
    public static final String API_GEN_FILE_ENVELOP_ERR_DES = "产生文件数字信封失败";

    /**
     * The CRL codes 850920 to 850922 cover reading a local CRL file, checking its signature and
     * checking its freshness, separate from the download and lookup codes 850905 and 850906 above.
     */
    public static final String API_READ_CRL_FILE_ERR = "850920";
    public static final String API_READ_CRL_FILE_ERR_DES = "读CRL文件失败";

    public static final String API_VERIFY_CRL_SIGN_ERR = "850921";
    public static final String API_VERIFY_CRL_SIGN_ERR_DES = "验证CRL签名失败";

    public static final String API_CRL_NOT_NEWER_ERR = "850922";
    public static final String API_CRL_NOT_NEWER_ERR_DES = "CRL已经过期";

    public static final String API_UNSUPPORT_DIGEST_TYPE_ERR = "850923";
    public static final String API_UNSUPPORT_DIGEST_TYPE_ERR_DES = "不支持的文摘算法类型";

    public static final String API_DIGEST_FILE_ERR = "850924";
    public static final String API_DIGEST_FILE_ERR_DES = "对文件做HASH失败";

    public static final String API_WRITE_KEY_FILE_ERR = "850925";
    public static final String API_WRITE_KEY_FILE_ERR_DES = "将对称密钥写入文件失败";

    public static final String API_XML_SIGNA_FILE_ERR = "850926";
    public static final String API_XML_SIGNA_FILE_ERR_DES = "XML文件签名失败";

    public static final String API_NO_XML_SIGNA_ERR = "850927";
    public static final String API_NO_XML_SIGNA_ERR_DES = "验证XML签名时,XML签名节点不存在";

    public static final String API_NO_KEY_INFO_ERR = "850928";
    public static final String API_NO_KEY_INFO_ERR_DES = "验证XML签名时,KEYINFO不存在";

    public static final String API_NO_PUBKEY_ERR = "850929";
    public static final String API_NO_PUBKEY_ERR_DES = "验证XML签名时,公钥不存在";

    public static final String API_VERIFY_SIGNATURE_ERR = "850930";
    public static final String API_VERIFY_SIGNATURE_ERR_DES = "验证XML签名时出错";

    public static final String API_NO_XML_URL_ERR = "850931";
    public static final String API_NO_XML_URL_ERR_DES = "XML中指定的URL不存在";

    public static final String API_GEN_MSG_ENVELOP_ERR = "850932";
    public static final String API_GEN_MSG_ENVELOP_ERR_DES = "产生消息数字信封失败";

    public static final String API_NO_SUBPUBKEY_ERR = "850933";
    public static final String API_NO_SUBPUBKEY_ERR_DES = "证书中不包含主题密钥标识符";

    public static final String API_PARSER_FILE_ENVELOP_ERR = "850934";
    public static final String API_PARSER_FILE_ENVELOP_ERR_DES = "解析文件数字信封失败";

    public static final String API_PARSER_MSG_ENVELOP_ERR = "850935";
    public static final String API_PARSER_MSG_ENVELOP_ERR_DES = "解析消息数字信封失败";

    /**
     * These last two codes drop the API_ prefix from their names but keep the same numbering,
     * continuing directly after 850935.
     */
    public static final String SECURITY_PARAMETER_ERR = "850936";
    public static final String SECURITY_PARAMETER_ERR_DES = "使用口令加解密安全参数错误";

    public static final String OPERATE_FILE_ERR = "850937";
    public static final String OPERATE_FILE_ERR_DES = "使用口令加解密文件操作失败";

    /**
     * Holds the four-digit prefix shared by every code above; for example, 850937 is this prefix
     * followed by 37.
     */
    private static final String API = "8509";

    /**
     * 构造函数
     *
     * @param _errCode 指定错误代码
     */
    public CertAppKitException(String _errCode) {
        // Passes only the code, so this constructor sets no description itself and leaves the
        // message to PKIException's handling of a bare code.
        super(_errCode);
    }

    /**
     * 构造函数
     *
     * @param _errCode 指定错误代码
     * @param _history 异常堆栈信息
     */
    public CertAppKitException(String _errCode, Exception _history) {
        // Forwards the causing exception as history alongside the code, for wrapping a lower-level
        // failure such as a file or crypto error.
        super(_errCode, _history);
    }

    /**
     * 构造函数
     *
     * @param _errCode 指定错误代码
     * @param _errDesc 指定错误描述
     */
    public CertAppKitException(String _errCode, String _errDesc) {
        // Pairs a code with explicit text, for example API_EXPIRED_ERR with API_EXPIRED_ERR_DES;
        // nothing here checks that the two belong together, so a mismatched pair passes through as
        // given.
        super(_errCode, _errDesc);
    }

    /**
     * 构造函数
     *
     * @param _errCode 指定错误代码
     * @param _errDesc 指定错误描述
     * @param _history 异常堆栈信息
     */
    public CertAppKitException(String _errCode, String _errDesc, Exception _history) {
        // Fullest form, where the code, the description and the cause all go to PKIException in
        // the same order they arrive here.
        super(_errCode, _errDesc, _history);
    }
}

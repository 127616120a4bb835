/*
 * Defines a checked exception for the PKI layer that carries a six-digit string error code, a
 * Chinese description, an optional underlying exception and an optional extra message. Most of the
 * class is public string constants that supply those codes and descriptions, mostly in pairs such
 * as SN_NULL and SN_NULL_DES, linked by name rather than by position. A caller picks a pair and
 * passes it to a constructor, may then add detail with appendMsg, and readers get text from
 * getMessage, toString or getErrDescEx, which all read the same four fields.
 */
package com.lorvatix.util.pki;

/**
* 错误码格式：模块＋节点，85为PKI模块标识，其后两位为子模块，最后两位为节点。
*/
public class PKIException extends Exception {
    /**
     * The leading two digits of every six-digit code. Only INIT is built from this constant; every
     * other code spells out "85" in its own literal, so changing this value would change INIT and
     * nothing else. Being protected, it is visible to subclasses and to classes in this package.
     */
    protected static final String PKI_MODULE = "85"; //PKI模块　85

    /**
     * The four-digit constants from here to OCSP are submodule prefixes, and a full code is a
     * prefix plus a two-digit node. For example SN_NULL, 850402, is X509's 8504 followed by node
     * 02. The prefixes are not declared in numeric order, so go by their digits rather than their
     * position.
     */
    public static final String JCRYPTO = "8500";     //核心

    public static final String JHARDLIB = "8501";    //加密机模块

    public static final String JSOFTLIB = "8502";    //软库

    public static final String X509 = "8504";        //X509，包括证书相关和CRL相关

    public static final String PKCS = "8506";        //PKCS

    /**
     * Codes starting with 8503 cover DER and key conversion, from COV_KEY at 850300 through
     * COV_ECC_P10_ERR at 850314.
     */
    public static final String PARSER = "8503";      //解析

    public static final String EXTENSION = "8505";   //扩展域

    /**
     * Codes starting with 8508 are the OCSP request and response failures, from
     * GEN_OCSP_REQLIST_ERR at 850800 to GET_NEXT_UPDATE_ERR at 850822.
     */
    public static final String OCSP = "8508";        //OCSP

    //JCrypto模块（核心）错误码
    public static final String INIT = PKI_MODULE + "0000";

    /**
     * Unlike the six-digit codes further down, the constants in this block hold only the two-digit
     * node part of the format. Node values repeat across groups: DATA_LOAD_FAIL, SYM_KEY and
     * ENCRYPT are all "00". A node therefore identifies an error only together with a submodule
     * prefix.
     */
    public static final String DATA_LOAD_FAIL = "00"; //装载证书信息错误码节点

    /**
     * Text constants ending in _RES or _DES hold the description for the code or node just above.
     * That text is what the errDesc argument of a constructor carries, and it is what getMessage
     * and toString print.
     */
    public static final String DATA_LOAD_FAIL_RES = "装载证书信息失败";

    public static final String CREAT_CERT_OBJECT = "01"; //创建证书对象错误码节点
    public static final String CREAT_CERT_OBJECT_RES = "创建证书对象失败";

    public static final String GET_CERT_OBJECT = "04"; //得到证书对象错误码节点
    public static final String GET_CERT_OBJECT_RES = "得到证书对象失败";

    public static final String CERT_DATA_FAIL = "02";
    public static final String CERT_DATA_FAIL_RES = "装载要删除的证书信息失败";

    public static final String DESTROY_CERT_OBJECT = "03";   //删除证书对象错误码节点

    public static final String DESTROY_CERT_OBJECT_RES = "删除的证书对象失败";

    public static final String KEY_PAIR = "01";          //密钥对错误码节点
    public static final String KEY_PAIR_DES = "产生非对称密钥对失败";
    
    /**
     * The key-generation nodes are SYM_KEY 00, KEY_PAIR 01, PBE_KEY 02, GETKEYINFO 04 and
     * DESTROY_KEYPAIRE_OBJECT 05, declared out of numeric order. Check these values, not the line
     * order, before choosing a new node.
     */
    public static final String SYM_KEY = "00";              //对称密钥错误码节点

    public static final String SYM_KEY_DES = "产生对称密钥操作失败";

    public static final String PBE_KEY = "02";              //PBE错误码节点

    public static final String PBE_KEY_DES = "产生PBE密钥失败";

    public static final String DESTROY_KEYPAIRE_OBJECT = "05";        //删除密钥对对象

    public static final String DESTROY_KEYPAIRE_OBJECT_RES = "删除的密钥对失败";

    public static final String GETKEYINFO = "04";

    public static final String GETKEYINFO_DES = "获取密钥信息失败";

    /**
     * The cipher-operation nodes are ENCRYPT 00, DECRYPT 01, DIGEST 02, MAC 03, VERIFY_MAC 04,
     * SIGN 05 and VERIFY_SIGN 06.
     */
    public static final String ENCRYPT = "00";              //加密错误码节点

    public static final String ENCRYPT_DES = "加密操作失败";

    public static final String DIGEST = "02";               //摘要错误码节点

    public static final String DIGEST_DES = "摘要操作失败";

    public static final String MAC = "03";                  //MAC错误码节点

    public static final String MAC_DES = "MAC操作失败";

    public static final String VERIFY_MAC = "04";           //VERIFY_MAC错误节点

    public static final String VERIFY_MAC_DES = "验证MAC操作失败";

    public static final String DECRYPT = "01";              //解密错误码节点

    public static final String DECRYPT_DES = "解密操作失败";

    public static final String SIGN = "05";                 //签名错误码节点

    public static final String SIGN_DES = "签名操作失败";

    public static final String VERIFY_SIGN = "06";          //签名验证错误码节点

    public static final String VERIFY_SIGN_DES = "验证签名操作失败";

    public static final String RANDOM = "03";               //随机数错误码节点

    public static final String RANDOM_DES = "产生随机数失败";

    //接口的参数为空
    public static final String NULL_ENCRYPT_CERTS_ERR = "850615";

    /**
     * Description for NULL_ENCRYPT_CERTS_ERR, 850615, one of the PKCS codes that start with 8506.
     * The codes in this null-parameter block are 850615, 850616, 850617 and 850611.
     */
    public static final String NULL_ENCRYPT_CERTS_ERR_DES = "产生签名数据，证书集合为空";

    public static final String NULL_ENCRYPT_CONTENT_ERR = "850616";

    public static final String NULL_ENCRYPT_CONTENT_ERR_DES = "解析加密数据,数据内容为空";

    public static final String NULL_PBE_PARAM_ERR = "850617";

    public static final String NULL_PBE_PARAM_ERR_DES = "产生PKCS7加密数据，加密机制中的PBE参数为空";

    public static final String NULL_CBC_PARAM_ERR = "850611";

    public static final String NULL_CBC_PARAM_ERR_DES = "产生加密数据，加密机制中的CBC参数为空";

    /**
     * This and ERR_KEY_LEN_DES are descriptions with no code constant of their own. A caller pairs
     * them with whatever code fits when using the two-string constructor.
     */
    public static final String ERR_KEY_TYPE_DES = "密钥类型不合法";

    public static final String ERR_KEY_LEN_DES = "密钥长度不合法";

    //不支持的加密算法
    public static final String UNSUPPORT_ENCRYPT_MECH_ERR = "850610";

    public static final String UNSUPPORT_ENCRYPT_MECH_ERR_DES = "产生加密数据，加密机制不支持";

    public static final String UNSUPPORT_DECRYPT_ALG_ERR = "850613";

    public static final String UNSUPPORT_DECRYPT_ALG_ERR_DES = "解析PKCS8加密私钥信息，加密算法不支持";

    public static final String UNSUPPORT_KEY_TYPE_ERR = "850612";

    public static final String UNSUPPORT_KEY_TYPE_ERR_DES = "产生PKCS8加密私钥信息，私钥类型不支持";

    /**
     * A submodule prefix declared among the full codes. CERT_PAIR_BYTES_ERR and INIT_CERT_PAIR_ERR
     * below extend it with nodes 00 and 01, giving 850700 and 850701.
     */
    public static final String CERT_PAIR = "8507";

    public static final String CERT_PAIR_BYTES_ERR = "850700";

    public static final String CERT_PAIR_BYTES_DES = "证书对转换byte[]失败";

    public static final String INIT_CERT_PAIR_ERR = "850701";

    public static final String INIT_CERT_PAIR_DES = "初始化证书对失败";

    /**
     * FINI, 850001, belongs to the JCRYPTO 8500 group. That group also holds INIT at 850000,
     * OPSESSION at 850002 and the license codes from 850003 to 850007.
     */
    public static final String FINI = "850001";

    public static final String FINI_DES = "卸载加密设备失败";

    /**
     * Description for INIT, whose value is PKI_MODULE joined with "0000": "85" + "0000" =
     * "850000". Both parts are constants, so the join happens at compile time and INIT is itself a
     * compile-time constant.
     */
    public static final String INIT_DES = "初始化加密设备失败";

    public static final String OPSESSION = "850002";

    //当加解密会话未进行初始化时

    public static final String OPSESSION_DES = "加密会话未进行初始化";

    /**
     * Like ERR_KEY_TYPE_DES, a description without a matching code constant.
     */
    public static final String NOT_SUP_DES = "本操作不支持此种机制类型";

    //PKI模块错误码
    //PKCS8/P7b/P10错误码

    //P7B-GEN(产生P7B证书链结构)
    public static final String GEN_P7B_ERR = "850600";

    public static final String GEN_P7B_ERR_DES = "产生P7B证书链结构失败";

    //P10-PARSE(解析P10申请书)
    public static final String PARSE_P10_ERR = "850603";

    //产生P10结构时
    public static final String GEN_P10_ERR = "850602";

    public static final String GEN_P10_ERR_DES = "产生P10申请书失败";

    //解析P7签名数据包中的错误
    public static final String PARSE_P7_SIGNEDDATA_ERR_DES = "解析PKCS7签名数据包失败";

    /**
     * The PKCS codes are not declared in numeric order. GEN_P7B_ERR 850600, PARSE_P7B_ERR 850601,
     * GEN_P10_ERR 850602 and PARSE_P10_ERR 850603 sit here, while 850604 is
     * PARSE_P7_SIGNEDDATA_ERR further down. Search the existing values before giving a new
     * constant a code.
     */
    public static final String PARSE_P7B_ERR = "850601";

    public static final String PARSE_P7B_ERR_DES = "解析P7B证书链结构失败";

    public static final String NULL_P7_SIGNANDENVELOP_CERT_PARSER_ERR_DES = "解析签名数字信封数据的证书为空";

    public static final String NULL_P7_SIGNANDENVELOP_DATA_ERR = "850630";

    public static final String NULL_P7_SIGNANDENVELOP_DATA_ERR_DES = "解析签名数字信封数据为空";

    public static final String UNSUPPORT_ENCRYPT_ALG_SIGNANDENVELOP_PARSER_ERR_DES = "解析签名数字信封数据,算法不支持";

    public static final String UNSUPPORT_SIGNED_ALG_SIGNANDENVELOP_ERR_DES = "解析数字签名数据,算法不支持";

    public static final String UNSUPPORT_ENCRYPT_TYPE_ERR = "850616";

    public static final String UNSUPPORT_ENCRYPT_TYPE_ERR_DES = "解析加密数据,数据类型不是加密数据";
    
    public static final String NULL_P7_RECIPIENTCERT_ERR = "850619";

    public static final String NULL_P7_RECIPIENTCERT_ERR_DES = "产生数字信封数据，接收者证书为空";

    public static final String PARSE_P7_ENCRYPTDATA_ERR = "850618";

    public static final String PARSE_P7_ENCRYPTDATA_ERR_DES = "解析加密数据包失败";

    /**
     * The description for this code, PARSE_P7_SIGNEDDATA_ERR_DES, is declared earlier in the
     * class; a code and its text are linked only by their names.
     */
    public static final String PARSE_P7_SIGNEDDATA_ERR = "850604";

    public static final String PARSE_P7_GENERATESIGNEDDATA_ERR = "850614";

    public static final String PARSE_P7_GENERATESIGNEDDATA_ERR_DES = "产生签名数据包失败";

    //p10申请书解析错误码
    public static final String PARSE_P10_ERR_DES = "解析P10申请书失败";

    //签名验证失败
    public static final String PARSE_P10_ERR_VERIFY_SIG_DES = "签名验证失败";

    //P10属性id不正确
    public static final String PARSE_P10_ERR_ATTRI_ID = "错误的属性类型";

    //证书解析格式不正确
    public static final String PARSE_P7B_ERR_FORMAT_DES = "证书链类型不匹配";

    //进行签名时的操作错误
    public static final String NONSUPPORT_SIGALG = "850400"; //当进行签名时的密钥算法不支持时

    /**
     * Description for NONSUPPORT_SIGALG, 850400. That code is the first of the X509 codes, 850400
     * to 850417, which cover building, parsing and encoding certificates and CRLs.
     */
    public static final String NONSUPPORT_SIGALG_DES = "不支持的签名算法";

    public static final String SUBJECT_NULL = "850401"; //当证书主题为空时

    public static final String SUBJECT_NULL_DES = "证书主题不能为空";

    public static final String SN_NULL = "850402";          //当证书序列号为空时

    public static final String SN_NULL_DES = "证书序列号不能为空";

    public static final String ISSUER_NULL = "850403";      //当颁发者为空时

    public static final String ISSUER_NULL_DES = "颁发者不能为空";

    public static final String SIG_ALG_NULL = "850404";    //当签名算法为空时

    public static final String SIG_ALG_NULL_DES = "签名算法不能为空";

    public static final String NOT_AFTER_NULL = "850405";    //当证书有效期结束时间为空时

    public static final String NOT_AFTER_NULL_DES = "证书有效期结束时间不能为空";

    public static final String NOT_BEFORE_NULL = "850406";    //当有效期开始时间为空时

    public static final String NOT_BEFORE_NULL_DES = "证书有效期开始时间不能为空";

    public static final String PUB_KEY_NULL = "850407";    //当证书公钥信息为空

    public static final String PUB_KEY_NULL_DES = "证书公钥不能为空";

    //解析证书时的操作错误
    public static final String INIT_CERT = "850411";

    public static final String INIT_CERT_DES = "解析证书时初始化证书失败";

    public static final String INIT_CRL = "850416";

    public static final String INIT_CRL_DES = "解析CRL时初始化CRL失败";

    public static final String THIS_UPDATE_NULL = "850413";

    public static final String THIS_UPDATE_NULL_DES = "CRL本次更新时间不能为空";

    public static final String ENCODED_CERT = "850412";

    public static final String ENCODED_CERT_DES = "获得证书编码失败";

    public static final String ENCODED_CRL = "850417";

    public static final String ENCODED_CRL_DES = "获得CRL编码失败";

    public static final String TBSCERT_BYTES = "850409";

    public static final String TBSCERT_BYTES_DES = "TBS证书转byte[]数组失败";

    public static final String CERT_BYTES = "850408";

    public static final String CERT_BYTES_DES = "证书转byte[]失败";

    public static final String CRL_BYTES = "850414";

    public static final String CRL_BYTES_DES = "CRL转byte[]失败";

    public static final String TBSCRL_BYTES = "850415";

    public static final String TBSCRL_BYTES_DES = "TBS CRL转byte[]数组失败";

    //扩展域和算法对象构造
    public static final String EXTENSION_ENCODE = "850410";

    /**
     * EXTENSION_ENCODE, 850410, carries the X509 prefix 8504, not the EXTENSION prefix 8505 that
     * the construct codes further down use.
     */
    public static final String EXTENSION_ENCODE_DES = "扩展域编码错误";

    public static final String ADD_ENTER_ERR = "850310";

    public static final String ADD_ENTER_ERR_DES = "单行数据转多行数据,添加回车换行失败";

    public static final String OCTECT_DER_ERR = "850312";

    public static final String OCTECT_DER_ERR_DES = "使用OctetString构造DER对象失败";
    
    public static final String BYTES_DEROBJ = "850307";

    public static final String BYTES_DEROBJ_DES = "使用byte构造DER对象失败";

    public static final String DEROBJ_BYTES = "850306";

    public static final String DEROBJ_BYTES_DES = "获取DER对象byte编码失败";

    public static final String COV_CERT_ERR = "850311";

    public static final String COV_CERT_ERR_DES = "转换证书到X509Certificate失败";

    public static final String COV_ECC_KEY_ERR = "850313";

    public static final String COV_ECC_KEY_ERR_DES = "不支持的ECC密钥长度";

    public static final String COV_ECC_P10_ERR = "850314";

    public static final String COV_ECC_P10_ERR_DES = "转换ECC算法的PKCS10失败";

    //密钥对象转换
    public static final String KEY_SPKI = "850304";

    public static final String KEY_SPKI_DES = "公钥转换为主题公钥信息失败";

    public static final String SPKI_KEY = "850305";

    public static final String SPKI_KEY_DES = "主题公钥信息转换为公钥失败";

    public static final String COV_HARD_SOFT_KEY = "850308";

    public static final String COV_HARD_SOFT_KEY_DES = "加密机密钥转换软库密钥失败";

    public static final String COV_SOFT_HARD_KEY = "850309";

    public static final String COV_SOFT_HARD_KEY_DES = "软库密钥转换加密机密钥失败";

    public static final String COV_KEY = "850300";

    public static final String COV_KEY_DES = "密钥转换操作失败";

    public static final String COV_SYM_KEY = "850301";

    public static final String COV_SYM_KEY_DES = "对称密钥转换失败";

    public static final String COV_PRV_KEY = "850302";

    public static final String COV_PRV_KEY_DES = "私钥转换失败";

    public static final String COV_PUB_KEY = "850303";

    public static final String COV_PUB_KEY_DES = "公钥转换失败";

    /**
     * The CONSTRUCT_ and EXT_ codes start with EXTENSION's 8505 and span nodes 00 to 28. They are
     * also declared out of order: KEY_USAGE, 850507, comes before ICREGISTRATION_NUMBER, 850509,
     * which comes before INSURANCE_NUMBER, 850508.
     */
    public static final String CONSTRUCT_KEY_USAGE_ERR = "850507";

    public static final String CONSTRUCT_KEY_USAGE_ERR_DES = "构造密钥用法扩展域对象失败";

    public static final String CONSTRUCT_ICREGISTRATION_NUMBER_ERR = "850509";

    public static final String CONSTRUCT_ICREGISTRATION_NUMBER_ERR_DES = "构造企业工商注册号扩展域对象失败";

    public static final String CONSTRUCT_ORGANIZATION_CODE_ERR = "850510";

    public static final String CONSTRUCT_ORGANIZATION_CODE_ERR_DES = "构造企业组织机构代码扩展域对象失败";

    public static final String CONSTRUCT_IDENTIFY_CODE_ERR = "850512";

    public static final String CONSTRUCT_IDENTIFY_CODE_ERR_DES = "构造个人身份标识码扩展域对象失败";

    public static final String CONSTRUCT_INSURANCE_NUMBER_ERR = "850508";

    public static final String CONSTRUCT_INSURANCE_NUMBER_ERR_DES = "构造个人社会保险号扩展域对象失败";

    public static final String CONSTRUCT_TAXATION_NUMBER_ERR = "850511";

    public static final String CONSTRUCT_TAXATION_NUMBER_ERR_DES = "构造企业税号扩展域对象失败";

    public static final String CONSTRUCT_CERTIFICATE_POLICIES_ERR = "850515";

    public static final String CONSTRUCT_CERTIFICATE_POLICIES_ERR_DES = "构造证书策略扩展域对象失败";

    public static final String CONSTRUCT_BASIC_CONSTRAINTS_ERR = "850516";

    public static final String CONSTRUCT_BASIC_CONSTRAINTS_ERR_DES = "构造基本限制扩展域对象失败";

    public static final String CONSTRUCT_POLICY_CONSTRAINTS_ERR = "850517";

    public static final String CONSTRUCT_POLICY_CONSTRAINTS_ERR_DES = "构造策略限制扩展域对象失败";

    public static final String CONSTRUCT_POLICY_MAPPINGS_ERR = "850518";

    public static final String CONSTRUCT_POLICY_MAPPINGS_ERR_DES = "构造策略映射扩展域对象失败";

    public static final String CONSTRUCT_EXTENDED_KEY_USAGE_ERR = "850519";

    public static final String CONSTRUCT_EXTENDED_KEY_USAGE_ERR_DES = "构造增强密钥用法扩展域对象失败";

    public static final String CONSTRUCT_NAME_CONSTRAINTS_ERR = "850520";

    public static final String CONSTRUCT_NAME_CONSTRAINTS_ERR_DES = "构造名称限制扩展域对象失败";

    public static final String CONSTRUCT_CRL_DIST_POINT_ERR = "850521";

    public static final String CONSTRUCT_CRL_DIST_POINT_ERR_DES = "构造CRL分布点扩展域对象失败";

    public static final String EXT_ENCODING_DATA_NULL = "850503";

    public static final String EXT_ENCODING_DATA_NULL_DES = "扩展域的数据项为空";

    public static final String EXT_ENCODING_CRLNUMBER_NULL = "850502";

    public static final String EXT_ENCODING_CRLNUMBER_NULL_DES = "CRLNUMBER数据为空";

    public static final String SELF_EXT_ENCODING_NULL = "850500";

    public static final String SELF_EXT_ENCODING_NULL_DES = "自定义扩展域编码类型为空";

    public static final String SELF_EXT_ENCODING_UNSUP = "850501";

    public static final String SELF_EXT_ENCODING_UNSUP_DES = "自定义扩展域编码类型不支持";

    public static final String EXT_ENCODING_DATATYPE_NOT = "850504";

    public static final String EXT_ENCODING_DATATYPE_NOT_DES = "扩展域的数据类型在该方法中不支持";

    public static final String EXT_ENCODE_GENERALNAMES_ERR = "850505";

    public static final String EXT_ENCODE_GENERALNAMES_ERR_DES = "GeneralNames编码时出错";

    public static final String CONSTRUCT_AUTHORITY_KEY_IDENTIFIER_ERR = "850527";

    public static final String CONSTRUCT_AUTHORITY_KEY_IDENTIFIER_ERR_DES = "解析机构密钥标识符扩展域对象失败";

    public static final String CONSTRUCT_AUTHORITY_INFOMATION_ACCESS_ERR = "850528";

    public static final String CONSTRUCT_AUTHORITY_INFOMATION_ACCESS_ERR_DES = "解析机构信息访问控制扩展域对象失败";

    public static final String CONSTRUCT_SUBJECT_KEY_IDENTIFIER_ERR = "850514";

    public static final String CONSTRUCT_SUBJECT_KEY_IDENTIFIER_ERR_DES = "构造主题密钥标识符扩展域对象失败";

    public static final String CONSTRUCT_SUBJECT_ALT_NAME_ERR = "850522";

    public static final String CONSTRUCT_SUBJECT_ALT_NAME_ERR_DES = "构造主题替换名扩展域对象失败";

    public static final String CONSTRUCT_ISSUER_ALTERNATIVE_NAMES_ERR = "850523";

    public static final String CONSTRUCT_ISSUER_ALTERNATIVE_NAMES_ERR_DES = "构造颁发者备用名扩展域对象失败";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_ERR = "850526";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_ERR_DES = "8505构造自定义扩展域失败";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_STRINGERR = "850524";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_STRINGERR_DES = "构造自定义扩展域失败,编码类型不能为空";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_OIDERR = "850513";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_OIDERR_DES = "构造自定义扩展域失败，扩展域OID不能为空";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_EXTENSIONERR = "850525";

    public static final String CONSTRUCT_SELFDEF_EXTENSION_EXTENSIONERR_DES = "构造自定义扩展域失败,扩展域值不能为空";

    /**
     * LOAD_P12_ERR through P12_GENERATE_ERR take the consecutive PKCS codes 850605 to 850609,
     * interleaved with envelope and signed-data codes.
     */
    public static final String LOAD_P12_ERR = "850605";

    public static final String LOAD_P12_ERR_DES = "载入P12对象错误";

    public static final String NOT_ENVELOPED_DATA_TYPE_ERR = "850632";

    public static final String NOT_ENVELOPED_DATA_TYPE_ERR_DES = "数据类型不是数字信封";

    public static final String DECRYPT_P12_ERR = "850606";

    public static final String DECRYPT_P12_ERR_DES = "解析P12失败，请重新确认解密口令";

    public static final String P12_GETPRVKEY_ERR = "850607";

    public static final String P12_GETPRVKEY_ERR_DES = "获取P12私钥失败";

    public static final String P12_GETPUBCERT_ERR = "850608";

    public static final String P12_GETPUBCERT_ERR_DES = "获取P12公钥证书失败";

    public static final String P12_GENERATE_ERR = "850609";

    public static final String P12_GENERATE_ERR_DES = "产生PKCS12结构失败";

    public static final String NOT_SIGNED_DATA_TYPE_ERR = "850631";

    public static final String NOT_SIGNED_DATA_TYPE_ERR_DES = "数据类型不是签名数据";

    public static final String SIGNEDDATA_CERTIFICATE_NOT_MATCH_ERR = "850635";

    public static final String SIGNEDDATA_CERTIFICATE_NOT_MATCH_ERR_DES = "使用的公钥证书和签名者的私钥证书不匹配";

    public static final String NOT_SIGN_ENV_DATA_TYPE_ERR = "850633";

    public static final String NOT_SIGN_ENV_DATA_TYPE_ERR_DES = "数据类型不是签名数字信封";

    public static final String ENVELOP_CERTIFICATE_NOT_MATCH_ERR = "850634";

    public static final String ENVELOP_CERTIFICATE_NOT_MATCH_ERR_DES = "使用的私钥证书和封装数字信封的公钥证书不匹配";

    public static final String SIGNEDANDENVELOP_CERTIFICATE_NOT_MATCH_ERR = "850636";

    public static final String SIGNEDANDENVELOP_CERTIFICATE_NOT_MATCH_ERR_DES =
            "使用的私钥证书和封装带签名的数字信封的公钥证书不匹配";

    public static final String UNSUPPORT_ENCRYPT_ALG_ERR = "850621";

    public static final String UNSUPPORT_ENCRYPT_ALG_ERR_DES = "产生数字信封数据,加密算法不支持";

    public static final String GEN_RECIPIENT_ERR = "850651";

    public static final String GEN_RECIPIENT_ERR_DES = "产生数字信封接收者失败";

    public static final String UNSUPPORT_ENCRYPT_ALG_SIGNANDENVELOP_ERR = "850629";

    public static final String UNSUPPORT_ENCRYPT_ALG_SIGNANDENVELOP_ERR_DES = "产生签名数字信封数据,算法不支持";

    public static final String NULL_P7_SIGNANDENVELOP_CERT_ERR = "850626";

    public static final String NULL_P7_SIGNANDENVELOP_CERT_ERR_DES = "产生签名数字信封数据的证书为空";

    public static final String FAIL_P7_SIGNANDENVELOP_GENERATE_ERR = "850628";

    public static final String FAIL_P7_SIGNANDENVELOP_GENERATE_ERR_DES = "产生签名数字信封数据失败";

    public static final String FAIL_P7_SIGNANDENVELOP_PARSE_ERR = "850627";

    public static final String FAIL_P7_SIGNANDENVELOP_PARSE_ERR_DES = "解析签名数字信封数据失败";

    public static final String NULL_P7_ENVELOP_CBC_ERR = "850622";

    public static final String NULL_P7_ENVELOP_CBC_ERR_DES = "产生数字信封数据，CBC参数为空";

    public static final String FAIL_P7_GENERATEKEY_ERR = "850620";

    public static final String FAIL_P7_GENERATEKEY_ERR_DES = "产生数字信封数据，产生会话密钥失败";

    public static final String FAIL_P7_ENVELOP_GENERATE_ERR = "850623";

    public static final String FAIL_P7_ENVELOP_GENERATE_ERR_DES = "产生数字信封数据失败";

    public static final String FAIL_P7_ENVELOP_PARSE_ERR = "850624";

    public static final String FAIL_P7_ENVELOP_PARSE_ERR_DES = "解析数字信封数据失败";

    public static final String GEN_SIGN_PRIKEY_TYPE_ERR = "850653";

    public static final String GEN_SIGN_PRIKEY_TYPE_ERR_DES = "产生签名数据时私钥类型不支持";

    public static final String LOAD_CMS_ENVELOP_ERR = "850644";

    public static final String LOAD_CMS_ENVELOP_ERR_DES = "加载数字信封数据失败";

    public static final String PARSER_CMS_ENVELOP_ERR = "850645";

    public static final String PARSER_CMS_ENVELOP_ERR_DES = "解析数字信封中的明文失败";

    public static final String PARSER_CMS_ENVELOP_NULL_SRC_ERR = "850646";

    public static final String PARSER_CMS_ENVELOP_NULL_SRC_ERR_DES = "解析数字信封中的明文失败，没有待解析的明文";

    public static final String HASH_ALG_NOTMATCH_ERR = "850652";

    public static final String HASH_ALG_NOTMATCH_ERR_DES = "文摘值与签名数据中的签名算法不匹配";

    public static final String RE_SIGN_NULL_SRC_ERR = "850647";

    public static final String RE_SIGN_NULL_SRC_ERR_DES = "复签签名时，没有待签名的明文";

    public static final String RE_SIGN_NULL_SIGN_ERR = "850648";

    public static final String RE_SIGN_NULL_SIGN_ERR_DES = "复签签名时，没有加载先前的签名数据";

    public static final String VERIFY_P7_SIGNEDDATA_CERT_NOTFUND_ERR = "850649";

    public static final String VERIFY_P7_SIGNEDDATA_CERT_NOTFUND_ERR_DES = "验证签名时，签名数据中缺少签名者证书";

    public static final String VERIFY_P7_SIGNEDDATA_READ_SRC_ERR = "850650";

    public static final String VERIFY_P7_SIGNEDDATA_READ_SRC_ERR_DES = "验证签名时，读取原文失败";

    public static final String VERIFY_P7_SIGNEDDATA_ERR_DES = "验证PKCS7签名失败";

    public static final String NULL_P7_ENVELOP_PARSE_ERR = "850625";

    public static final String NULL_P7_ENVELOP_PARSE_ERR_DES = "待解析数字信封数据为空";

    public static final String GEN_CRYPTO_API_SIGNED_AND_ENVELOP_ERR = "850642";

    public static final String GEN_CRYPTO_API_SIGNED_AND_ENVELOP_ERR_DES = "产生Crypto API形式的签名数字信封数据失败";

    public static final String GEN_CRYPTO_API_SIGNED_AND_ENVELOP_NULL_RECIPIENTCERT_ERR = "850643";

    public static final String GEN_CRYPTO_API_SIGNED_AND_ENVELOP_NULL_RECIPIENTCERT_ERR_DES =
            "产生Crypto API形式的签名数字信封数据，接收者证书为空";

    public static final String FAIL_CRYPTO_API_SIGNED_AND_ENVELOP_PARSE_ERR = "850637";

    public static final String FAIL_CRYPTO_API_SIGNED_AND_ENVELOP_PARSE_ERR_DES = "解析Crypto API的签名数字信封数据失败";

    public static final String CRYPTO_API_SIGNED_AND_ENVELOP_CERTIFICATE_NOT_MATCH_ERR = "850639";

    public static final String CRYPTO_API_SIGNED_AND_ENVELOP_CERTIFICATE_NOT_MATCH_ERR_DES =
            "待解析的Crypto API签名数字信封数据中,接收者证书不匹配";

    public static final String CRYPTO_API_SIGNED_AND_ENVELOP_UNSUPPORT_ENCRYPT_ALG_ERR = "850640";

    public static final String CRYPTO_API_SIGNED_AND_ENVELOP_UNSUPPORT_ENCRYPT_ALG_ERR_DES =
            "解析的Crypto API签名数字信封数据,加密算法不支持";

    public static final String CRYPTO_API_SIGNED_AND_ENVELOP_VERIFY_SIGN_ERR = "850641";

    public static final String CRYPTO_API_SIGNED_AND_ENVELOP_VERIFY_SIGN_ERR_DES = "解析的Crypto API签名数字信封数据,签名验证失败";

    public static final String NULL_CRYPTO_API_SIGNED_AND_ENVELOP_PARSE_ERR = "850638";

    public static final String NULL_CRYPTO_API_SIGNED_AND_ENVELOP_PARSE_ERR_DES =
            "待解析的Crypto API签名数字信封数据中,加密信息为空";

    //证书申请书模块错误码
    public static final String GEN_P10_NO_PUBKEY_DES = "公钥必须不为空";

    /**
     * These P10 descriptions, like GEN_P10_NO_PUBKEY_DES above them, have no code constants of
     * their own.
     */
    public static final String GEN_P10_NO_SIGNKEY_DES = "签名私钥必须不为空";

    public static final String GEN_P10_NO_SUBJECT_DES = "主题信息必须不为空";

    /**
     * 构造OCSP请求列表错误
     */
    public static final String GEN_OCSP_REQLIST_ERR = "850800";

    /**
     * Each OCSP code below has a Javadoc line above it and a _DES text after it. The values run
     * from 850800 to 850822, with INIT_OCSP_RESP_ERR, 850819, declared before GET_EXT_VALUE_ERR,
     * 850818.
     */
    public static final String GEN_OCSP_REQLIST_ERR_DES = "构造请求列表失败";

    /**
     * 初始化OCSP请求消息错误
     */
    public static final String INIT_OCSP_REQ_ERR = "850801";

    public static final String INIT_OCSP_REQ_ERR_DES = "解析OCSP请求时构造请求失败";

    /**
     * 从OCSP请求中获得证书
     */
    public static final String GET_CERT_FROM_REQ_ERR = "850802";

    public static final String GET_CERT_FROM_REQ_ERR_DES = "从OCSP请求中获得证书失败";

    /**
     * 验证OCSP请求的签名失败
     */
    public static final String VERIFY_OCSP_REQ_SIGN_ERR = "850803";

    public static final String VERIFY_OCSP_REQ_SIGN_ERR_DES = "验证OCSP请求的签名失败";

    /**
     * 获得OCSP请求编码
     */
    public static final String GET_OCSP_REQ_ENCODE_ERR = "850804";

    public static final String GET_OCSP_REQ_ENCODE_ERR_DES = "获得OCSP请求的编码失败";

    /**
     * 产生基本OCSP响应时，获得编码错误
     */
    public static final String GET_BASIC_OCSP_RESP_ENCODE_ERR = "850805";

    public static final String GET_BASIC_OCSP_RESP_ENCODE_ERR_DES = "获得基本OCSP响应的编码失败";

    /**
     * 验证OCSP响应的签名失败
     */
    public static final String VERIFY_OCSP_RESP_SIGN_ERR = "850806";

    public static final String VERIFY_OCSP_RESP_SIGN_ERR_DES = "验证OCSP响应的签名失败";

    /**
     * 从OCSP响应中获得证书
     */
    public static final String GET_CERT_FROM_RESP_ERR = "850807";

    public static final String GET_CERT_FROM_RESP_ERR_DES = "从OCSP响应中获得证书失败";

    /**
     * 对响应数据签名
     */
    public static final String SIGN_RESP_ERR = "850808";

    public static final String SIGN_RESP_ERR_DES = "对响应数据签名失败";

    /**
     * 构造响应列表
     */
    public static final String GEN_OCSP_RESPLIST_ERR = "850809";

    public static final String GEN_OCSP_RESPLIST_ERR_DES = "构造响应列表失败";

    /**
     * 获得证书ID
     */
    public static final String GEN_CERT_ID_ERR = "850810";

    public static final String GEN_CERT_ID_ERR_DES = "构造状态查询请求中的证书ID失败";

    /**
     * 获得响应者ID
     */
    public static final String GEN_RESP_ID_ERR = "850811";

    public static final String GEN_RESP_ID_ERR_DES = "构造状态查询响应中的响应者ID失败";

    /**
     * 获得TBSRequest编码
     */
    public static final String GEN_OCSP_TBSREQ_ERR = "850812";

    public static final String GEN_OCSP_TBSREQ_ERR_DES = "OCSP TBSReq编码失败";

    /**
     * 获得OCSP响应编码
     */
    public static final String GET_OCSP_RESP_ENCODE_ERR = "850813";

    public static final String GET_OCSP_RESP_ENCODE_ERR_DES = "获得OCSP响应的编码失败";

    /**
     * 获得基本响应
     */
    public static final String GET_BASIC_OCSP_RESP_FROM_RESP_ERR = "850814";

    public static final String GET_BASIC_OCSP_RESP_FROM_RESP_ERR_DES = "从证书状态查询响应中,获得基本响应失败";

    /**
     * 获得BasicOCSPResponse的ResponseData
     */
    public static final String GET_TBS_ResponseData_ERR = "850815";

    public static final String GET_TBS_ResponseData_ERR_DES = "获得TBCResponseData失败";

    /**
     * 获得ProducedAt
     */
    public static final String GET_PRODUCEDAT_ERR = "850816";

    public static final String GET_PRODUCEDAT_ERR_DES = "获得ProducedAt失败";

    /**
     * 获得TBSRequest
     */
    public static final String GET_TBSRequest_ERR = "850817";

    public static final String GET_TBSRequest_ERR_DES = "获得TBSRequest失败";

    /**
     * 初始化OCSP RESP对象失败
     */
    public static final String INIT_OCSP_RESP_ERR = "850819";

    public static final String INIT_OCSP_RESP_ERR_DES = "构造OCSP Resp失败";

    /**
     * 获得OCSP扩展值失败
     */
    public static final String GET_EXT_VALUE_ERR = "850818";

    public static final String GET_EXT_VALUE_ERR_DES = "获得OCSP扩展值失败";

    /**
     * 获得注销时间失败
     */
    public static final String GET_REVOKE_TIME_ERR = "850820";

    public static final String GET_REVOKE_TIME_ERR_DES = "获得注销时间失败";

    /**
     * 获得本次更新失败
     */
    public static final String GET_THIS_UPDATE_ERR = "850821";

    public static final String GET_THIS_UPDATE_ERR_DES = "获得本次更新失败";

    /**
     * 获得下次更新失败
     */
    public static final String GET_NEXT_UPDATE_ERR = "850822";

    public static final String GET_NEXT_UPDATE_ERR_DES = "获得下次更新失败";

    /**
     * license相关
     */
    public static final String LICENSE_IP_ERR = "850003";

    /**
     * The license codes continue the 8500 core group after FINI and OPSESSION.
     */
    public static final String LICENSE_IP_ERR_DES = "检查license中的IP限制失败";

    public static final String LICENSE_END_DATE_ERR = "850004";

    public static final String LICENSE_END_DATE_ERR_DES = "使用期限已经超过license限制";

    public static final String LICENSE_END_DATE_NOTFOUND_ERR = "850005";

    public static final String LICENSE_END_DATE_NOTFOUND_ERR_DES = "试用版license中有效期不能为空";

    public static final String LICENSE_IP_NOTFOUND_ERR = "850006";

    public static final String LICENSE_IP_NOTFOUND_ERR_DES = "正式版license中主机IP不能为空";

    /**
     * READ_LICENSE_ERR, 850007, is the highest code in the 8500 group.
     */
    public static final String READ_LICENSE_ERR = "850007";

    public static final String READ_LICENSE_ERR_DES = "读取license文件失败";
    
    //错误码
    protected String errCode = null;

    //错误描述
    protected String errDesc = null;

    //历史异常
    protected Exception history = null;

    //扩展错误描述
    protected String errDescEx = null;

    /**
     * Sets only the code; errDesc, history and errDescEx stay null. With nothing else set,
     * toString prints just the code followed by ": ".
     */
    public PKIException(String _errCode) {
        errCode = _errCode;
    }

    /**
     * Keeps the cause in the history field, where getHistory and toString read it. Because errDesc
     * stays null, toString shows the code and then the cause's text with no description line.
     */
    public PKIException(String _errCode, Exception _history) {
        errCode = _errCode;
        history = _history;
    }

    /**
     * The usual form takes a code constant and its _DES text, for example new
     * PKIException(SN_NULL, SN_NULL_DES).
     */
    public PKIException(String _errCode, String _errDesc) {
        errCode = _errCode;
        errDesc = _errDesc;
    }

    /**
     * Sets the code, description and cause at once; errDescEx stays null until appendMsg is
     * called.
     */
    public PKIException(String _errCode, String _errDesc, Exception _history) {
        errCode = _errCode;
        errDesc = _errDesc;
        history = _history;
    }

    /**
     * 获得错误码
     *
     * @return 错误码
     */
    public String getErrCode() {
        return errCode;
    }

    /**
     * 获得错误描述
     *
     * @return 错误描述
     */
    public String getErrDesc() {
        // Returns the bare description. Text added by appendMsg shows up only in getErrDescEx,
        // getMessage and toString.
        return errDesc;
    }

    /**
     * 获得引起异常的历史异常
     *
     * @return 引起异常的历史异常
     */
    public Exception getHistory() {
        // Returns the cause given to a two- or three-argument constructor, or null when none was
        // given.
        return history;
    }

    /**
     * @return String 由错误码、错误描述和历史异常组成的字串
     */
    @Override
    public String toString() {
        // Builds "code: description[  extra]" plus a newline, then appends the cause's text.
        // Example: code 850402 with SN_NULL_DES, appendMsg("x") and no cause gives 850402, a colon
        // and a space, the description, two spaces, x and a newline.
        StringBuffer exString = new StringBuffer();
        exString.append(errCode + ": ");
        // The description line, together with any appendMsg text, is written only when errDesc is
        // set. When errDesc is null, an extra message is left out of this string.
        if (errDesc != null) {
            exString.append(getErrDescEx() + "\n");
        }

        // The cause's text follows the newline directly, with no label and no trailing newline of
        // its own.
        if (history != null) {
            exString.append(history.toString());
        }

        return exString.toString();
    }

    /**
     * 设置扩展描述，输出错误描述时自动附加在设定的错误描述之后
     *
     * @param msg
     */
    public void appendMsg(String msg) {
        // Replaces rather than adds, so a second call overwrites the first message. Passing null
        // removes the extra text again, since every reader tests errDescEx for null.
        errDescEx = msg;
    }

    public String getErrDescEx() {
        // Joins the description and the extra text with two spaces, so description D and extra x
        // give "D  x". Without extra text, the description is returned unchanged, even when it is
        // null.
        return (errDescEx == null) ? errDesc : errDesc + "  " + errDescEx;
    }

    /**
     * 返回错误码和错误描述信息，有扩展描述时附加在括号中
     *
     * @return Message 错误信息
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // The 4 is only an initial capacity; StringBuffer grows as the parts are appended, so it
        // does not limit the message length.
        StringBuffer Msg = new StringBuffer(4);

        // Produces the code label and code, two spaces, the description label and description,
        // then the extra text in parentheses. Unlike toString, it does not go through getErrDescEx
        // and never includes the cause.
        Msg.append("错误码：");
        Msg.append(errCode);

        Msg.append("  错误信息：");
        Msg.append(errDesc);

        // Example: code 850605 with LOAD_P12_ERR_DES and appendMsg("file") yields the two labelled
        // fields followed by (file) with no space before it.
        if (errDescEx != null) {
            Msg.append("(" + errDescEx + ")");
        }

        return Msg.toString();
    }
}

/*
 * Builds request URLs for a remote document, contract and signing server. Each builder starts from
 * a base address, appends a servlet path and a fixed query through alertUrl, and then adds its own
 * parameters. The base comes either from the caller's conUrl argument or, in the parameterless and
 * fallback variants, from readConfiguration, which loads it from an esa.txt file under the storage
 * path that FileUtils reports. Every builder writes its result into the one static url field and
 * returns that field, so each call overwrites the previous result and callers must use the
 * returned string before building another. Most builders return null when no usable base address
 * is available.
 */
package org.melrodex.pdfdroid.sql;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.melrodex.pdfdroid.analysis.FileUtils;

/**
 * 获得对应的服务地址
 *
 */
public class SqlServlet {

	/**
	 * Shared result buffer for the whole class. Its initial default is replaced by the first
	 * builder call, since every builder assigns it from conUrl, from the configuration file or to
	 * null. After a call it holds that call's result.
	 */
	private static  String url="http://192.168.1.155:8080/APWebPF";
	/**
	 * Software version sent as the sofft parameter in every query that alertUrl appends. It is
	 * public and changeable through setSofft, which affects only URLs built afterwards.
	 */
	public static String sofft="3.0";
	/**
	 * Sent unchanged as sys in every query appended by alertUrl.
	 */
	private static  String sys="2";//客户端的系统标志

	 /**
	  * Fixed value sent as isPDFORWEB in every query appended by alertUrl.
	  */
	 private static String isPDFORWEB="2";

	/**
	 * 重载获取登录(新增)地址
	 * @param iemi
	 * @return
	 */
	public static String getURLLogin(String iemi,String u){
		// Unlike most builders, this one never calls alertUrl. The result is the configured base
		// plus an optional ?u= parameter, with no servlet path and no sys, flag or sofft
		// parameters. When readConfiguration finds no usable address, null is returned.
		boolean fal=readConfiguration();
		if(fal){
			if(u!=null)
				url=url+"?u="+u;
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取登录地址
	 * @return
	 */
	public static String getURLUserLogin(String conUrl){
		// Pattern shared by most builders. The caller's address replaces the shared url first,
		// then a non-empty address gets the servlet path and standard query from alertUrl, and
		// null or empty input yields null. With flag 1 the result is conUrl +
		// /MobileServlet?sys=2&flag=1&sofft=3.0&isPDFORWEB=2 while sofft still has its default.
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("1");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取绑定证书地址
	 * @return
	 */
	public static String getURLBindingCertInfo(String imei,String unameregister,String upasswordregister,String equipment){
		// The base address comes from the configuration file, not from the caller. Each credential
		// is percent-encoded with encodeParam and added only when non-null and non-empty, so a
		// blank user name leaves UserName out entirely rather than sending an empty value.
		boolean fal=readConfiguration();
		if(fal){
			alertUrl("4");
			if(imei!=null && !"".equals(imei)) url=url+"&EquId="+encodeParam(imei);
			if(unameregister!=null && !"".equals(unameregister)) url=url+"&UserName="+encodeParam(unameregister);
			if(upasswordregister!=null && !"".equals(upasswordregister)) url=url+"&Pwd="+encodeParam(upasswordregister);
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取证书锁定信息地址
	 * @return
	 */
	public static String getURLbLockingInfo(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("4");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 * Changes the version appended by all later alertUrl calls; URLs that were already returned
	 * keep the old value.
	 */
	public static void setSofft(String sofft)
	{
		SqlServlet.sofft=sofft;
	}

	/**
	 *获取提交签章生成回执PDF地址
	 * @return
	 */
	public static String getURLsubmitSign(String conUrl,String docId,String userId){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			// Flag 105 is above every range alertUrl checks, so no servlet segment is added. The
			// query goes straight after the caller's address, followed by userId and then docId,
			// both unencoded.
			alertUrl("105");
			if(userId!=null && !"".equals(userId)) url=url+"&userId="+userId;
			if(docId!=null && !"".equals(docId)) url=url+"&docId="+docId;
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取下载证书列表地址
	 * @return
	 */
	public static String getURLDownloadCertInfoList(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("5");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取证书下载地址
	 * @return
	 */
	public static String getURLDownloadCertInfo(String conUrl,String certId){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("6");
			// certId is sent under the name certNum, and only when it is non-empty.
			if(certId!=null && !"".equals(certId)) url=url+"&certNum="+certId;
		}else{
			url=null;
		}
		return url;
	}
	/**
	 *获取APP下载地址
	 * @return
	 */
	public static String getURLDownLoadApp(String conUrl){
		// Flags 61 to 100, such as 73 here, are routed by alertUrl to ExtraServlet.
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("73");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *修改用户口令地址
	 * @return
	 */
	public static String getURLAlertUserPwd(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("74");
		}else{
			url=null;
		}
		return url;
	}


	/**
	 *注册新用户地址
	 * @return
	 */
	public static String getURLNewUserLogin(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("75");
		}else{
			url=null;
		}
		return url;
	}
	/**
	 *注销设备地址
	 * @return
	 */
	public static String getURLCancelEquiInfo(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("76");
		}else{
			url=null;
		}
		return url;
	}
	/**
	 *注册用户信息地址
	 * @return
	 */
	public static String getURLRegisterUserInfo(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("77");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *注册证书信息地址
	 * @return
	 */
	public static String getURLRegisterCertInfo(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("78");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *更新证书信息地址
	 * @return
	 */
	public static String getURLUpdataCertInfo(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("79");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *注销证书信息地址
	 * @return
	 */
	public static String getURLCancelCertInfo(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("80");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取app版本信息地址
	 * @return
	 */
	public static String getURLAppVersion(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("81");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取用户证书状态管控地址
	 * @return
	 */
	public static String getURLCertTestfo(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			// Flag 100 is the upper bound of the ExtraServlet range; any higher flag would get no
			// servlet path.
			alertUrl("100");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 * 重载获取待签章文件列表
	 * @return
	 */
	public static String getURLPdfFileList(String conUrl,String userId,String isSignature,String page,String tag){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			// Optional parameters are checked only for null, so an empty string still produces an
			// empty value: page "" adds &page=. The append order fixes the query order: page,
			// userId, isSignature, tag.
			alertUrl("8");
			if(page!=null) url=url+"&page="+page;
			if(userId!=null) url=url+"&userId="+userId;
			if(isSignature!=null) url=url+"&isSignature="+isSignature;
			if(tag != null) url=url+"&tag="+tag;
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取文件地址
	 * @return
	 */
	public static String getURLPdfFile(String conUrl,String iemi,String docId){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("9");
			// The value is appended unencoded, so a docId containing & or spaces would change the
			// query structure.
			if(docId != null) url=url+"&docId="+docId;
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *预览文件
	 * @return
	 */
	public static String getURLPreviewPdfFile(String conUrl,String docId){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("10");
			if(docId!=null) url=url+"&docId="+docId;
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取印章列表地址
	 * @return
	 */
	public static String getURLSealFileList(String conUrl,String loginname){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("11");
			if(loginname!=null) url=url+"&loginname="+loginname;
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取印章盖章地址
	 * @return
	 */
	public static String getURLAddWtrting(String imei,String sealId,String docId,String position, String nativephone){
		// The base comes from the configuration file rather than from a caller address. All five
		// values are appended unencoded when non-null, in the order sealId, docId, position, imei,
		// nativephone, whatever the argument order.
		boolean fal=readConfiguration();
		if(fal){
			alertUrl("12");
			if(sealId!=null) url=url+"&sealId="+sealId;
			if(docId!=null) url=url+"&docId="+docId;
			if(position!=null) url=url+"&position="+position;
			if(imei!=null) url=url+"&imei="+imei;
			if(nativephone!=null) url=url+"&nativephone="+nativephone;
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取签名id地址
	 * @return
	 */
	public static String getURLFileIDSignature(String conUrl){
		url=conUrl;
		if(conUrl!=null && !"".equals(conUrl)){
			alertUrl("13");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *签章拒签地址
	 * @return
	 */
	public static String getURLFileRefuseSign(String conUrl){
		// Two-source lookup: a non-empty caller address wins, otherwise readConfiguration is
		// tried, and null is returned only when both give nothing. The endorse, signature,
		// contract and attachment builders below that fall back to the file use the same shape.
		if(conUrl!=null && !"".equals(conUrl)){
			url=conUrl;
			alertUrl("14");
		}else{
			boolean fal=readConfiguration();
				if(fal){
					alertUrl("14");
				}else{
					url=null;
			  }
		}
		return url;
	}

	/**
	 *获取第三方文档提交点击确定按钮地址
	 * @return
	 */
	public static String getURLOutAddWriting(){
		// Parameterless variants depend entirely on esa.txt. With flag 15 the result is the stored
		// base plus /MobileServlet and the standard query.
		boolean fal=readConfiguration();
		if(fal){
			alertUrl("15");
		}else{
			url=null;
		}
		return url;
	}

	/**
	 *获取签章背书地址
	 * @return
	 */
	public static String getURLFileWriteEndorse(String conUrl){
		if(conUrl!=null && !"".equals(conUrl)){
			url=conUrl;
			alertUrl("16");
		}else{
			boolean fal=readConfiguration();
				if(fal){
					alertUrl("16");
			   }else{
				   url=null;
			   }
		}
		return url;
	}


   /**
    * 获取签章数字签名(多)地址
    * @return
    */
	public static String getURLSignature(String conUrl){
		if(conUrl!=null && !"".equals(conUrl)){
			url=conUrl;
			alertUrl("17");
		}else{
			boolean fal =readConfiguration();
			if(fal){
				alertUrl("17");
			}else{
				url=null;
			}
		}
		return url;
	}
	/**
	 * 重载获取签章数字签名地址
	 * @return
	 */
	public static String getURLSignature(){
		// This uses the same flag as the one-argument overload but has no caller-address option,
		// so it yields null whenever the configuration file gives nothing.
		boolean fal=readConfiguration();
		if(fal){
			alertUrl("17");
		}else{
			url=null;
		}
		return url;
	}
	 /**
	  * 获取签章背书(多)地址
	  * @return
	  */
		public static String getURLWriteEndorse(String conUrl){
			// Unlike getURLFileWriteEndorse, this overload does not fall back to the configuration
			// file; an empty address yields null.
			if(conUrl!=null && !"".equals(conUrl)){
				url=conUrl;
				alertUrl("18");
			}else{
				url=null;
			}
			return url;
		}
		/**
	   * 重载获取签章背书(多)地址
	   * @return
	   */
	public static String getURLWriteEndorse(){
		// The file-based counterpart of the overload above, with the same flag 18 MobileServlet
		// route.
		boolean fal=readConfiguration();
		if(fal){
			alertUrl("18");
		}else{
			url=null;
		}
		return url;
	 }

		/**
		 *保存pdf文件地址
		 * @return
		 */
		public static String getURLSavePDFFile(String conUrl){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("19");
			}else{
				url=null;
			}
			return url;
		}


		/**
		 *保存合同pdf文件地址
		 * @return
		 */
		public static String getURLSaveContractPDFFile(String conUrl){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				// Flag 63 routes to ExtraServlet.
				alertUrl("63");
			}else{
				url=null;
			}
			return url;
		}

		/**
		 *保存合同pdf文件地址
		 * @return
		 */
		public static String getURLSaveContractPDFFile1(String conUrl){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				// Flag 40 routes to DocumentServlet, giving the same URL as getSaveNewContractUrl
				// for the same address.
				alertUrl("40");
			}else{
				url=null;
			}
			return url;
		}

		/**
		 *确认请求地址
		 * @return
		 */
		public static String getURLConfirmation(String conUrl,String docId){
			// docId is appended in both branches after the standard query, so it always follows
			// flag=20.
			if(conUrl!=null && !"".equals(conUrl)){
				url=conUrl;
				alertUrl("20");
				if(docId!=null) url=url+"&docId="+docId;
			}else{
				boolean fal= readConfiguration();
				if(fal){
					alertUrl("20");
					if(docId!=null) url=url+"&docId="+docId;
				}else{
					url=null;
				}
			}
			return url;
		}

		/**
		 * 重载确认请求地址(印章上传成功后)
		 * @param conUrl
		 * @return
		 */
		public static String getURLConfirmation(String conUrl){
			// Returns an empty string when no address is given and the shared url is already
			// empty, so the outcome depends on what the previous builder call left in url. Any
			// other input replaces url with conUrl and appends the flag 21 DocumentServlet route.
			if(conUrl==null && "".equals(url)){
				if("".equals(url)){
					url="";
				}else
				 url=null;
			}else{
				url=conUrl;
				alertUrl("21");
			}
			return url;
		}
		/**
		 * 重载确认请求地址(印章上传成功后)
		 * @return
		 */
		public static String getURLConfirmation(){
			// There are three outcomes. A non-empty stored address gets flag 21. An empty esa.txt
			// makes readConfiguration leave url as "", which is returned as is. Any other case
			// gives null. If the storage path itself is unavailable, readConfiguration leaves url
			// untouched, so the earlier value decides between the last two cases.
			boolean fal= readConfiguration();
			if(fal&&!"".equals(url)){
				alertUrl("21");
			}else if("".equals(url)){
				url="";
			}else{
				url=null;
			}
			return url;
		}

		/**
		 *确认请求链接地址地址
		 * @return
		 */
		public static String getURLConfirmationLink(String conUrl){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("22");
			}else{
				url=null;
			}
			return url;
		}

		/**
		 *签章请求完成确认
		 * @return
		 */
		public static String getURLSignatureEnd(String status,String docId){
			boolean fal= readConfiguration();
			if(fal){
				// This reuses flag 20 from getURLConfirmation and adds status after docId, both
				// unencoded.
				alertUrl("20");
				if(docId!=null) url=url+"&docId="+docId;
				if(status!=null) url=url+"&status="+status;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 *获取组织架构树
		 * @return
		 */
		public static String getOrgTreeUrl(String conUrl,String userId,String orgId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("23");
				// Ids are skipped when null, empty or the four-letter string "null". For example,
				// userId "null" with orgId "7" adds only &orgId=7.
				if(userId!=null && !"null".equals(userId) && userId.length()>0){
					url=url+"&userId="+userId;}
				if(orgId!=null && !"null".equals(orgId) && orgId.length()>0){
					url=url+"&orgId="+orgId;
				}
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 读取存储的配置
		 */
		private static boolean readConfiguration(){
			// Loads the base address from esa.txt inside an esa directory under the storage path,
			// creating that directory when it is absent. The shared url is overwritten with
			// whatever readdata returns, even null or empty, and the result is true only for a
			// non-empty value. When getSDPATH gives null or empty, nothing is read, url keeps its
			// previous value and false is returned.
			boolean fal=false;
			FileUtils fileUtils=new FileUtils();
			String path=fileUtils.getSDPATH();
			if(path !=null && !"".equals(path)){
				 // The storage path is joined as given with no separator added, so a path of /sd/
				 // leads to the file /sd/esa/esa.txt.
				 String pathesa=path.concat("esa");
				 if(!fileUtils.isFileExist(pathesa))
		        	fileUtils.creatSDDir1(pathesa);
				 String configurationFilePath=pathesa+"/esa.txt";
				 url=fileUtils.readdata(configurationFilePath);
				 if(!(url==null||"".equals(url))) fal=true;
		   }
			return fal;
		}

		/****************************************  网银U盾地址  **********************************************/
		/**
		 * 网银登录修改密码
		 * @param username
		 * @param oldpassword
		 * @param newpassword
		 * @return
		 */
		public static String getURLAlert(String username,String oldpassword,String newpassword){
			boolean fal=readConfiguration();
			if(fal){
				// This bypasses alertUrl: the route and the ? are written here, so no sys, flag,
				// sofft or isPDFORWEB parameters are added. If username is null the query begins
				// ?&password=, because only account is added without a leading ampersand.
				url=url+"/DocumentServlet?";
			   if(username!=null) url=url+"account="+encodeParam(username);
			   if(oldpassword!=null) url=url+"&password="+encodeParam(oldpassword);
			   if(newpassword!=null) url=url+"&newpassword="+encodeParam(newpassword);
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 获取新文档
		 * @param conUrl
		 * @param docname
		 * @param userId
		 * @return
		 */
		public static String getNewFileListUrl(String conUrl,String docname,String userId){
			 url=conUrl;
			 if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("24");
					if(docname!=null) url=url+"&docname="+docname;
					if(userId!=null) url=url+"&userId="+userId;
			 }else{
				url=null;
			 }
			 return url;
		}

		/**
		 * 获取已选择人员列表
		 * @param conUrl
		 * @param userId
		 * @param orgId
		 * @return
		 */
		public static String getSelectUserUrl(String conUrl,String userId,String orgId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("25");
				if(userId!=null && !"null".equals(userId) && userId.length()>0) url=url+"&userId="+userId;
				if(orgId!=null && !"null".equals(orgId) && orgId.length()>0) url=url+"&orgId="+orgId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 获取人员列表
		 * @param conUrl
		 * @param userId
		 * @param orgId
		 * @param page
		 * @return
		 */
		public static String getUserListUrl(String conUrl,String userId,String orgId,String page){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				// Flag 31 also lands in DocumentServlet. page gets the same null, empty and "null"
				// filtering as the ids.
				alertUrl("31");
				if(userId!=null && !"null".equals(userId) && userId.length()>0) url=url+"&userId="+userId;
				if(orgId!=null && !"null".equals(orgId) && orgId.length()>0) url=url+"&orgId="+orgId;
				if(page!=null && !"null".equals(page) && page.length()>0) url=url+"&page="+page;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 印章获取
		 * @param conUrl
		 * @param sealId
		 * @return
		 */
		public static String getURLSealImg(String conUrl,String sealId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("32");
				if(sealId!=null && !"null".equals(sealId) && sealId.length()>0) url=url+"&sealId="+sealId;
			}else{
				url=null;
			}
			return url;
		}
		/**
		 * 新文档附件保存
		 * @param conUrl
		 * @return
		 */
		public static String getSaveNewFileUrl(String conUrl){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("26");
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 获取下载文件列表
		 * @param conUrl
		 * @param status
		 * @param userId
		 * @param page
		 * @return
		 */
		public static String getFileDownloadUrl(String conUrl,String status,String userId,String page){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("27");
				if(status!=null) url=url+"&status="+status;
				if(userId!=null) url=url+"&userId="+userId;
				if(page!=null) url=url+"&page="+page;
			}else{
				url=null;
			}
			return url;
		}



		/**
		 * 根据文档Id下载文件
		 * @param conUrl
		 * @param docId
		 * @return
		 */
		public static String getFileDownloadPageUrl(String conUrl,String docId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("28");
				// The document id is sent under the name Id.
				if(docId!=null) url=url+"&Id="+docId;
			}else{
				url=null;
			}
			return url;
		}

		public static String getURLdowDownloadPdfFile(String conUrl,String userId,String docId,String page,String tag,String downstatus){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("29");
			 if(docId!=null) url=url+"&Id="+docId;
			 if(userId!=null) url=url+"&userId="+userId;
			 if(page!=null) url=url+"&page="+page;
			 if(tag!=null) url=url+"&tag="+tag;
			 // downstatus is sent under the name status. Flag 29 routes to DocumentServlet.
			 if(downstatus!=null) url=url+"&status="+downstatus;

			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 根据文档Id获取签名信息
		 * @param conUrl
		 * @param docId
		 * @return
		 */
		public static String getFileDownloadPageInfoUrl(String conUrl,String docId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("30");
				// The document id is sent as signId for this flag.
				if(docId!=null) url=url+"&signId="+docId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 获取提醒列表
		 * @param status
		 * @param userId
		 * @return
		 */
		public static String getURLdowDownloadAlertStatus(String userId,String status){
			boolean fal=readConfiguration();
			if(fal){
				// The base is read from the configuration file, and flag 31 gives the same route
				// as getUserListUrl, with status before userId.
				alertUrl("31");
				if(status!=null) url=url+"&status="+status;
				if(userId!=null) url=url+"&userId="+userId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 根据文档Id下载文件流程信息
		 * @param conUrl
		 * @param docId
		 * @return
		 */
		public static String getFileFlowDetail(String conUrl,String docId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				// For the same arguments this produces exactly the same URL as
				// getFileDownloadPageUrl: flag 28 with Id.
				alertUrl("28");
				if(docId!=null) url=url+"&Id="+docId;
			}else{
				url=null;
			}
			return url;
		}
		/**
		 * 获取流程数据
		 * @param conUrl
		 * @return
		 */
		public static String getFileFlowListUrl(String conUrl){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("33");
			}else{
				url=null;
			}
			return url;
		}

		/************************************************合同*******************************************/

		/**
		 * 获取新合同地址
		 * @param conUrl
		 * @param docname
		 * @param userId
		 * @return
		 */
		public static String getNewContractListUrl(String conUrl,String docname,String userId){
			 url=conUrl;
			 if(conUrl!=null && !"".equals(conUrl)){
					// Flags 34 to 40 still route to DocumentServlet; only flag 41 and above reach
					// ContractServlet. Empty strings are skipped, and only the name is encoded.
					alertUrl("34");
					if(userId!=null && !"".equals(userId)) url=url+"&userId="+userId;
					if(docname!=null && !"".equals(docname)) url=url+"&name="+encodeParam(docname);
			 }else{
				url=null;
			 }
			 return url;
		}

		/**
		 * 获取新合同或者下载合同获取合同信息地址
		 * @param conUrl
		 * @param docId
		 * @return
		 */
		public static String getNewOrDownloadContractInfoUrl(String conUrl,String docId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("35");
				if(docId!=null)
					url=url+"&Id="+docId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 获取新合同或者签署合同获取合同信息地址
		 * @param conUrl
		 * @param docId
		 * @param userId
		 * @return
		 */
		public static String getNewOrSignContractInfoUrl(String conUrl,String docId,String userId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("36");
				if(docId!=null) url=url+"&Id="+docId;
				if(userId!=null) url=url+"&userId="+userId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 接入合同地址
		 * @param conUrl
		 * @param username
		 * @param userId
		 * @return
		 */
		public static String getSupplyContractUrl(String conUrl,String username,String userId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("37");
				if(username!=null) url=url+"&name="+username;
				if(userId!=null) url=url+"&userId="+userId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 获取待接入合同列表地址
		 * @param conUrl
		 * @param userId
		 * @param contractId
		 * @return
		 */
		public static String getSelectContractUrl(String conUrl,String userId,String contractId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("38");
				if(userId!=null) url=url+"&userId="+userId;
				if(contractId!=null) url=url+"&aggId="+contractId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 获取待接入合同列表地址
		 * @param conUrl
		 * @param chainId
		 * @return
		 */
		public static String getSelectContractUrl(String conUrl,String chainId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				// This overload uses flag 39 and a chainId parameter instead of userId and aggId.
				alertUrl("39");
				if(chainId!=null) url=url+"&chainId="+chainId;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 新合同保存地址
		 * @param conUrl
		 * @return
		 */
		public static String getSaveNewContractUrl(String conUrl){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("40");
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 重载获取待签章合同列表
		 * @return
		 */
		public static String getURLContractFileList(String conUrl,String userId,String isSignature,String page,String tag){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				// Flag 41 is the first one alertUrl routes to ContractServlet. isSignature is sent
				// under the shorter name isSign.
				alertUrl("41");
				if(page!=null) url=url+"&page="+page;
				if(userId!=null) url=url+"&userId="+userId;
				if(isSignature!=null) url=url+"&isSign="+isSignature;
				if(tag != null) url=url+"&tag="+tag;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 *获取待签章合同地址
		 * @return
		 */
		public static String getURLContractFile(String conUrl,String iemi,String userId,String contractId){
			url=conUrl;
			if(conUrl!=null && !"".equals(conUrl)){
				alertUrl("42");
				if(iemi!=null) url=url+"&iemi="+iemi;
				if(userId!=null) url=url+"&userId="+userId;
				if(contractId!=null) url=url+"&Id="+contractId;
			}else{
				url=null;
			}
			return url;
		}

		public static String getURLSealContractList(String loginname){
			// Same flag 11 and loginname parameter as getURLSealFileList, but the base is read
			// from the configuration file.
			boolean fal=readConfiguration();
			if(fal){
				alertUrl("11");
				if(loginname!=null) url=url+"&loginname="+loginname;
			}else{
				url=null;
			}
			return url;
		}

		public static String getURLSealContractList(String conUrl,String loginname){
			// Caller-address overload without the file fallback; an empty conUrl gives null.
			if(conUrl!=null && !"".equals(conUrl)){
				url=conUrl;
				alertUrl("11");
				if(loginname!=null) url=url+"&loginname="+loginname;
			}else{
				url=null;
			}
			return url;
		}

		/**
		 * 重载获取合同签名地址
		 * @return
		 */
		public static String getURLContractSignature(String conUrl){
			// Flag 44 routes to ContractServlet. The configuration file is used only when conUrl
			// is null or empty.
			if(conUrl!=null && !"".equals(conUrl)){
				url=conUrl;
				alertUrl("44");
			}else{
				boolean fal =readConfiguration();
				if(fal){
					alertUrl("44");
				}else{
					url=null;
				}
			}
			return url;
		}
		 /**
		  * 获取合同背书地址
		  * @return
		  */
			public static String getURLContractWriteEndorse(String conUrl){
				if(conUrl!=null && !"".equals(conUrl)){
					url=conUrl;
					alertUrl("45");
				}else{
					boolean fal=readConfiguration();
					if(fal){
						alertUrl("45");
					}else{
						url=null;
					}

				}
				return url;
			}


			/**
			 * 合同签章确认地址
			 * @param conUrl
			 * @return
			 */
			public static String getURLContractConfirmation(String conUrl,String docId){
				// The document id parameter name depends on where the base comes from: docId when
				// the caller supplies an address, Id when it comes from the configuration file.
				if(conUrl!=null && !"".equals(conUrl)){
					url=conUrl;
					alertUrl("46");
					if(docId!=null) url=url+"&docId="+docId;
				}else{
					boolean fal=readConfiguration();
					if(fal){
						alertUrl("46");
						if(docId!=null) url=url+"&Id="+docId;
					}else{
						url=null;
					}
				}
				return url;
			}

			/**
			 * 合同签章拒签地址
			 * @param conUrl
			 * @return
			 */
			public static String getURLContractRefuseSign(String conUrl){
				if(conUrl!=null && !"".equals(conUrl)){
					url=conUrl;
					// Flag 47 is shared with getURLAccessoryRefuseSign, so both produce identical
					// URLs for the same base.
					alertUrl("47");
				}else{
					boolean fal=readConfiguration();
					if(fal){
						alertUrl("47");
					}else{
						url=null;
					}

				}
				return url;
			}

			/**
			 * 获取下载合同列表
			 * @param conUrl
			 * @param status
			 * @param userId
			 * @param lastpage
			 * @return
			 */
			public static String getContractDownloadUrl(String conUrl,String status,String userId,String lastpage){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("48");
					if(status!=null) url=url+"&status="+status;
					if(userId!=null) url=url+"&userId="+userId;
					if(lastpage!=null) url=url+"&page="+lastpage;
				}else{
					url=null;
				}
				return url;
			}

			public static String getURLdowDownloadContractFile(String conUrl,String userId,String docId,String tag){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("49");
				 if(docId!=null) url=url+"&Id="+docId;
				 if(userId!=null) url=url+"&userId="+userId;
				 if(tag!=null) url=url+"&tag="+tag;
				}else{
					url=null;
				}
				return url;
			}

			/**
			 * 获取撤回合同地址
			 * @param conUrl
			 * @param docId
			 * @return
			 */
			public static String getURLDeleteContractFile(String conUrl,String docId,String userId){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("50");
					// The document id is sent as signId and is followed by userId.
					if(docId!=null) url=url+"&signId="+docId;
					if(userId!=null) url=url+"&userId="+userId;
				}else{
					url=null;
				}
				return url;
			}

			/**
			 * 合同流程列表
			 * @param conUrl
			 * @param docname
			 * @param userId
			 * @return
			 */
			public static String getContractFlowUrl(String conUrl,String docname,String userId){
				 url=conUrl;
				 if(conUrl!=null && !"".equals(conUrl)){
						alertUrl("51");
						// The name is percent-encoded and userId is not; both are skipped when
						// empty.
						if(docname!=null && !"".equals(docname)) url=url+"&name="+encodeParam(docname);
						if(userId!=null && !"".equals(userId)) url=url+"&userId="+userId;
				 }else{
					url=null;
				 }
				 return url;
			}

			/**
			 * 获取新合同附件列表
			 * @param conUrl
			 * @param docname
			 * @param userId
			 * @return
			 */
			public static String getNewAccessoryListUrl(String conUrl,String docname,String userId){
				 url=conUrl;
				 if(conUrl!=null && !"".equals(conUrl)){
						alertUrl("52");
					if(userId!=null && !"".equals(userId)) url=url+"&userId="+userId;
					// Unlike getNewContractListUrl, the name is appended without encoding and
					// after userId.
					if(docname!=null && !"".equals(docname)) url=url+"&name="+docname;
				 }else{
					url=null;
				 }
				 return url;
			}

			/**
			 * 撤回并重名附件信息地址
			 * @param conUrl
			 * @param docId
			 * @param aggId
			 * @return
			 */
			public static String getRevocationAccessoryInfoUrl(String conUrl,String docId,String aggId){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("53");
					if(docId!=null) url=url+"&Id="+docId;
					if(aggId!=null) url=url+"&aggId="+aggId;
				}else{
					url=null;
				}
				return url;
			}

			/**
			 * 新建合同附件地址
			 * @param conUrl
			 * @param docId
			 * @return
			 */
			public static String getNewOrDownloadAccessoryInfoUrl(String conUrl,String docId){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("54");
					if(docId!=null)	url=url+"&Id="+docId;
				}else{
					url=null;
				}
				return url;
			}

			/**
			 * 获取合同附件列表
			 * @param conUrl
			 * @param aggId
			 * @return
			 */
			public static String getNewAccessoryList(String conUrl,String aggId){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("55");
					if(aggId!=null) url=url+"&aggId="+aggId;
				}else{
					url=null;
				}
				return url;
			}
			/**
			 * 保存新建附件地址
			 * @param userId
			 * @param docname
			 * @param PersonIds
			 * @param receiveuserId
			 * @return
			 */
			public static String getSaveNewaccessoryUrl(String userId,String docname,String PersonIds,String receiveuserId){
				boolean fal=readConfiguration();
				if(fal){
					// The base comes from the configuration file. The query order is userId,
					// PersonIds, receiveuserId, docname, whatever the argument order.
					alertUrl("56");
					if(userId!=null) url=url+"&userId="+userId;
					if(PersonIds!=null) url=url+"&PersonIds="+PersonIds;
					if(receiveuserId!=null) url=url+"&receiveuserId="+receiveuserId;
					if(docname!=null) url=url+"&docname="+docname;
				}else{
					url=null;
				}
				return url;
			}

			/**
			 * 获取合同附件列表
			 * @param conUrl
			 * @param userId
			 * @return
			 */
			public static String getContractAccessoryListUrl(String conUrl,String userId){
				 url=conUrl;
				 if(conUrl!=null && !"".equals(conUrl)){
						alertUrl("57");
					if(userId!=null) url=url+"&userId="+userId;
				 }else{
					url=null;
				 }
				 return url;
			}

			/**
			 *获取待签章合同附件信息列表地址
			 * @return
			 */
			public static String getURLAccessoryFileList(String conUrl,String iemi,String userId,String isSignature,String page){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("58");
					if(iemi!=null) url=url+"&iemi="+iemi;
					if(userId!=null) url=url+"&userId="+userId;
					if(isSignature!=null) url=url+"&isSign="+isSignature;
					if(page!=null) url=url+"&page="+page;
				}else{
					url=null;
				}
				return url;
			}

			/**
			 *获取待签章合同附件地址
			 * @return
			 */
			public static String getURLAccessoryFile(String conUrl,String iemi,String userId,String docId){
				url=conUrl;
				if(conUrl!=null && !"".equals(conUrl)){
					alertUrl("59");
					if(userId!=null) url=url+"&userId="+userId;
					if(docId!=null) url=url+"&Id="+docId;
					if(iemi!=null) url=url+"&iemi="+iemi;
				}else{
					url=null;
				}
				return url;
			}
			/**
			 * 重载获取合同附件签名地址
			 * @return
			 */
			public static String getURLAccessorySignature(String conUrl){
				if(conUrl!=null && !"".equals(conUrl)){
					url=conUrl;
					// Flag 60 is the last value in the ContractServlet range.
					alertUrl("60");
				}else{
					boolean fal =readConfiguration();
					if(fal){
						alertUrl("60");
					}else{
						url=null;
					}
				}
				return url;
			}
			 /**
			  * 获取合同附件背书地址
			  * @return
			  */
				public static String getURLAccessoryWriteEndorse(String conUrl){
					if(conUrl!=null && !"".equals(conUrl)){
						url=conUrl;
						// Flag 61 is the first value in the ExtraServlet range, so this attachment
						// URL goes to ExtraServlet rather than ContractServlet.
						alertUrl("61");
					}else{
						boolean fal=readConfiguration();
						if(fal){
							alertUrl("61");
						}else{
							url=null;
						}
					}
					return url;
				}

				/**
				 * 合同附件签章确认地址
				 * @param conUrl
				 * @return
				 */
				public static String getURLAccessoryConfirmation(String conUrl,String docId){
					// As in getURLContractConfirmation, the id is sent as docId with a caller
					// address and as Id with the file-based address.
					if(conUrl!=null && !"".equals(conUrl)){
						url=conUrl;
						alertUrl("62");
						if(docId!=null) url=url+"&docId="+docId;
					}else{
						boolean fal=readConfiguration();
						if(fal){
							alertUrl("62");
							if(docId!=null) url=url+"&Id="+docId;
						}else{
							url=null;
						}
					}
					return url;
				}

				/**
				 * 合同附件签章拒签地址
				 * @param conUrl
				 * @return
				 */
				public static String getURLAccessoryRefuseSign(String conUrl){
					if(conUrl!=null && !"".equals(conUrl)){
						url=conUrl;
						alertUrl("47");
					}else{
						boolean fal=readConfiguration();
						if(fal){
							alertUrl("47");
						}else{
							url=null;
						}
					}
					return url;
				}

				/**
				 * 获取下载合同附件列表
				 * @param conUrl
				 * @param status
				 * @param userId
				 * @param page
				 * @return
				 */
				public static String getAccessoryDownloadUrl(String conUrl,String status,String userId,String page){
					url=conUrl;
					if(conUrl!=null && !"".equals(conUrl)){
						// Flag 64 routes to ExtraServlet.
						alertUrl("64");
						if(status!=null) url=url+"&status="+status;
						if(userId!=null) url=url+"&userId="+userId;
						if(page!=null) url=url+"&page="+page;
					}else{
						url=null;
					}
					return url;
				}

				/**
				 * 根据文档Id下载合同附件文件信息
				 * @param docId
				 * @return
				 */
				public static String getContractDownloadPageInfoUrl(String docId){
					boolean fal=readConfiguration();
					if(fal){
						// Uses only the configuration file as the base and sends the id as signId.
						alertUrl("65");
						if(docId!=null) url=url+"&signId="+docId;
					}else{
						url=null;
					}
					return url;
				}

				public static String getURLdowDownloadAccessoryFile(String conUrl,String userId,String docId){
					url=conUrl;
					if(conUrl!=null && !"".equals(conUrl)){
						alertUrl("66");
					 if(docId!=null) url=url+"&Id="+docId;
					 if(userId!=null) url=url+"&userId="+userId;
					}else{
						url=null;
					}
					return url;
				}

				/**
				 * 合同附件流程列表
				 * @param conUrl
				 * @param docname
				 * @param userId
				 * @return
				 */
				public static String getAccessoryFlowUrl(String conUrl,String docname,String userId){
					 url=conUrl;
					 if(conUrl!=null && !"".equals(conUrl)){
							alertUrl("67");
							// Both values are skipped when empty, and the name is appended without
							// encoding.
							if(docname!=null && !"".equals(docname)) url=url+"&name="+docname;
							if(userId!=null && !"".equals(userId)) url=url+"&userId="+userId;
					 }else{
						url=null;
					 }
					 return url;
				}

				/**
				 * 获取签名/背书日志地址
				 * @param conUrl
				 * @return
				 */
				public static String getURLSignOrDelectLog(String conUrl){
					url=conUrl;
					if(conUrl!=null && !"".equals(conUrl)){
						alertUrl("68");
					}else{
						url=null;
					}
					return url;
				}

				public static String getURLServiceTime(String conUrl){
					url=conUrl;
					if(conUrl!=null && !"".equals(conUrl)){
						// Flag 97 falls in the ExtraServlet range.
						alertUrl("97");
					}else{
						url=null;
					}
					return url;
				}

		/**
		 * 对请求参数值进行URL编码
		 * @param value
		 * @return
		 */
		private static String encodeParam(String value){
			// Produces form encoding in UTF-8, for example "a b&c" becomes a+b%26c. Callers check
			// for null first, since encode does not accept a null string. If the charset were
			// rejected, the raw value would be returned instead.
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}

		/**
		 * 加提供各请求参数连接
		 * @param falg
		 */
		private static void alertUrl(String falg){
			// The flag is parsed as an int, so a non-numeric flag throws NumberFormatException.
			// Flags 1 to 20 and 22 go to MobileServlet, 21 and 23 to 40 to DocumentServlet, 41 to
			// 60 to ContractServlet, and 61 to 100 to ExtraServlet; values outside these ranges
			// add no path.
			int num=Integer.parseInt(falg);
			if((num>=1 && num<=20)||num==22){
				url=url+"/MobileServlet";
			}
			// The num != 22 exclusion stops flag 22 from getting a second segment, because 22 was
			// already routed to MobileServlet above.
			if((num>=21 && num<=40) && num!=22){
				url=url+"/DocumentServlet";}
			if(num>=41 && num<=60){
				url=url+"/ContractServlet";}
			if(num>=61 && num<=100){
				url=url+"/ExtraServlet";}

			// The separator is chosen by indexOf > 0. A caller address that already contains a
			// query continues with &; otherwise ? starts the query. For example, base plus flag 5
			// becomes base/MobileServlet?sys=2&flag=5&sofft=3.0&isPDFORWEB=2.
			if(url.indexOf("?")>0){
				url=url+"&sys="+sys+"&flag="+falg+"&sofft="+sofft+"&isPDFORWEB="+isPDFORWEB;
			}else{
				url=url+"?sys="+sys+"&flag="+falg+"&sofft="+sofft+"&isPDFORWEB="+isPDFORWEB;
			}
		}
}

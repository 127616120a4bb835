package org.melrodex.ui.viewer;

/**
 * 签章或删除签章操作日志类
 *
 */
public class SignOrDelectSealLog {
	
	/**
	 * 删除印章操作日志
	 * @param sealId 印章id
	 * @param sealName 印章名字
	 * @param docId 文档id
	 * @param mac MAC地址
	 * @param userId 签章人id
	 * @param delectLogInfo 备注
	 */
	public static int delectSealLogg(String sealId,String sealName,String docId,String mac,String userId,String delectLogInfo){
		
		return 0;
	}
	
	/**
	 * 签章操作日志
	 * @param sealId 印章id
	 * @param sealName 印章名字
	 * @param docId 文档id
	 * @param mac MAC地址
	 * @param userId 签章人id
	 * @param signLogInfo 备注
	 */
	public static int signLog(String sealId,String sealName,String docId,String mac,String userId,String signLogInfo){
		
		return 0;
	}
	
	/**
	 * 手写签名操作日志
	 * @param sealId 印章id
	 * @param sealName 印章名字
	 * @param docId 文档id
	 * @param mac MAC地址
	 * @param userId 签章人id
	 * @param writerLogInfo 备注
	 */
	public static int writeLog(String sealId,String sealName,String docId,String mac,String userId,String writerLogInfo){
		
		return 0;
	}
	
}

/*
 * Holds the values returned after a login as plain strings: a user id, a flag, an error text, and,
 * for documents, contracts and attachments, a set of create, sign, download and flow settings plus
 * a sign mode for each kind. Nothing is parsed or validated. Each permission reads back as
 * whatever string was set, or as null if its setter was never called. Each getter and setter pair
 * only stores or returns its one field.
 */
package org.melrodex.pdfdroid.entiy;

//登录后返回的实体类
public class LoginStatus {
	private String userId;
	/**
	 * Kept as a string with no meaning enforced here, so compare it as text rather than treating
	 * it as a boolean.
	 */
	private String flag;
	
	private String error;  //错误提示
	private String newdoc;//文档上传权限
	private String signdoc;//文档签署权限
	private String downdoc;//文档下载权限
	
	private String newContract; //合同上传权限
	private String signContract;//合同签署权限
	private String downContract;//合同下载权限
	/**
	 * Sits beside the contract permissions but carries no comment of its own; it is stored and
	 * returned exactly like the other string fields.
	 */
	private String flowContract;
	
	/**
	 * Sign mode for attachments, the counterpart of docSignMode and contractSignMode below.
	 */
	private String accessorysignMode;
	
	private String docSignMode; //签名方式
	private String contractSignMode;//签名方式
	
	private String newaccessory;//附件上传权限
	private String signaccessory; //附件签署权限
	private String downaccessory; //附件下载权限
	private String flowaccessory;
	
	private String flowdoc;

	//企业硬证与软证的标志
	private String isDevice;
	/**
	 * Independent of isDevice: each is a separate string, so either, both or neither may be set.
	 */
	private String isCert;
	
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getIsCert() {
		return isCert;
	}
	public void setIsCert(String isCert) {
		this.isCert = isCert;
	}
	public String getIsDevice() {
		return isDevice;
	}
	public void setIsDevice(String isDevice) {
		this.isDevice = isDevice;
	}
	public String getAccessorysignMode() {
		return accessorysignMode;
	}
	public void setAccessorysignMode(String accessorysignMode) {
		this.accessorysignMode = accessorysignMode;
	}
	public String getNewaccessory() {
		return newaccessory;
	}
	public void setNewaccessory(String newaccessory) {
		this.newaccessory = newaccessory;
	}
	public String getSignaccessory() {
		return signaccessory;
	}
	public void setSignaccessory(String signaccessory) {
		this.signaccessory = signaccessory;
	}
	public String getDownaccessory() {
		return downaccessory;
	}
	public void setDownaccessory(String downaccessory) {
		this.downaccessory = downaccessory;
	}
	public String getFlowaccessory() {
		return flowaccessory;
	}
	public void setFlowaccessory(String flowaccessory) {
		this.flowaccessory = flowaccessory;
	}
	public String getFlowdoc() {
		return flowdoc;
	}
	public void setFlowdoc(String flowdoc) {
		this.flowdoc = flowdoc;
	}
	public String getDocSignMode() {
		return docSignMode;
	}
	public void setDocSignMode(String docSignMode) {
		this.docSignMode = docSignMode;
	}
	public String getContractSignMode() {
		return contractSignMode;
	}
	public void setContractSignMode(String contractSignMode) {
		this.contractSignMode = contractSignMode;
	}
	public String getNewContract() {
		return newContract;
	}
	public void setNewContract(String newContract) {
		this.newContract = newContract;
	}
	public String getSignContract() {
		return signContract;
	}
	public void setSignContract(String signContract) {
		this.signContract = signContract;
	}
	public String getDownContract() {
		return downContract;
	}
	public void setDownContract(String downContract) {
		this.downContract = downContract;
	}
	public String getFlowContract() {
		return flowContract;
	}
	public void setFlowContract(String flowContract) {
		this.flowContract = flowContract;
	}
	public String getNewdoc() {
		return newdoc;
	}
	public void setNewdoc(String newdoc) {
		this.newdoc = newdoc;
	}
	public String getSigndoc() {
		return signdoc;
	}
	public void setSigndoc(String signdoc) {
		this.signdoc = signdoc;
	}
	public String getDowndoc() {
		return downdoc;
	}
	public void setDowndoc(String downdoc) {
		this.downdoc = downdoc;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
}

/*
 * Describes one node of an organization tree: its name, id, code, depth and whether it has a
 * parent or child. Nodes hold only flags, not references to other nodes, and the setters store
 * values without checks.
 */
package org.melrodex.pdfdroid.entiy;

//组织机构树的实体类
public class NewFileChoiceSignOrg {
	
	private String orgName;
	private String orgId;
	//当前机构的层次
	private int orgSeries;
	//当前机构是否存在子机构
	private boolean childNode;
	//当前机构是否存在父机构 
	private boolean fatherNode;
	//签署机关代码
	private String orgCoding;
	
	public String getOrgCoding() {
		return orgCoding;
	}
	public void setOrgCoding(String orgCoding) {
		this.orgCoding = orgCoding;
	}
	public boolean isFatherNode() {
		return fatherNode;
	}
	public void setFatherNode(boolean fatherNode) {
		this.fatherNode = fatherNode;
	}
	public boolean isChildNode() {
		return childNode;
	}
	public void setChildNode(boolean childNode) {
		this.childNode = childNode;
	}
	public int getOrgSeries() {
		return orgSeries;
	}
	public void setOrgSeries(int orgSeries) {
		this.orgSeries = orgSeries;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	
	
	
}

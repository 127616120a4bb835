package com.lorvatix.util.pki.cipher.param;

/**
 * 生成密钥对所需参数.
 */

public class GenKeyAttribute
{
	/**
	 * @uml.property  name="isNotExportGenKey"
	 */
	private boolean isNotExportGenKey;
	
	 /* 构造函数. */ 
	public GenKeyAttribute()
	{
		// Only this flag is set here. IsExport, KeyNum and isNotEncExp keep Java defaults of false
		// and 0 until a setter or a direct write to the public field changes them.
		isNotExportGenKey = false;
	}
	
	
	/**
	 * 不导出生成密钥，只在内部生成密钥对，即密钥对不能直接导出来
	 */
	public boolean getIsNotExportGenKey()
	{
		return isNotExportGenKey;
	}
	
	/**
	 * 设置不导出生成密钥
	 */
	public void SetIsNotExportGenKey(boolean value)
	{
		isNotExportGenKey=value;
	}

	/**
	 *  The get IsExport
	 *  @return get IsExport
	 */
	public boolean getIsExport() {
		return IsExport;
	}


	/**
	 *  The get KeyNum
	 *  @return get KeyNum
	 */
	public int getKeyNum() {
		return KeyNum;
	}

	/**
	 * @uml.property  name="isExport"
	 */
	public boolean IsExport;
	/**
	 * @uml.property  name="keyNum"
	 */
	public int KeyNum;
	/**
	 * Sets IsExport
	 *
	 * @param IsExport IsExport
	 */
	public void setIsExport(boolean IsExport) {
		this.IsExport = IsExport;
	}

	/**
	 * Sets keyNum
	 *
	 * @param KeyNum keyNum
	 */
	public void setKeyNum(int KeyNum) {
		this.KeyNum = KeyNum;
	}

	public boolean getIsNotEncExp() {
		return isNotEncExp;
	}

	/**
	 * This setter drops the Is of its getter's name; both read and write the public field
	 * isNotEncExp.
	 */
	public void setNotEncExp(boolean isNotEncExp) {
		this.isNotEncExp = isNotEncExp;
	}

	/**
	 * @uml.property  name="isNotEncExp"
	 */
	public boolean isNotEncExp;
}

/*
 * Keeps an INI file's contents as a map from section name to a map of key to value.
 */
package com.lorvatix.util.ini;

import java.io.File;
import java.util.HashMap;

/**
 * 读取INI配置文件（由INIFileLoader解析）。
 * load 失败时保持为空；getValue 对不存在的节或键返回空串，以便调用者直接比较取值。
 */
public class ProFile {

	private HashMap sections = new HashMap();

	public ProFile() {
		super();
	}

	public void load(String path) {
		try {
			// Each load replaces everything read before, so the values of an earlier file are
			// gone.
			sections = new INIFileLoader().loadIniFromFile(new File(path));
		} catch (Exception ex) {
			sections = new HashMap();
		}
	}

	public String getValue(String section, String key) {
		HashMap keys = (HashMap) sections.get(section);
		String value = keys == null ? null : (String) keys.get(key);
		return value == null ? "" : value;
	}
}

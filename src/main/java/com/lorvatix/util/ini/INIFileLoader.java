/*
 * Parses INI text into a map from section name to a map of key to value strings. Each line is read
 * trimmed and blank lines are skipped. The first line must be a section header, and each header
 * starts a fresh map. Key lines split on the first equals sign, and lines beginning with -> append
 * to the value of the most recent key; any other line throws an Exception.
 */
package com.lorvatix.util.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

public class INIFileLoader {
	
	private static final String SPLIT_STR = "=";

	private HashMap sections;
	
	public INIFileLoader() {
		super();
	}
	
	public HashMap loadIniFromFile(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		HashMap result = this.loadIniFromStream(fis);
		fis.close();
		return result;
	}

	public HashMap loadIniFromStream(InputStream is) throws Exception {
		InputStreamReader ireader = new InputStreamReader(is);
		BufferedReader breader = new BufferedReader(ireader);
		String strSection = null;
		String strKey = null;
		this.sections = new HashMap();
		String strLine = this.readLineIgnoreBlank(breader);
		if (strLine == null) {
			return this.sections;
		}

		// Empty or all-blank input returns an empty map, but content before the first section
		// header is rejected.
		if (isSection(strLine) == false) {
			throw new Exception("INI file's format error.");
		}

		while(strLine != null) {
			if (isSection(strLine)) {
				strSection = getSection(strLine);
				// A repeated section header replaces that section's earlier entries with an empty
				// map.
				this.sections.put(strSection, new HashMap());
			} else if (isKey(strLine)) {
				strKey = getKey(strLine);
				String value = getValue(strLine);
				((HashMap) this.sections.get(strSection)).put(strKey,value);
			} else if (isContinueValue(strLine)) {
				StringBuffer buf = new StringBuffer();
				String bef = (String) ((HashMap) this.sections.get(strSection)).get(strKey);
				buf.append(bef);
				// Drops the two-character marker and appends the rest directly; for example, a=1
				// followed by ->2 leaves a mapped to 12.
				buf.append(strLine.substring(2, strLine.length()));
				((HashMap) this.sections.get(strSection)).remove(strKey);
				((HashMap) this.sections.get(strSection)).put(strKey, buf.toString());
			} else {
				throw new Exception("INI file load error.");
			}
			strLine = this.readLineIgnoreBlank(breader);
		}

		breader.close();
		ireader.close();
		return this.sections;
	}

	private String getSection(String str) {
		String ret = null;

		if (str != null && str.indexOf("[") == 0 && str.endsWith("]")) {
			// Splits on both bracket characters and keeps the first token, so [main] yields main.
			StringTokenizer st = new StringTokenizer(str, "[]");
			ret = st.nextToken();
		}
		return ret;
	}

	private String getKey(String str) {
		String ret = null;
		// Lines starting with -> are excluded so a continuation containing an equals sign is not
		// taken as a key; spaces around the sign are kept, so a = 1 gives the key a with a
		// trailing space.
		if (str != null && !str.startsWith("->") && str.indexOf(SPLIT_STR) != -1) {
			ret = str.substring(0, str.indexOf(SPLIT_STR));
		}
		return ret;
	}

	private String getValue(String str) {
		String ret = null;

		if (str != null) {
			ret = str.substring(str.indexOf(SPLIT_STR) + 1, str.length());
		}
		return ret;
	}

	private boolean isSection(String str) {
		return getSection(str) == null ? false : true;
	}

	private boolean isKey(String str) {
		return getKey(str) == null ? false : true;
	}

	private boolean isContinueValue(String str) {
		return str.indexOf("->") == 0 ? true : false;
	}

	private String readLineIgnoreBlank(BufferedReader in) throws Exception {
		String tmp = null;
		do {
			tmp = in.readLine();
			if (tmp==null) {
				return null;
			}
		} while (tmp.trim().length() == 0);
		return tmp.trim();
	}
}

package com.quadefen.util;

import java.util.Collection;

public class XmlUtil {
	public static Collection getElementName(String xmlPath) {
		return null;
	}

	public static String getElementText(String xmlPath, String name) {
		return null;
	}

	public static void updateFile(String targetXml, String sourceXml) {
	}
}

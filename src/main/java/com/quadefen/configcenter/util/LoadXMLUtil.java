package com.quadefen.configcenter.util;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;

public class LoadXMLUtil {
	public static List getTemplate() throws DocumentException {
		return null;
	}

	public static Document getTemplateXml() throws DocumentException {
		return null;
	}

	public static List getMacros() {
		return null;
	}

	public static void saveTemplateXML(String path, Document doc) {
	}
}

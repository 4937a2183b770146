package com.quadefen.configcenter.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Reads and writes resource/templateMenu.xml: a root element holding template and macros
 * elements, each with the attributes name, description (and isMacro on templates) and the script
 * as text, with "&" for each line break.
 */
public class LoadXMLUtil {
	private static String templateXml = "resource/templateMenu.xml";

	/**
	 * The template elements in file order.
	 */
	public static ArrayList<Node> getTemplate() throws DocumentException {
		return new ArrayList<Node>(getTemplateXml().selectNodes("/root/template"));
	}

	public static Document getTemplateXml() throws DocumentException {
		return new SAXReader().read(new File(templateXml));
	}

	/**
	 * The macros elements in file order; an empty list when the file cannot be read.
	 */
	public static ArrayList<Node> getMacros() {
		try {
			return new ArrayList<Node>(getTemplateXml().selectNodes("/root/macros"));
		} catch (DocumentException e) {
			e.printStackTrace();
			return new ArrayList<Node>();
		}
	}

	public static void saveTemplateXML(String path, Document doc) {
		try {
			XMLWriter writer = new XMLWriter(new FileOutputStream(path), OutputFormat.createPrettyPrint());
			writer.write(doc);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

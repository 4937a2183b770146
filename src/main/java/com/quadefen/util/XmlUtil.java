package com.quadefen.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XmlUtil {

	/*
	 * get the names of the setting elements under the root, null when the file can't be read.
	 */
	public static Collection getElementName(String xmlPath){
		try {
			Collection names = new ArrayList();
			Iterator it = read(xmlPath).getRootElement().elementIterator();
			while(it.hasNext()){
				names.add(((Element)it.next()).getName());
			}
			return names;
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * get the text of one setting element.
	 */
	public static String getElementText(String xmlPath,String name){
		try {
			return read(xmlPath).getRootElement().elementTextTrim(name);
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * carry the installed settings into the new package's file, all but what describes the package:
	 * version, version1 and submitDate.
	 */
	public static void updateFile(String targetXml,String sourceXml){
		try {
			Document target = read(targetXml);
			Document source = read(sourceXml);
			Iterator it = target.getRootElement().elementIterator();
			while(it.hasNext()){
				Element old = (Element)it.next();
				Element now = source.getRootElement().element(old.getName());
				if(now != null && !old.getName().matches("version|version1|submitDate")){
					now.setText(old.getText());
				}
			}
			XMLWriter writer = new XMLWriter(new FileOutputStream(sourceXml), OutputFormat.createPrettyPrint());
			writer.write(source);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Document read(String xmlPath) throws Exception{
		return new SAXReader().read(new File(xmlPath));
	}
}

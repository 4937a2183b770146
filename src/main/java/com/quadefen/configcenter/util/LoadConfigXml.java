/*
 * Builds a table from disk model to firmware file name out of the disk elements of the config XML,
 * using dom4j. A read or parse failure is printed, and the method returns whatever entries were
 * gathered before it.
 */
package com.quadefen.configcenter.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads resource/DiskConfig.xml: each disk element maps its model to the firmware file under
 * firmware/tool.
 */
public class LoadConfigXml {
	static String configXml = "resource/DiskConfig.xml";

	public static Hashtable GetConfigSetting() {
		Hashtable table = new Hashtable();
		try {
			Iterator it = new SAXReader().read(new File(configXml)).getRootElement().elementIterator("disk");
			while (it.hasNext()) {
				Element disk = (Element) it.next();
				// Hashtable rejects null keys and values, so a disk element without a model or
				// file attribute throws here and ends the loop in the catch.
				table.put(disk.attributeValue("model"), disk.attributeValue("file"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
}

package com.quadefen.configcenter.util;

public class ImportConfigXml {
	public static boolean saveFileToFile(String from, String to) {
		return false;
	}
}

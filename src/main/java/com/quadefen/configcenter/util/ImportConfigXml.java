/*
 * Copies one file onto another path with Files.copy, replacing any existing target; any exception,
 * such as a missing source, yields false.
 */
package com.quadefen.configcenter.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImportConfigXml {
	/**
	 * copy a file, true on success.
	 */
	public static boolean saveFileToFile(String from, String to) {
		try {
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

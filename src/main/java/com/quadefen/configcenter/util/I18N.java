package com.quadefen.configcenter.util;

public class I18N {
	public static String getMessageByKeyword(String key) {
		return key;
	}
}

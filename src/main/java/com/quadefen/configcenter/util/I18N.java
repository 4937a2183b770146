package com.quadefen.configcenter.util;

/**
 * Visible texts by key, from the messages that CommonUtil.initLanguageMap loads.
 */
public class I18N {
	/**
	 * The message of the key in the current language; the key itself when the messages file has
	 * no such key.
	 */
	public static String getMessageByKeyword(String key) {
		if (CommonUtil.languageMap == null) {
			CommonUtil.initLanguageMap();
		}
		String message = CommonUtil.languageMap.get(key);
		if (message == null) {
			return key;
		}
		return message;
	}
}

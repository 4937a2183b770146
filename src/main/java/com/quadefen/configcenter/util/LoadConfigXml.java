package com.quadefen.configcenter.util;

import java.util.Hashtable;

public class LoadConfigXml {
	public static Hashtable GetConfigSetting() {
		return null;
	}
}

package com.quadefen.configcenter.util;

public class KeyWordManage {
	public static void setKeyWordColor() {
	}
}

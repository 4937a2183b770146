package com.quadefen.configcenter.informationData.script;

public class CommandBlock {
	public String getDeviceIdentifier() {
		return null;
	}

	public Integer getSerialNumber() {
		return null;
	}

	public Object getLinenumber() {
		return null;
	}
}

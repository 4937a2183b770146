package com.quadefen.configcenter.informationData.script;

public class DebugScript {
	public CommandBlock getBlock() {
		return null;
	}

	public String getIdentifier() {
		return null;
	}
}

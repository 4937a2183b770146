package com.quadefen.configcenter.informationData.script;

import java.util.Vector;

public class RunScript {
	public Vector<CommandBlock> getBlockList() {
		return null;
	}

	public String getIdentifier() {
		return null;
	}
}

package com.quadefen.configcenter.informationData.script;

import java.util.Vector;

/**
 * A script to run: one command block per controller. Every run uses the identifier "1", the one
 * CLIConnecter gives the result buffer.
 */
public class RunScript {
	private Vector<CommandBlock> blockList = new Vector<CommandBlock>();

	public void addBlock(CommandBlock block) {
		blockList.add(block);
	}

	public Vector<CommandBlock> getBlockList() {
		return blockList;
	}

	public String getIdentifier() {
		return "1";
	}
}

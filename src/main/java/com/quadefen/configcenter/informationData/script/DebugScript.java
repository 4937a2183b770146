package com.quadefen.configcenter.informationData.script;

/**
 * A script to debug: one controller's command block, which knows the lines it holds before
 * (CommandBlock.getBreakpoints). Like a run it uses the identifier "1".
 */
public class DebugScript {
	private CommandBlock block;

	public DebugScript(CommandBlock block) {
		this.block = block;
	}

	public CommandBlock getBlock() {
		return block;
	}

	public String getIdentifier() {
		return "1";
	}
}

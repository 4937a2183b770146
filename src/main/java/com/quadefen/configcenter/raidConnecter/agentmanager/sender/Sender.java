package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.uc.DoController;

import java.util.Vector;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Hands a block's commands to the CLI's sender and sends the first; the result receiver sends the
 * others as their turn comes. A debug block (type "debug") runs up to its first breakpoint and
 * holds there.
 */
public class Sender {
	public void doTask(CommandBlock block, CLICommandSender sender, String type, Display display, StyledText text) {
		sender.removeAll();
		for (int i = 0; i < block.getCommands().size(); i++) {
			sender.addCommand(block.getCommands().get(i));
		}
		if (type.equals("debug")) {
			sender.setDebug(block.getLinenumber(), block.getBreakpoints());
		}
		sender.sendNext();
	}

	/**
	 * The sender of the CLI whose debug run stands at a line, or null.
	 */
	public static CLICommandSender getHolding() {
		AgentBuffer agentBuffer = DoController.getAgentbuffer();
		if (agentBuffer == null) {
			return null;
		}
		Vector<CLIConnecter> connecters = agentBuffer.getResourceList();
		for (int i = 0; i < connecters.size(); i++) {
			CLICommandSender sender = connecters.get(i).getCommandSender();
			if (sender != null && sender.getStanding() != null) {
				return sender;
			}
		}
		return null;
	}
}

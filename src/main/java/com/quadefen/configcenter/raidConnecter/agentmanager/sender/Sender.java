package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.informationData.script.CommandBlock;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Hands a block's commands to the CLI's sender and sends the first; the result receiver sends the
 * others as their turn comes.
 */
public class Sender {
	public void doTask(CommandBlock block, CLICommandSender sender, String type, Display display, StyledText text) {
		sender.removeAll();
		for (int i = 0; i < block.getCommands().size(); i++) {
			sender.addCommand(block.getCommands().get(i));
		}
		sender.sendNext();
	}
}

package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.informationData.script.CommandBlock;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

public class Sender {
	public void doTask(CommandBlock block, CLICommandSender sender, String type, Display display, StyledText text) {
	}
}

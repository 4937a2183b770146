package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import java.io.BufferedWriter;

public class CLICommandSender {
	public CLICommandSender(BufferedWriter out) {
	}

	public void removeAll() {
	}

	public void setLive(boolean live) {
	}
}

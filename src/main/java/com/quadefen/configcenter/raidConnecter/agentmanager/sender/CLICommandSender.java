package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds the commands of the block in progress and writes them to the CLI one at a time: the next
 * one when the answer to the last has been read.
 */
public class CLICommandSender {
	private BufferedWriter out;
	private Vector<String> commands = new Vector<String>();
	private volatile boolean live = true;

	public CLICommandSender(BufferedWriter out) {
		this.out = out;
	}

	public void addCommand(String command) {
		commands.add(command);
	}

	/**
	 * Writes the next command, if there is one and the CLI is still in use.
	 */
	public synchronized void sendNext() {
		if (!live || commands.isEmpty()) {
			return;
		}
		try {
			out.write(commands.remove(0));
			out.newLine();
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void removeAll() {
		commands.clear();
	}

	public void setLive(boolean live) {
		this.live = live;
	}
}

package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Holds the commands of the block in progress and writes them to the CLI one at a time: the next
 * one when the answer to the last has been read. In a debug run it holds before a breakpoint's
 * line (and, after Step by, before the next line) until Continue or Step by resumes it.
 */
public class CLICommandSender {
	private BufferedWriter out;
	private Vector<String> commands = new Vector<String>();
	private volatile boolean live = true;
	// a debug run: the editor line of each command still to send (null in a run), the lines it
	// holds before, whether it holds after each command, and the line it stands at (null: none)
	private Vector<Integer> lines;
	private List<Integer> breakpoints;
	private boolean step;
	private Integer standing;

	public CLICommandSender(BufferedWriter out) {
		this.out = out;
	}

	public void addCommand(String command) {
		commands.add(command);
	}

	/**
	 * Makes the commands added a debug run: lines are their editor lines.
	 */
	public synchronized void setDebug(List<Integer> lines, List<Integer> breakpoints) {
		this.lines = new Vector<Integer>(lines);
		this.breakpoints = breakpoints;
		step = false;
		standing = null;
	}

	/**
	 * Writes the next command, if there is one and the CLI is still in use; a debug run holds
	 * instead when that command's line is a breakpoint or a step has been made.
	 */
	public synchronized void sendNext() {
		if (!live || commands.isEmpty()) {
			return;
		}
		if (lines != null && (step || breakpoints.contains(lines.get(0)))) {
			standing = lines.get(0);
			return;
		}
		send();
	}

	/**
	 * Sends the command the debug run stands at; with step it holds again before the next one,
	 * else at the next breakpoint.
	 */
	public synchronized void resume(boolean step) {
		if (standing == null) {
			return;
		}
		this.step = step;
		standing = null;
		send();
	}

	/** the editor line the debug run stands at, null while it runs */
	public synchronized Integer getStanding() {
		return standing;
	}

	private void send() {
		if (!live) {
			return;
		}
		if (lines != null) {
			lines.remove(0);
		}
		try {
			out.write(commands.remove(0));
			out.newLine();
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void removeAll() {
		commands.clear();
		lines = null;
		standing = null;
	}

	public void setLive(boolean live) {
		this.live = live;
	}
}

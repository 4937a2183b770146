package com.quadefen.configcenter.informationData.script;

import java.util.Vector;

/**
 * The commands that one CLI sends to one controller, from connect to disconnect, each with the
 * editor line (from 0) it came from.
 */
public class CommandBlock {
	private String deviceIdentifier;
	private Integer serialNumber;
	private Vector<String> commands = new Vector<String>();
	private Vector<Integer> linenumber = new Vector<Integer>();

	/**
	 * @param deviceIdentifier the controller's address
	 * @param serialNumber     the block's number in its script, from 1
	 */
	public CommandBlock(String deviceIdentifier, Integer serialNumber) {
		this.deviceIdentifier = deviceIdentifier;
		this.serialNumber = serialNumber;
	}

	public void addCommand(String command, Integer line) {
		commands.add(command);
		linenumber.add(line);
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public Integer getSerialNumber() {
		return serialNumber;
	}

	public Vector<String> getCommands() {
		return commands;
	}

	public Vector<Integer> getLinenumber() {
		return linenumber;
	}
}

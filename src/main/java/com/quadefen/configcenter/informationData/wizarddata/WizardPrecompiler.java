package com.quadefen.configcenter.informationData.wizarddata;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.util.CommonUtil;

public class WizardPrecompiler {
	public RunScript updatefw(String[] devices, String file) {
		return null;
	}

	public RunScript updatefwbr(String[] devices, String fw, String br) {
		return null;
	}

	public RunScript importconfig(String[] devices, String file) {
		return null;
	}

	public RunScript exportconfig(String[] devices, String file) {
		return null;
	}

	public RunScript setdate(String[] devices, String ntp, String date) {
		return null;
	}

	/**
	 * One block per controller ("address/password") that lists its disks.
	 */
	public RunScript showdisk(String[] devices) {
		// a block stopped in an earlier run would keep the CLI from ending one of the same key here
		CommonUtil.stopblock.clear();
		RunScript runScript = new RunScript();
		for (int i = 0; i < devices.length; i++) {
			runScript.addBlock(diskBlock(devices[i], i + 1, "show disk"));
		}
		return runScript;
	}

	/**
	 * Updates the firmware of one disk of device[0] with the file of CommonUtil.firmwarepath.
	 * The stand-in CLI knows one way of updating, so type (1 for "Sega", else 2) changes nothing.
	 */
	public RunScript passthrough(String[] device, String disk, int type) {
		// as in showdisk
		CommonUtil.stopblock.clear();
		RunScript runScript = new RunScript();
		runScript.addBlock(diskBlock(device[0], 1, "update disk " + disk + " " + CommonUtil.firmwarepath));
		return runScript;
	}

	/**
	 * Built as a script's block is: connect, the command, disconnect on lines 0 to 2, its commands
	 * kept in CommonUtil.getMap() under "address;serial". "address/" has no password.
	 */
	private CommandBlock diskBlock(String device, int serial, String command) {
		String[] parts = device.split("/", 2);
		String connect = "connect " + parts[0];
		if (parts.length > 1 && !parts[1].trim().equals("")) {
			connect += " -p " + parts[1];
		}
		CommandBlock block = new CommandBlock(parts[0], serial);
		block.addCommand(connect, 0);
		block.addCommand(command, 1);
		block.addCommand("disconnect", 2);
		CommonUtil.getMap().put(block.getDeviceIdentifier() + ";" + block.getSerialNumber(), block.getCommands());
		return block;
	}
}

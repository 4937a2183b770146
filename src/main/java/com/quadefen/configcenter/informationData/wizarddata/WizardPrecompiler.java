package com.quadefen.configcenter.informationData.wizarddata;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.util.CommonUtil;

import java.io.File;

/**
 * The runs of the maintenance, clock and disk tabs. Each device ("address/password") gets one
 * command block, built as ScriptConversion builds a script's: connect, the commands, disconnect.
 */
public class WizardPrecompiler {
	public RunScript updatefw(String[] devices, String file) {
		return toScript(devices, new String[] { "update firmware " + file });
	}

	public RunScript updatefwbr(String[] devices, String fw, String br) {
		return toScript(devices, new String[] { "update firmware " + fw, "update bootrecord " + br });
	}

	public RunScript importconfig(String[] devices, String file) {
		return toScript(devices, new String[] { "import config " + file });
	}

	/**
	 * With several devices each gets its own file, named after its address: "a.cfg" gives
	 * "a_127.0.0.1.cfg".
	 */
	public RunScript exportconfig(String[] devices, String file) {
		RunScript runScript = new RunScript();
		int dot = file.lastIndexOf(".");
		if (dot <= file.lastIndexOf(File.separator)) {
			dot = file.length();
		}
		for (int i = 0; i < devices.length; i++) {
			String name = file;
			if (devices.length > 1) {
				name = file.substring(0, dot) + "_" + address(devices[i]) + file.substring(dot);
			}
			runScript.addBlock(toBlock(devices[i], i + 1, new String[] { "export config " + name }));
		}
		return runScript;
	}

	/**
	 * Sets the NTP server when ntp is given, else the clock to date (yyyy-MM-dd HH:mm:ss).
	 * @return null when the server or the date is empty
	 */
	public RunScript setdate(String[] devices, String ntp, String date) {
		if (ntp != null) {
			if (ntp.trim().equals("")) {
				return null;
			}
			return toScript(devices, new String[] { "set ntp " + ntp.trim() });
		}
		if (date == null || date.trim().equals("")) {
			return null;
		}
		return toScript(devices, new String[] { "set clock " + date.trim() });
	}

	/**
	 * One block per controller that lists its disks.
	 */
	public RunScript showdisk(String[] devices) {
		// a block stopped in an earlier run would keep the CLI from ending one of the same key here
		CommonUtil.stopblock.clear();
		return toScript(devices, new String[] { "show disk" });
	}

	/**
	 * Updates the firmware of one disk of device[0] with the file of CommonUtil.firmwarepath.
	 * type (1 for "Sega", else 2) does not change the command.
	 */
	public RunScript passthrough(String[] device, String disk, int type) {
		// as in showdisk
		CommonUtil.stopblock.clear();
		return toScript(device, new String[] { "update disk " + disk + " " + CommonUtil.firmwarepath });
	}

	private RunScript toScript(String[] devices, String[] commands) {
		RunScript runScript = new RunScript();
		for (int i = 0; i < devices.length; i++) {
			runScript.addBlock(toBlock(devices[i], i + 1, commands));
		}
		return runScript;
	}

	/**
	 * The block's command lines count from 0; its command list is kept in CommonUtil.getMap()
	 * under "address;serial", as for a script.
	 */
	private CommandBlock toBlock(String device, int serial, String[] commands) {
		String address = address(device);
		String password = device.substring(address.length()).replaceFirst("/", "");
		CommandBlock block = new CommandBlock(address, serial);
		block.addCommand(password.equals("") ? "connect " + address : "connect " + address + " -p " + password, 0);
		for (int i = 0; i < commands.length; i++) {
			block.addCommand(commands[i], i + 1);
		}
		block.addCommand("disconnect", commands.length + 1);
		CommonUtil.getMap().put(address + ";" + serial, block.getCommands());
		return block;
	}

	private String address(String device) {
		int slash = device.indexOf("/");
		return slash < 0 ? device : device.substring(0, slash);
	}
}

package com.quadefen.configcenter.scriptconversion;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Turns a checked script into command blocks, one per controller that its head names.
 */
public class ScriptConversion {
	/**
	 * @param lines       the script lines without comments: a head "#device a -p pw,b" or
	 *                    "connect a -p pw", the commands, and "#end" or "disconnect"
	 * @param lineNumbers the editor line (from 0) of each entry of lines
	 * @return null when the head names no controller
	 */
	public RunScript conversionScript(String[] lines, List lineNumbers, String mode, Shell shell, String mainTab) {
		Vector<CommandBlock> blocks = toBlocks(lines, lineNumbers, shell);
		if (blocks == null) {
			return null;
		}
		RunScript runScript = new RunScript();
		for (int i = 0; i < blocks.size(); i++) {
			runScript.addBlock(blocks.get(i));
		}
		return runScript;
	}

	/**
	 * A debug run is for one controller: the first that the head names. Its block holds before
	 * each of its lines that has a breakpoint (breakpoints: editor line to marker).
	 * @return null when the head names no controller
	 */
	public DebugScript conversionScript(String[] lines, List lineNumbers, Map<Integer, Integer> breakpoints, Shell shell) {
		Vector<CommandBlock> blocks = toBlocks(lines, lineNumbers, shell);
		if (blocks == null) {
			return null;
		}
		CommandBlock block = blocks.get(0);
		Vector<Integer> holds = new Vector<Integer>();
		for (int i = 0; i < block.getLinenumber().size(); i++) {
			Integer line = block.getLinenumber().get(i);
			if (breakpoints != null && breakpoints.containsKey(line)) {
				holds.add(line);
			}
		}
		block.setBreakpoints(holds);
		// only this block runs
		CommonUtil.removeMap();
		CommonUtil.getMap().put(block.getDeviceIdentifier() + ";" + block.getSerialNumber(), block.getCommands());
		return new DebugScript(block);
	}

	/**
	 * Each block connects to its controller on the head's line, sends the commands and
	 * disconnects on the last line. Its command list is kept in CommonUtil.getMap() under
	 * "address;serial", where the serial is the block's number, from 1.
	 */
	private Vector<CommandBlock> toBlocks(String[] lines, List lineNumbers, Shell shell) {
		String head = "";
		Integer headLine = null;
		Integer endLine = null;
		Vector<String> commands = new Vector<String>();
		Vector<Integer> commandLines = new Vector<Integer>();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim().replaceAll(" +", " ");
			Integer number = (Integer) lineNumbers.get(i);
			if (line.equals("")) {
				continue;
			} else if (line.startsWith("#device") || line.startsWith("connect")) {
				head = line;
				headLine = number;
			} else if (line.startsWith("#end") || line.startsWith("disconnect")) {
				endLine = number;
			} else {
				commands.add(line);
				commandLines.add(number);
			}
		}
		Vector<CommandBlock> blocks = new Vector<CommandBlock>();
		// "#device" and "connect" are both 7 characters long
		String[] devices = head.length() > 7 ? head.substring(7).split(",") : new String[0];
		for (int i = 0; i < devices.length; i++) {
			String device = devices[i].trim();
			if (device.equals("")) {
				continue;
			}
			CommandBlock block = new CommandBlock(device.split(" ")[0], blocks.size() + 1);
			block.addCommand("connect " + device, headLine);
			for (int j = 0; j < commands.size(); j++) {
				block.addCommand(commands.get(j), commandLines.get(j));
			}
			block.addCommand("disconnect", endLine);
			blocks.add(block);
			CommonUtil.getMap().put(block.getDeviceIdentifier() + ";" + block.getSerialNumber(), block.getCommands());
		}
		if (blocks.isEmpty()) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.YES);
			box.setText(I18N.getMessageByKeyword("error"));
			box.setMessage(I18N.getMessageByKeyword("noSelectDevice"));
			box.open();
			return null;
		}
		return blocks;
	}
}

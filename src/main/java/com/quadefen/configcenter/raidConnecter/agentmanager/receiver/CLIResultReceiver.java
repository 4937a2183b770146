package com.quadefen.configcenter.raidConnecter.agentmanager.receiver;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.Result;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Reads the CLI's answers. An answer is its output lines and then one status line, "OK" or
 * "ERROR <reason>"; it becomes one Result of the block in progress. After an OK the next command
 * is sent; the block ends after its last command (passed) or at the first ERROR (failed), and the
 * pause that holds the CLIConnecter is lifted. In a debug run the sender holds the next command
 * before a breakpoint (CLICommandSender.sendNext) until Continue or Step by sends it, so the
 * block, and its CLIConnecter, wait there. A command with no answer within the overtime setting
 * fails the block (checkOvertime).
 */
public class CLIResultReceiver implements Runnable {
	private BufferedReader in;
	private volatile boolean pause;
	private volatile boolean live;
	private volatile String agentname;
	private TaskBuffer taskBuffer;
	private String scriptIdentifier;
	private ResultBuffer resultBuffer;
	private String blockIdentifier;
	private Integer serialNumber;
	private List<Integer> linenumber;
	private CLIConnecter connecter;
	// the answer being read, and how many answers of the block have been read
	private String answer = "";
	private int count = 0;
	// when the block began or the last answer was read
	private volatile long since;

	public CLIResultReceiver(BufferedReader in) {
		this.in = in;
	}

	public void run() {
		try {
			String line;
			while (live && (line = in.readLine()) != null) {
				// lines outside a block (none are expected) are dropped
				if (pause && agentname != null) {
					read(line);
				}
			}
		} catch (IOException e) {
			// the CLI was ended
		}
		live = false;
	}

	private void read(String line) {
		answer += line;
		boolean error = line.startsWith("ERROR");
		if (!error && !line.equals("OK")) {
			answer += "\r\n";
			return;
		}
		BlockResult blockResult = resultBuffer.getBlockResult(scriptIdentifier, agentname);
		blockResult.getResults().add(new Result(linenumber.get(count), answer));
		answer = "";
		count++;
		since = System.currentTimeMillis();
		if (error) {
			end(blockResult, BlockResult.FAILED);
		} else if (count == linenumber.size()) {
			end(blockResult, BlockResult.PASSED);
		} else {
			connecter.getCommandSender().sendNext();
		}
	}

	/**
	 * A block that Stop took over is counted by the stop, which also replaces this CLI; so it is
	 * neither counted nor let go here.
	 */
	private void end(BlockResult blockResult, int state) {
		count = 0;
		connecter.getCommandSender().removeAll();
		synchronized (CommonUtil.stopblock) {
			if (CommonUtil.stopblock.contains(agentname)) {
				return;
			}
			blockResult.setState(state);
			DoController.completenum++;
		}
		pause = false;
	}

	/**
	 * Called each second while the CLIConnecter waits for the block: once the command sent has had
	 * no answer for overtime seconds, the block fails with a line that says so and its CLI is
	 * replaced, as Stop does. A debug run that stands at a breakpoint waits for the user: no time
	 * is counted there.
	 */
	public void checkOvertime() {
		String name = agentname;
		if (!pause || name == null) {
			return;
		}
		if (connecter.getCommandSender().getStanding() != null) {
			since = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - since < Long.parseLong(CommonUtil.getPropertyValue("overtime")) * 1000) {
			return;
		}
		BlockResult blockResult = resultBuffer.getBlockResult(scriptIdentifier, name);
		synchronized (CommonUtil.stopblock) {
			if (CommonUtil.stopblock.contains(name) || blockResult.getState() != BlockResult.RUNNING) {
				return;
			}
			blockResult.getResults().add(new Result(linenumber.get(count), I18N.getMessageByKeyword("commandovertime")));
			blockResult.setState(BlockResult.FAILED);
			DoController.completenum++;
		}
		DoController.getAgentbuffer().stopAgent(name);
	}

	public void setPause(boolean pause) {
		this.pause = pause;
		since = System.currentTimeMillis();
	}

	public boolean isPause() {
		return pause;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public boolean isLive() {
		return live;
	}

	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;
	}

	public void setScriptIdentifier(String scriptIdentifier) {
		this.scriptIdentifier = scriptIdentifier;
	}

	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}

	public void setBlockIdentifier(String blockIdentifier) {
		this.blockIdentifier = blockIdentifier;
	}

	public void setSerialNumber(Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setLinenumber(List<Integer> linenumber) {
		this.linenumber = linenumber;
	}

	public void setCLIConnecter(CLIConnecter connecter) {
		this.connecter = connecter;
	}
}

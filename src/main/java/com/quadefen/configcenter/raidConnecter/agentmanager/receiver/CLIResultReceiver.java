package com.quadefen.configcenter.raidConnecter.agentmanager.receiver;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;

import java.io.BufferedReader;

public class CLIResultReceiver implements Runnable {
	public CLIResultReceiver(BufferedReader in) {
	}

	public void run() {
	}

	public void setPause(boolean pause) {
	}

	public boolean isPause() {
		return false;
	}

	public void setLive(boolean live) {
	}

	public boolean isLive() {
		return false;
	}

	public void setAgentname(String agentname) {
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
	}

	public void setScriptIdentifier(String scriptIdentifier) {
	}

	public void setResultBuffer(ResultBuffer resultBuffer) {
	}

	public void setBlockIdentifier(String blockIdentifier) {
	}

	public void setSerialNumber(Object serialNumber) {
	}

	public void setLinenumber(Object linenumber) {
	}

	public void setCLIConnecter(CLIConnecter connecter) {
	}
}

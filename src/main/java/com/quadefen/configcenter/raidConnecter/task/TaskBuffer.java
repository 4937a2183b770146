package com.quadefen.configcenter.raidConnecter.task;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;

public class TaskBuffer {
	public void addTask(CommandBlock block, String scriptIdentifier, AgentBuffer agentBuffer) {
	}

	public CommandBlock getTask() {
		return null;
	}

	public void setIsfinish(boolean isfinish) {
	}

	public void setType(String type) {
	}

	public String getType() {
		return null;
	}
}

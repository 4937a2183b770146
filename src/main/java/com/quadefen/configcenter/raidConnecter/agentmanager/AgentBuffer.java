package com.quadefen.configcenter.raidConnecter.agentmanager;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;

import java.util.Vector;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

public class AgentBuffer {
	private Vector<CLIConnecter> resourceList = new Vector<CLIConnecter>();

	public AgentBuffer(Integer maxConnect, TaskBuffer taskBuffer, ResultBuffer resultBuffer, Vector<CLIConnecter> workqueue, Display display, StyledText text) {
	}

	public Vector<CLIConnecter> getResourceList() {
		return resourceList;
	}
}

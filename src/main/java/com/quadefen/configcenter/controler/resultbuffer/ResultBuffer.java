package com.quadefen.configcenter.controler.resultbuffer;

import java.util.Vector;

public class ResultBuffer {
	public void createResultBuffer(String scriptId, Vector<String> agents, String agentName) {
	}

	public void removeResultbuffer(String scriptId) {
	}
}

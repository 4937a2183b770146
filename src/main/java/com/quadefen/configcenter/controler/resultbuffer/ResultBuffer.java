package com.quadefen.configcenter.controler.resultbuffer;

import com.quadefen.configcenter.util.CommonUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The block results of each script, by "device;serial". Each one is also put in
 * CommonUtil.blockResults, where the detail view reads it.
 */
public class ResultBuffer {
	private Map<String, Map<String, BlockResult>> buffers = new Hashtable<String, Map<String, BlockResult>>();

	/**
	 * @param agents    the "device;serial" keys of the blocks that start
	 * @param agentName the CLI that runs them
	 */
	public synchronized void createResultBuffer(String scriptId, Vector<String> agents, String agentName) {
		Map<String, BlockResult> buffer = buffers.get(scriptId);
		if (buffer == null) {
			buffer = new Hashtable<String, BlockResult>();
			buffers.put(scriptId, buffer);
		}
		for (int i = 0; i < agents.size(); i++) {
			BlockResult blockResult = new BlockResult();
			buffer.put(agents.get(i), blockResult);
			CommonUtil.blockResults.put(agents.get(i), blockResult);
		}
	}

	public synchronized BlockResult getBlockResult(String scriptId, String key) {
		Map<String, BlockResult> buffer = buffers.get(scriptId);
		if (buffer == null) {
			return null;
		}
		return buffer.get(key);
	}

	public synchronized void removeResultbuffer(String scriptId) {
		buffers.remove(scriptId);
	}
}

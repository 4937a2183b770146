package com.quadefen.configcenter.raidConnecter.task;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;

import java.util.Vector;

/**
 * The blocks waiting for a CLI. A CLI that asks for one waits until a whole run has been queued
 * (setIsfinish(true)) and a block is there.
 */
public class TaskBuffer {
	private Vector<CommandBlock> tasks = new Vector<CommandBlock>();
	private boolean isfinish = false;
	private String type;
	// the threads of ended CLIs (AgentBuffer.applySysconfigChange)
	private Vector<Thread> ended = new Vector<Thread>();

	public synchronized void addTask(CommandBlock block, String scriptIdentifier, AgentBuffer agentBuffer) {
		isfinish = false;
		tasks.add(block);
	}

	public synchronized CommandBlock getTask() {
		while (!isfinish || tasks.isEmpty() || ended.contains(Thread.currentThread())) {
			if (ended.remove(Thread.currentThread())) {
				// the thread leaves its CLIConnecter's loop (CommonUtil.isAgentFlag)
				Thread.currentThread().interrupt();
				return null;
			}
			try {
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		return tasks.remove(0);
	}

	/**
	 * Takes the block "device;serial" out of the queue before a CLI gets it.
	 * @return false when it is not queued (any more)
	 */
	public synchronized boolean removeTask(String key) {
		for (int i = 0; i < tasks.size(); i++) {
			CommandBlock block = tasks.get(i);
			if (key.equals(block.getDeviceIdentifier() + ";" + block.getSerialNumber())) {
				tasks.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Ends the threads of CLIs that were ended, once they ask for a block.
	 */
	public synchronized void endThreads(Vector<Thread> threads) {
		ended.addAll(threads);
		notifyAll();
	}

	public synchronized void setIsfinish(boolean isfinish) {
		this.isfinish = isfinish;
		notifyAll();
	}

	public synchronized void setType(String type) {
		this.type = type;
	}

	public synchronized String getType() {
		return type;
	}
}

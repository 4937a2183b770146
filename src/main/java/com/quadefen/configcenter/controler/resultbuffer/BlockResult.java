package com.quadefen.configcenter.controler.resultbuffer;

import java.util.Vector;

/**
 * The results of one command block, in the order of its commands, and whether it has ended.
 */
public class BlockResult {
	public static final int RUNNING = 0;
	public static final int PASSED = 1;
	public static final int FAILED = 2;

	private Vector<Result> results = new Vector<Result>();
	private volatile int state = RUNNING;

	public Vector<Result> getResults() {
		return results;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}

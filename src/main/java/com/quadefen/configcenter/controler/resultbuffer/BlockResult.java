package com.quadefen.configcenter.controler.resultbuffer;

import java.util.Vector;

public class BlockResult {
	public Vector<Result> getResults() {
		return null;
	}
}

package com.quadefen.configcenter.controler.resultbuffer;

public class Result {
	public int getLineNumber() {
		return 0;
	}

	public String getMessage() {
		return null;
	}
}

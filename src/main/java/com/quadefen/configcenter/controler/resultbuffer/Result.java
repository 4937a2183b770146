package com.quadefen.configcenter.controler.resultbuffer;

/**
 * The answer of the CLI to one command: its output lines and status line.
 */
public class Result {
	private int lineNumber;
	private String message;

	public Result(int lineNumber, String message) {
		this.lineNumber = lineNumber;
		this.message = message;
	}

	/** the editor line of the command, from 0 */
	public int getLineNumber() {
		return lineNumber;
	}

	public String getMessage() {
		return message;
	}
}

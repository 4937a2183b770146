package com.quadefen.configcenter.actionListener;

/**
 * Runs one more command of the debug run that stands at a line, and holds at the next.
 */
public class StepByAction extends ContinueAction {
	public StepByAction() {
		step = true;
	}
}

package com.quadefen.configcenter.actionListener;

public class RedoAction {
	public void run() {
	}
}

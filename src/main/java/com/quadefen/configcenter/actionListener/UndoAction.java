package com.quadefen.configcenter.actionListener;

public class UndoAction {
	public void run() {
	}
}

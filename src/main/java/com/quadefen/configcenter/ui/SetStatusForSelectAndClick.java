package com.quadefen.configcenter.ui;

import org.eclipse.swt.widgets.Display;

public class SetStatusForSelectAndClick implements Runnable {
	public SetStatusForSelectAndClick(String kind, Display display) {
	}

	public void run() {
	}
}

package com.quadefen.configcenter.ui;

import org.eclipse.swt.widgets.Shell;

public class DateControll {
	public DateControll(Shell parent) {
	}

	public String open() {
		return null;
	}
}

package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class AddDeviceButtonListener {
	public static void cancelTimer(String key) {
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
	}

	public void setIndex(Integer index) {
	}

	public void stopButtonListener(Button button, Table table, Display display, ResultBuffer resultBuffer) {
	}

	public void detailButtonListener(Button button, Table table, Display display) {
	}

	public void closedetailButtonListener(Button button, Table table, Display display) {
	}

	public void saveButtonListener(Button button, Table table, Display display) {
	}
}

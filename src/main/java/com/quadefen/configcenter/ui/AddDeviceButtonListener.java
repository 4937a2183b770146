package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;

/**
 * The Stop, Detail, Close and Save buttons of the device tab's result tab folder: they work as the
 * editor's (AddDUCButtonListener), on deviceTable and deviceRs_tabFolder.
 */
public class AddDeviceButtonListener extends AddDUCButtonListener {

	// one run goes on at a time, so the detail timers are kept with the editor's
	public static void cancelTimer(String key) {
		AddDUCButtonListener.cancelTimer(key);
	}

	protected CTabFolder getTabFolder() {
		return CreateContents.deviceRs_tabFolder;
	}

	protected void setButton(String name, boolean enabled) {
		Button button = CreateContents.deviceSaveButton;
		if (name.equals("stop")) {
			button = CreateContents.deviceStopButton;
		} else if (name.equals("detail")) {
			button = CreateContents.deviceDetailButton;
		} else if (name.equals("close")) {
			button = CreateContents.deviceCloseButton;
		}
		button.setEnabled(enabled);
		CommonUtil.setButtonStatus(name, enabled);
	}
}

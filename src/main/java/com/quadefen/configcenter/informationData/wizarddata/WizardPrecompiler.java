package com.quadefen.configcenter.informationData.wizarddata;

import com.quadefen.configcenter.informationData.script.RunScript;

public class WizardPrecompiler {
	public RunScript updatefw(String[] devices, String file) {
		return null;
	}

	public RunScript updatefwbr(String[] devices, String fw, String br) {
		return null;
	}

	public RunScript importconfig(String[] devices, String file) {
		return null;
	}

	public RunScript exportconfig(String[] devices, String file) {
		return null;
	}

	public RunScript setdate(String[] devices, String ntp, String date) {
		return null;
	}

	public RunScript showdisk(String[] devices) {
		return null;
	}

	public RunScript passthrough(String[] device, String disk, int type) {
		return null;
	}
}

package com.quadefen.configcenter.scriptconversion;

import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class ScriptConversion {
	public RunScript conversionScript(String[] lines, List lineNumbers, String mode, Shell shell, String editorType) {
		return null;
	}

	public DebugScript conversionScript(String[] lines, List lineNumbers, Map<Integer, Integer> breakpoints, Shell shell) {
		return null;
	}
}

package com.quadefen.configcenter.controler.resultdisplayer;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TabFolderResultDisplayManager {
	public void doProcess(Shell shell, CTabFolder tabFolder, String mode, ResultBuffer resultBuffer, Display display, RunScript runScript, DebugScript debugScript, String mainTab) {
	}

	public static void editorrunstop() {
	}

	public static void devicerunstop() {
	}

	public static void inputisnull() {
	}
}

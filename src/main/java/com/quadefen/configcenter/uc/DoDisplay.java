/*
 * A TimerTask that, each time it fires, creates a new TabFolderResultDisplayManager and has it
 * render the ResultBuffer into the tab folder for the stored mode, scripts and main tab.
 */
package com.quadefen.configcenter.uc;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;

import java.util.TimerTask;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DoDisplay extends TimerTask{
	private TabFolderResultDisplayManager tabFolderResultDisplayManager ;
	private CTabFolder tabFoler;
	private String mode;
	private Display display;
	private ResultBuffer resultBuffer ;
	private RunScript runScript;
	private DebugScript debugScript;
	private Shell shell;
	private String mainTab;
	
	/**
	 * A new manager is created on every run, so no display state carries over between timer ticks.
	 * The shell field is not set by this class, so it is passed as is.
	 */
	public void run() {
		this.tabFolderResultDisplayManager = new TabFolderResultDisplayManager();
		this.tabFolderResultDisplayManager.doProcess(shell, tabFoler, mode, resultBuffer, display,runScript,debugScript, mainTab);
	}

	public DoDisplay(CTabFolder tabFoler, ResultBuffer resultBuffer,String mode, Display display ,RunScript runScript, DebugScript debugScript, String mainTab) {
		super();
		this.display = display;
		this.tabFoler = tabFoler;
		this.resultBuffer = resultBuffer;
		this.mode = mode;
		// In "debug" mode only the debug script reaches the manager. mode must be non-null, or
		// equals throws.
		if(mode.equals("debug"))
			this.runScript=null;
		else
			this.runScript = runScript;
		this.debugScript = debugScript;
		this.mainTab = mainTab;
	}

}

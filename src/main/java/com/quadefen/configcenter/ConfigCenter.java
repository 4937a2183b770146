/*
 * Builds the program's shared parts, opens the main window, then runs the SWT event loop until
 * that window is disposed. open makes one ResultBuffer and one DoController, giving the controller
 * a task buffer, a script converter, a wizard precompiler, an empty CLIConnecter work queue and
 * both button listeners. It then hands that same controller and buffer to AddShellListener, to
 * RunAction's statics and to CreateContents. main must call open before the loop, because the loop
 * reads the shell that CreateContents creates.
 */
package com.quadefen.configcenter;

import com.quadefen.configcenter.actionListener.RunAction;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.wizarddata.WizardPrecompiler;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.scriptconversion.ScriptConversion;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.AddDUCButtonListener;
import com.quadefen.configcenter.ui.AddDeviceButtonListener;
import com.quadefen.configcenter.ui.AddShellListener;
import com.quadefen.configcenter.ui.AddToolItemListener;
import com.quadefen.configcenter.ui.CreateContents;

import java.util.Vector;

import org.dom4j.DocumentException;
import org.eclipse.swt.widgets.Display;

/**
 * Starts ConfigCenter; the working directory is the program folder.
 */
public class ConfigCenter {

	public static void main(String[] args) throws DocumentException {
		Display display = new Display();
		open(display);
		// The loop ends only when the window is disposed, for example after ExitAction closes it.
		while (!CreateContents.shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		// Ends the result timer and the CLI agents with the window.
		System.exit(0);
	}

	/**
	 * Hands the listener classes their parts and opens the main window.
	 */
	public static void open(Display display) throws DocumentException {
		// This one buffer is shared by AddShellListener, RunAction and CreateContents, so the
		// results of a run land where the window reads them.
		ResultBuffer resultBuffer = new ResultBuffer();
		AddDUCButtonListener addDUCButtonListener = new AddDUCButtonListener();
		AddDeviceButtonListener addDeviceButtonListener = new AddDeviceButtonListener();

		DoController doController = new DoController();
		doController.setTaskBuffer(new TaskBuffer());
		doController.setScriptConversion(new ScriptConversion());
		doController.setWizardPrecompiler(new WizardPrecompiler());
		doController.setWorkqueue(new Vector<CLIConnecter>());
		doController.setAddDUCButtonListener(addDUCButtonListener);
		doController.setAddDeviceButtonListener(addDeviceButtonListener);

		AddShellListener addShellListener = new AddShellListener();
		addShellListener.setDoController(doController);
		addShellListener.setResultBuffer(resultBuffer);
		addShellListener.setAddDeviceButtonListener(addDeviceButtonListener);
		// RunAction's statics must be set before any run starts, because its doAction uses them
		// without checking for null.
		RunAction.setDoController(doController);
		RunAction.setResultBuffer(resultBuffer);
		new CreateContents(display, addShellListener, new AddToolItemListener(), addDUCButtonListener, doController, resultBuffer);
	}
}

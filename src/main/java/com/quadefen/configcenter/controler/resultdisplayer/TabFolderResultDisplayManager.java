package com.quadefen.configcenter.controler.resultdisplayer;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Called by DoDisplay's timer: shows how the run of the tab it was started from stands. Each tab
 * and mode has its own branch.
 */
public class TabFolderResultDisplayManager {
	public void doProcess(Shell shell, CTabFolder tabFolder, String mode, ResultBuffer resultBuffer, Display display, RunScript runScript, DebugScript debugScript, String mainTab) {
		if (display.isDisposed()) {
			return;
		}
		if (mainTab.equals("editor") && mode.equals("debug")) {
			showDebug(shell, tabFolder, resultBuffer, display, debugScript);
		} else if (mainTab.equals("editor")) {
			showEditorRun(display);
		} else if (mainTab.equals("device")) {
			showDevice(shell, tabFolder, resultBuffer, display, runScript);
		} else if (mainTab.equals("download") || mainTab.equals("upload")) {
			showMaintenance(shell, resultBuffer, display, runScript, mainTab);
		} else if (mainTab.equals("clickSyn")) {
			showClock(shell, resultBuffer, display, runScript);
		} else if (mainTab.equals("passthrough")) {
			showDisks(shell, resultBuffer, display, runScript);
		}
	}

	/**
	 * Puts the state of each ended block in column 3 of the editor's result table (the CLI sets
	 * running, Stop sets stopped) and ends the run once every block is complete.
	 */
	private void showEditorRun(Display display) {
		display.asyncExec(new Runnable() {
			public void run() {
				Table reslutTable = DoController.reslutTable;
				if (reslutTable == null || reslutTable.isDisposed()) {
					return;
				}
				for (int i = 0; i < reslutTable.getItemCount(); i++) {
					TableItem item = reslutTable.getItem(i);
					String key = item.getText(1).trim() + ";" + item.getText(2).trim();
					BlockResult blockResult = CommonUtil.temp.get(key);
					if (blockResult == null || CommonUtil.stopblock.contains(key)) {
						continue;
					}
					if (blockResult.getState() == BlockResult.PASSED) {
						item.setText(3, I18N.getMessageByKeyword("havepass"));
					} else if (blockResult.getState() == BlockResult.FAILED) {
						item.setText(3, I18N.getMessageByKeyword("passerror"));
					}
				}
				if (CommonUtil.isExecuting && DoController.completenum == CommonUtil.runsum) {
					editorrunstop();
				}
			}
		});
	}

	// the debug issue writes this
	private void showDebug(Shell shell, CTabFolder tabFolder, ResultBuffer resultBuffer, Display display, DebugScript debugScript) {
	}

	/**
	 * Puts the state of each ended block in column 3 of deviceTable (the CLI sets running, Stop
	 * sets stopped) and ends the macro's run once every block is complete.
	 */
	private void showDevice(Shell shell, CTabFolder tabFolder, ResultBuffer resultBuffer, Display display, RunScript runScript) {
		display.asyncExec(new Runnable() {
			public void run() {
				Table deviceTable = CreateContents.deviceTable;
				if (deviceTable.isDisposed() || !"device".equals(DoController.mainTab)) {
					return;
				}
				for (int i = 0; i < deviceTable.getItemCount(); i++) {
					TableItem item = deviceTable.getItem(i);
					String key = item.getText(1).trim() + ";" + item.getText(2).trim();
					BlockResult blockResult = CommonUtil.temp.get(key);
					if (blockResult == null || CommonUtil.stopblock.contains(key)) {
						continue;
					}
					if (blockResult.getState() == BlockResult.PASSED) {
						item.setText(3, I18N.getMessageByKeyword("havepass"));
					} else if (blockResult.getState() == BlockResult.FAILED) {
						item.setText(3, I18N.getMessageByKeyword("passerror"));
					}
				}
				if (CommonUtil.isExecuting && DoController.completenum == CommonUtil.runsum) {
					devicerunstop();
				}
			}
		});
	}

	// the maintenance issue writes this
	private void showMaintenance(Shell shell, ResultBuffer resultBuffer, Display display, RunScript runScript, String mainTab) {
	}

	// the maintenance issue writes this (clock tab)
	private void showClock(Shell shell, ResultBuffer resultBuffer, Display display, RunScript runScript) {
	}

	// the disk issue writes this
	private void showDisks(Shell shell, ResultBuffer resultBuffer, Display display, RunScript runScript) {
	}

	/**
	 * Gives the editor back after its run has ended, been stopped or could not start.
	 */
	public static void editorrunstop() {
		CommonUtil.setExecuting(false);
		CommonUtil.setRunEditorScript(false);
		CreateContents.inputText.setEditable(true);
		CreateContents.runToolItem.setEnabled(true);
		CreateContents.runMenuItem.setEnabled(true);
		CreateContents.debugToolItem.setEnabled(true);
		CreateContents.debugMenuItem.setEnabled(true);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopButton.setEnabled(false);
		CommonUtil.setButtonStatus("rstop", false);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.statusText.setText(I18N.getMessageByKeyword("runend"));
	}

	/**
	 * Gives tab 0 and the other tabs back after a macro's run has ended or could not start.
	 */
	public static void devicerunstop() {
		CommonUtil.setExecuting(false);
		CreateContents.deviceStopButton.setEnabled(false);
		CommonUtil.setButtonStatus("stop", false);
		boolean selected = CreateContents.macroTable.getSelectionIndex() >= 0;
		CreateContents.applyButton.setEnabled(selected);
		CreateContents.deleteButton.setEnabled(selected);
		CommonUtil.setButtonStatus("apply", selected);
		CommonUtil.setButtonStatus("delete", selected);
		CreateContents.selectPathButton.setEnabled(true);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.deviceStatus.setText(I18N.getMessageByKeyword("runend"));
	}

	public static void inputisnull() {
	}
}

package com.quadefen.configcenter.controler.resultdisplayer;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.Result;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.CLICommandSender;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.Sender;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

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
		} else if (mainTab.equals("download") && CommonUtil.getDownloadFlag() == 4) {
			showDiskList(display, runScript);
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
				showRowStates(reslutTable);
				if (CommonUtil.isExecuting && DoController.completenum == CommonUtil.runsum) {
					editorrunstop();
				}
			}
		});
	}

	/**
	 * Puts the debug run's answers in the text of result tab 0. While the run stands at a line,
	 * that line is marked in the editor and Continue and Step by are open; once the block has
	 * ended the editor is given back.
	 */
	private void showDebug(Shell shell, final CTabFolder tabFolder, ResultBuffer resultBuffer, Display display, final DebugScript debugScript) {
		display.asyncExec(new Runnable() {
			public void run() {
				if (debugScript == null || !CommonUtil.isExecuting || CommonUtil.getDebugResultStatus
						|| !(tabFolder.getItem(0).getControl() instanceof StyledText)) {
					return;
				}
				StyledText resultText = (StyledText) tabFolder.getItem(0).getControl();
				CommandBlock block = debugScript.getBlock();
				BlockResult blockResult = CommonUtil.blockResults.get(block.getDeviceIdentifier() + ";" + block.getSerialNumber());
				String text = "";
				Vector<Result> results = blockResult == null ? new Vector<Result>() : blockResult.getResults();
				for (int i = 0; i < results.size(); i++) {
					text += I18N.getMessageByKeyword("lineNumber") + (results.get(i).getLineNumber() + 1)
							+ I18N.getMessageByKeyword("message") + results.get(i).getMessage() + "\r\n";
				}
				if (!text.equals(resultText.getText())) {
					resultText.setText(text);
					resultText.setSelection(resultText.getCharCount());
				}
				StyledText inputText = CreateContents.inputText;
				inputText.setLineBackground(0, inputText.getLineCount(), null);
				CLICommandSender sender = Sender.getHolding();
				Integer standing = sender == null ? null : sender.getStanding();
				if (blockResult != null && blockResult.getState() != BlockResult.RUNNING) {
					inputisnull();
					CreateContents.statusText.setText(I18N.getMessageByKeyword("debugend"));
				} else if (standing != null) {
					int line = standing.intValue();
					if (line < inputText.getLineCount()) {
						inputText.setLineBackground(line, 1, SWTResourceManager.getColor(241, 226, 140));
					}
					CreateContents.statusText.setText(I18N.getMessageByKeyword("debugstand") + (line + 1));
					boolean editorTab = CreateContents.tabFolder.getSelectionIndex() == 3;
					CreateContents.continueMenuItem.setEnabled(editorTab);
					CreateContents.continueToolItem.setEnabled(editorTab);
					CreateContents.stepByMenuItem.setEnabled(editorTab);
					CreateContents.stepByToolItem.setEnabled(editorTab);
				}
			}
		});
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
				showRowStates(deviceTable);
				if (CommonUtil.isExecuting && DoController.completenum == CommonUtil.runsum) {
					devicerunstop();
				}
			}
		});
	}

	// tab 1: update firmware (and boot record), import or export configuration
	private void showMaintenance(Shell shell, ResultBuffer resultBuffer, Display display, RunScript runScript, String mainTab) {
		showWizardRun(display, runScript, CreateContents.updownStatus, CreateContents.updownText);
	}

	// tab 2: set the clock
	private void showClock(Shell shell, ResultBuffer resultBuffer, Display display, RunScript runScript) {
		showWizardRun(display, runScript, CreateContents.clickStatus, CreateContents.clickText);
	}

	/**
	 * Puts each controller's state and answers in the tab's result text, and ends the run once
	 * every block is complete. The answers of connect and disconnect show only when they fail.
	 */
	private void showWizardRun(Display display, final RunScript runScript, final Text status, final Text result) {
		display.asyncExec(new Runnable() {
			public void run() {
				if (runScript == null || result.isDisposed()) {
					return;
				}
				String text = "";
				Vector<CommandBlock> blocks = runScript.getBlockList();
				for (int i = 0; i < blocks.size(); i++) {
					CommandBlock block = blocks.get(i);
					BlockResult blockResult = CommonUtil.blockResults.get(block.getDeviceIdentifier() + ";" + block.getSerialNumber());
					String state = "runwaiting";
					if (blockResult != null) {
						state = blockResult.getState() == BlockResult.PASSED ? "havepass"
								: blockResult.getState() == BlockResult.FAILED ? "passerror" : "runonestart";
					}
					text += block.getDeviceIdentifier() + ": " + I18N.getMessageByKeyword(state) + "\r\n";
					Vector<Result> results = blockResult == null ? new Vector<Result>() : blockResult.getResults();
					int last = block.getCommands().size() - 1;
					for (int j = 0; j < results.size(); j++) {
						int line = results.get(j).getLineNumber();
						String message = results.get(j).getMessage();
						if (line > 0 && line < last) {
							text += block.getCommands().get(line) + ": " + message + "\r\n";
						} else if (message.startsWith("ERROR")) {
							text += message + "\r\n";
						}
					}
				}
				if (!text.equals(result.getText())) {
					result.setText(text);
				}
				if (CommonUtil.isExecuting && DoController.completenum == CommonUtil.runsum) {
					CommonUtil.setExecuting(false);
					CreateContents.downloadsubmitButton.setEnabled(true);
					CreateContents.uploadsubmitButton.setEnabled(true);
					CreateContents.clickOkButton.setEnabled(true);
					status.setText(I18N.getMessageByKeyword("runend"));
					CommonUtil.changeMenuAndToolEnabled(CreateContents.tabFolder);
				}
			}
		});
	}

	/**
	 * Show disk (download flag 4), once every block has ended: one check row per disk in diskTable
	 * (controller, disk, capacity, firmware, model), and the window the tab switch locked is given
	 * back. A tick of an earlier run (another runScript) is let go.
	 */
	private void showDiskList(Display display, final RunScript runScript) {
		display.asyncExec(new Runnable() {
			public void run() {
				if (runScript != DoController.runScript || !CommonUtil.isExecuting
						|| DoController.completenum < CommonUtil.runsum) {
					return;
				}
				String failed = "";
				Vector<CommandBlock> blocks = runScript.getBlockList();
				for (int i = 0; i < blocks.size(); i++) {
					CommandBlock block = blocks.get(i);
					BlockResult blockResult = CommonUtil.blockResults.get(block.getDeviceIdentifier() + ";" + block.getSerialNumber());
					if (blockResult == null || blockResult.getState() != BlockResult.PASSED) {
						failed += " " + block.getDeviceIdentifier();
						continue;
					}
					// the answer to "show disk" (line 1): "slot model firmware capacity" a disk, then OK
					String[] lines = blockResult.getResults().get(1).getMessage().split("\r\n");
					for (int j = 0; j < lines.length - 1; j++) {
						String line = lines[j].trim();
						int model = line.indexOf(' ');
						int capacity = line.lastIndexOf(' ');
						int firmware = line.lastIndexOf(' ', capacity - 1);
						if (model < 0 || firmware <= model) {
							continue;
						}
						TableItem item = new TableItem(CreateContents.diskTable, SWT.NONE);
						item.setText(new String[] { block.getDeviceIdentifier(), line.substring(0, model),
								line.substring(capacity + 1), line.substring(firmware + 1, capacity),
								line.substring(model + 1, firmware) });
					}
				}
				CommonUtil.setExecuting(false);
				if (CreateContents.waitShell != null && !CreateContents.waitShell.isDisposed()) {
					CreateContents.waitShell.dispose();
				}
				CreateContents.shell.setEnabled(true);
				CreateContents.startButton.setEnabled(true);
				CreateContents.selectfirmwarebutton.setEnabled(true);
				CreateContents.downloadsubmitButton.setEnabled(true);
				CreateContents.uploadsubmitButton.setEnabled(true);
				CreateContents.clickOkButton.setEnabled(true);
				CreateContents.diskStatus.setText(failed.equals("") ? "" : I18N.getMessageByKeyword("diskshowerror") + failed);
			}
		});
	}

	/**
	 * The result of one disk's firmware update (Start on the disk tab), taken once the Start handler
	 * has queued every checked disk (isExecuting). isfirewareupdateend then tells
	 * SetStatusForSelectAndClick to go on with the queue.
	 */
	private void showDisks(Shell shell, ResultBuffer resultBuffer, Display display, final RunScript runScript) {
		display.asyncExec(new Runnable() {
			public void run() {
				if (runScript != DoController.runScript || !CommonUtil.isdocess || !CommonUtil.isExecuting
						|| CommonUtil.isfirewareupdateend || DoController.completenum < CommonUtil.runsum) {
					return;
				}
				CommandBlock block = runScript.getBlockList().get(0);
				BlockResult blockResult = CommonUtil.blockResults.get(block.getDeviceIdentifier() + ";" + block.getSerialNumber());
				// "update disk <slot> <file>"
				String disk = block.getDeviceIdentifier() + ":" + block.getCommands().get(1).split(" ")[2];
				if (blockResult != null && blockResult.getState() == BlockResult.PASSED) {
					CreateContents.diskStatus.setText(disk + " " + I18N.getMessageByKeyword("havepass"));
				} else {
					Vector<Result> results = blockResult == null ? new Vector<Result>() : blockResult.getResults();
					CreateContents.diskStatus.setText(disk + " " + I18N.getMessageByKeyword("passerror")
							+ (results.isEmpty() ? "" : " " + results.lastElement().getMessage()));
				}
				CommonUtil.isfirewareupdateend = true;
			}
		});
	}

	/**
	 * Puts the state of each ended block in column 3 of a result table; the CLI sets running and
	 * Stop sets stopped.
	 */
	private static void showRowStates(Table table) {
		for (int i = 0; i < table.getItemCount(); i++) {
			TableItem item = table.getItem(i);
			String key = item.getText(1).trim() + ";" + item.getText(2).trim();
			BlockResult blockResult = CommonUtil.blockResults.get(key);
			if (blockResult == null || CommonUtil.stopblock.contains(key)) {
				continue;
			}
			if (blockResult.getState() == BlockResult.PASSED) {
				item.setText(3, I18N.getMessageByKeyword("havepass"));
			} else if (blockResult.getState() == BlockResult.FAILED) {
				item.setText(3, I18N.getMessageByKeyword("passerror"));
			}
		}
	}

	/**
	 * Gives the editor back after its run has ended, been stopped or could not start.
	 */
	public static void editorrunstop() {
		CommonUtil.setExecuting(false);
		CommonUtil.setRunEditorScript(false);
		CreateContents.inputText.setEditable(true);
		CreateContents.stopButton.setEnabled(false);
		CommonUtil.setButtonStatus("rstop", false);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.statusText.setText(I18N.getMessageByKeyword("runend"));
		CommonUtil.changeMenuAndToolEnabled(CreateContents.tabFolder);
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
		CommonUtil.changeMenuAndToolEnabled(CreateContents.tabFolder);
	}

	/**
	 * Gives the editor back after its debug run has ended, been stopped or could not start; the
	 * caller sets the status.
	 */
	public static void inputisnull() {
		CommonUtil.setGetDebugResultStatus(true);
		CommonUtil.setExecuting(false);
		CommonUtil.setRunEditorScript(false);
		CreateContents.inputText.setEditable(true);
		CreateContents.inputText.setLineBackground(0, CreateContents.inputText.getLineCount(), null);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CommonUtil.changeMenuAndToolEnabled(CreateContents.tabFolder);
	}
}

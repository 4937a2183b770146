package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.LoadConfigXml;

import java.util.Vector;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

/**
 * Started by Start on the disk tab ("click") once the checked disks are started or queued
 * (CommonUtil.diskarray, in order; the waiting ones in CommonUtil.listarray). Every half second,
 * on the UI thread, it shows the disk in progress in diskStatus and the progress bar; when the
 * display of a result has marked an update ended (isfirewareupdateend) it starts the next queued
 * one, and after the last, or on Stop, it gives the tab back and ends.
 */
public class SetStatusForSelectAndClick implements Runnable {
	private Display display;
	private boolean done;
	// ended updates, and the half seconds of the one in progress
	private int passed, failed, ticks;
	private String failedDisks = "";

	public SetStatusForSelectAndClick(String kind, Display display) {
		this.display = display;
	}

	public void run() {
		while (!done) {
			try {
				Thread.sleep(500);
				display.syncExec(new Runnable() {
					public void run() {
						step();
					}
				});
			} catch (InterruptedException e) {
				return;
			} catch (SWTException e) {
				// the window was closed
				return;
			}
		}
	}

	private void step() {
		// Stop: the update in progress is stopped, the queued ones do not start
		if (CommonUtil.hasStop) {
			end();
			return;
		}
		int total = CommonUtil.diskarray.size();
		// the number of the update in progress (or just ended), from 1
		int current = total - CommonUtil.listarray.size();
		// an update that made no script (no controller checked) has ended at once
		if (CommonUtil.isfirewareupdateend || DoController.runScript == null) {
			countEnded(CommonUtil.diskarray.get(current - 1));
			if (CommonUtil.listarray.isEmpty()) {
				end();
				return;
			}
			String[] next = CommonUtil.listarray.remove(0);
			current++;
			ticks = 0;
			CommonUtil.isfirewareupdateend = false;
			firmware(CommonUtil.diskarray.get(current - 1));
			// the same arguments as Start hands the first update
			DoController doController = new DoController();
			doController.setWorkqueue(new Vector<CLIConnecter>());
			doController.doProcess(CreateContents.sourceViewer, CreateContents.tabFolder, next[0], next[1],
					next[2], next[3], display, null, new ResultBuffer(), new String[] { next[4] });
		}
		// each update has its share of the bar, filled a little every half second
		int from = (current - 1) * 100 / total;
		int to = current * 100 / total;
		progressBar().setSelection(Math.min(from + ticks++, to - 1));
		CreateContents.diskStatus.setText(I18N.getMessageByKeyword("diskupdating") + " "
				+ CommonUtil.diskarray.get(current - 1) + " (" + current + "/" + total + ")");
	}

	/**
	 * Points CommonUtil.firmwarepath at the file of the disk's model, as Start does for the disk it
	 * starts: Start's loop has left there the file of the last checked disk.
	 */
	private void firmware(String disk) {
		TableItem[] rows = CreateContents.diskTable.getItems();
		for (int i = 0; i < rows.length; i++) {
			if (disk.equals(rows[i].getText(0).trim() + ":" + rows[i].getText(1).trim())) {
				String model = rows[i].getText(4).trim();
				String key = model.contains(" ") ? model.split(" ")[1].trim() : model;
				CommonUtil.firmwarepath = "./firmware/tool/" + LoadConfigXml.GetConfigSetting().get(key);
			}
		}
	}

	private void countEnded(String disk) {
		BlockResult blockResult = null;
		if (DoController.runScript != null) {
			CommandBlock block = DoController.runScript.getBlockList().get(0);
			blockResult = CommonUtil.blockResults.get(block.getDeviceIdentifier() + ";" + block.getSerialNumber());
		}
		if (blockResult != null && blockResult.getState() == BlockResult.PASSED) {
			passed++;
		} else {
			failed++;
			failedDisks += " " + disk;
		}
	}

	/**
	 * All updates have ended: the tab and the other tabs' buttons are given back.
	 */
	private void end() {
		done = true;
		CommonUtil.isdocess = false;
		CommonUtil.isfirewareupdateend = true;
		CommonUtil.setExecuting(false);
		CommonUtil.diskarray.clear();
		CommonUtil.listarray.clear();
		progressBar().setSelection(100);
		CreateContents.diskStatus.setText(I18N.getMessageByKeyword(CommonUtil.hasStop ? "diskupdatestop" : "diskupdateend") + " "
				+ I18N.getMessageByKeyword("havepass") + ": " + passed + ", "
				+ I18N.getMessageByKeyword("passerror") + ": " + failed + failedDisks);
		CreateContents.startButton.setEnabled(true);
		CreateContents.selectfirmwarebutton.setEnabled(true);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CommonUtil.changeMenuAndToolEnabled(CreateContents.tabFolder);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
	}

	/** The disk tab's progress bar, beside diskTable. */
	private ProgressBar progressBar() {
		Control[] controls = CreateContents.diskTable.getParent().getChildren();
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] instanceof ProgressBar) {
				return (ProgressBar) controls[i];
			}
		}
		return null;
	}
}

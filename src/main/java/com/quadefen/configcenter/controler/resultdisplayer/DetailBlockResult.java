/*
 * A timer task that repeatedly refreshes the detail view for one table row's block results. Each
 * run reads the buffered results for dkey from CommonUtil.blockResults, then on the SWT display
 * thread writes them into the styled text. It then stops the row's timer once the row state or the
 * result count shows the run is over, and sets the save buttons for whichever main tab is active.
 * If nothing was written, it closes the tab titled with the row key, resets the close, save and
 * detail buttons, and shows an error box.
 */
package com.quadefen.configcenter.controler.resultdisplayer;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.Result;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.AddDUCButtonListener;
import com.quadefen.configcenter.ui.AddDeviceButtonListener;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.TimerTask;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DetailBlockResult extends TimerTask {
	private String dkey;
	private StyledText resultText;
	private Display display;
	private BlockResult blockResult;
	/**
	 * Result count read at the start of each run and compared against the row's command count.
	 */
	private int rsnumber = 0;
	private Table reslutTable;
	/**
	 * Row of reslutTable whose columns 1 and 2 form the timer and tab key.
	 */
	private int index;

	public DetailBlockResult(String key, StyledText resultText,
			Display display, Table reslutTable, int index) {
		dkey = key;
		this.resultText = resultText;
		this.display = display;
		this.reslutTable = reslutTable;
		this.index = index;
		// A null mainTab is handled like the device tab; only a non-null, non-"device" tab uses
		// the unprefixed fields and "r"-prefixed statuses.
		if (DoController.mainTab != null
				&& !DoController.mainTab.equals("device")) {
			CreateContents.stopButton.setEnabled(false);
			CreateContents.detailButton.setEnabled(false);

			CommonUtil.setButtonStatus("rstop", false);
			CommonUtil.setButtonStatus("rdetail", false);
		} else {
			CreateContents.deviceStopButton.setEnabled(false);
			CreateContents.deviceDetailButton.setEnabled(false);
			CommonUtil.setButtonStatus("stop", false);
			CommonUtil.setButtonStatus("detail", false);
		}
	}

	@Override
	public void run() {
		blockResult = CommonUtil.blockResults.get(dkey);
		// The count is taken off the UI thread, so results added before the Runnable runs are
		// shown in the text but not counted.
		rsnumber = blockResult.getResults().size();
		// syncExec runs the widget work on the display thread and blocks this timer thread until
		// it finishes.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				TableItem tableItem = reslutTable.getItem(index);
				String deviceIdentifier = tableItem.getText(1).trim();
				String itemserialNumber = tableItem.getText(2).trim();
				// For example, column 1 "dev01" and column 2 "SN5" give the key "dev01;SN5", used
				// for cancelTimer, the command map and the tab title.
				String key = deviceIdentifier + ";" + itemserialNumber;
				String state = tableItem.getText(3);
				// A state containing any of these messages means the run has stopped or finished,
				// so refreshing for this key ends.
				if (state.contains(I18N.getMessageByKeyword("lineNumber"))
						|| state
								.contains(I18N.getMessageByKeyword("runstop"))
						|| state.contains(I18N
								.getMessageByKeyword("runstopone"))
						|| state.contains(I18N
								.getMessageByKeyword("havepass"))
						|| state.contains(I18N
								.getMessageByKeyword("passerror"))
						|| state.contains(I18N
								.getMessageByKeyword("runend"))) {
					if (DoController.mainTab != null
							&& !DoController.mainTab.equals("device")) {
						AddDUCButtonListener.cancelTimer(key);
					} else {
						AddDeviceButtonListener.cancelTimer(key);
					}
					// With tab 0 selected, save stays disabled; any other selected tab enables it.
					if (DoController.tabFoler.getSelectionIndex() == 0) {
						if (DoController.mainTab != null
								&& !DoController.mainTab.equals("device")) {
							CreateContents.saveButton.setEnabled(false);
							CommonUtil.setButtonStatus("rsave", false);
						} else {
							CreateContents.deviceSaveButton.setEnabled(false);
							CommonUtil.setButtonStatus("save", false);
						}

					} else {
						if (DoController.mainTab != null
								&& !DoController.mainTab.equals("device")) {
							CreateContents.saveButton.setEnabled(true);
							CommonUtil.setButtonStatus("rsave", true);
						} else {
							CreateContents.deviceSaveButton.setEnabled(true);
							CommonUtil.setButtonStatus("save", true);
						}

					}

				}
				resultText.setText("");
				String resultTemp = "";
				Vector<Result> resultList = blockResult.getResults();
				for (int i = 0; i < resultList.size(); i++) {
					Result rs = resultList.get(i);
					// Line numbers are shown one-based, so a stored 0 prints as 1.
					resultTemp += I18N.getMessageByKeyword("lineNumber")
							+ (rs.getLineNumber() + 1)
							+ I18N.getMessageByKeyword("message")
							+ rs.getMessage()
							+ "\r\n";
				}
				// With no results the text stays cleared, which triggers the empty-result handling
				// below.
				if (!resultTemp.equals("")) {
					resultText.setText(resultTemp);
					resultText.setSelection(resultText.getCharCount());
				}
				int commandnumber = CommonUtil.getMap().get(key)
						.size();
				// The condition holds only when fewer results than commands exist; for example, 3
				// of 5 keeps refreshing unless completenum equals runsum, while 5 of 5 (or more)
				// always ends.
				if (commandnumber != rsnumber && rsnumber <= commandnumber) {
					if (DoController.completenum == CommonUtil.runsum) {
						end(key);
					}
				} else {
					end(key);
				}
				// trim makes whitespace-only text count as empty.
				if (resultText.getText().trim().equals("")) {
					if (DoController.mainTab != null
							&& !DoController.mainTab.equals("device")) {
						AddDUCButtonListener.cancelTimer(key);
					} else {
						AddDeviceButtonListener.cancelTimer(key);
					}
					for (int i = 0; i < DoController.tabFoler
							.getItemCount(); i++) {
						CTabItem temp = DoController.tabFoler
								.getItem(i);
						// Only the first tab whose title equals the key is disposed, and the
						// selection returns to tab 0.
						if (temp.getText().equals(key)) {

							temp.dispose();
							DoController.tabFoler.setSelection(0);
							break;
						}

					}

					if (DoController.mainTab != null
							&& !DoController.mainTab.equals("device")) {
						CreateContents.closedetailButton.setEnabled(false);
						CreateContents.saveButton.setEnabled(false);
						CreateContents.detailButton.setEnabled(true);

						CommonUtil.setButtonStatus("rclose", false);
						CommonUtil.setButtonStatus("rsave", false);
						CommonUtil.setButtonStatus("rdetail", true);
					} else {
						CreateContents.deviceCloseButton.setEnabled(false);
						CreateContents.deviceSaveButton.setEnabled(false);
						CreateContents.deviceDetailButton.setEnabled(true);

						CommonUtil.setButtonStatus("close", false);
						CommonUtil.setButtonStatus("save", false);
						CommonUtil.setButtonStatus("detail", true);
					}

					MessageBox box = new MessageBox(
							CreateContents.shell,
							SWT.ICON_ERROR | SWT.OK);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N.getMessageByKeyword("resultnull"));
					box.open();
					return;
				}

			}

		});
	}

	/**
	 * Cancels the timer for key on the listener matching mainTab, then enables save only when a
	 * tab other than index 0 is selected.
	 */
	private void end(String key) {
		if (DoController.mainTab != null
				&& !DoController.mainTab.equals("device")) {
			AddDUCButtonListener.cancelTimer(key);
		} else {
			AddDeviceButtonListener.cancelTimer(key);
		}
		if (DoController.tabFoler.getSelectionIndex() == 0) {
			if (DoController.mainTab != null
					&& !DoController.mainTab.equals("device")) {
				CreateContents.saveButton.setEnabled(false);
				CommonUtil.setButtonStatus("rsave", false);
			} else {
				CreateContents.deviceSaveButton.setEnabled(false);
				CommonUtil.setButtonStatus("save", false);
			}

		} else {
			if (DoController.mainTab != null
					&& !DoController.mainTab.equals("device")) {
				CreateContents.saveButton.setEnabled(true);
				CommonUtil.setButtonStatus("rsave", true);
			} else {
				CreateContents.deviceSaveButton.setEnabled(true);
				CommonUtil.setButtonStatus("save", true);
			}

		}

	}
}

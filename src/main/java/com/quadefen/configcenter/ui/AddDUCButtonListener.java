/*
 * Wires the Stop, Detail, Close and Save buttons of a result tab folder to the rows of its result
 * table. The row to act on is the index given through setIndex, and the table is the one given
 * through setReslutTable. Stop takes a block out of the TaskBuffer queue, or ends its CLI, under
 * the same lock the result receiver uses when it counts a block as complete. Detail opens a tab
 * named after the row's key, or re-selects it, and a timer refreshes it each second until Close
 * disposes the tab and cancels the timer. All button states go through setButton, which the device
 * tab's subclass overrides to target its own buttons.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.DetailBlockResult;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The Stop, Detail, Close and Save buttons of the editor's result tab folder. A row is the block
 * "device;serial" (columns 1 and 2); its detail tab has that name and is kept current by a
 * DetailBlockResult timer kept under that key.
 */
public class AddDUCButtonListener {
	/**
	 * Detail tab timers, keyed by the tab's name "device;serial"; the field is static, so every
	 * listener instance and the subclass share it.
	 */
	private static Map<String, Timer> timers = new Hashtable<String, Timer>();
	private TaskBuffer taskBuffer;
	private Integer index;
	private Table reslutTable;

	/**
	 * Removes and cancels the key's timer; a key with no timer is ignored, so closing a tab twice
	 * does nothing.
	 */
	public static void cancelTimer(String key) {
		Timer timer = timers.remove(key);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Stops the block "device;serial": takes it out of the queue, or ends its CLI when it runs,
	 * and counts it complete.
	 * @return false when it has ended already, or is just being handed to a CLI
	 */
	public static boolean stopBlock(String key, TaskBuffer taskBuffer) {
		// A key that is not in the queue counts as running: a CLI has it, or it has ended or was
		// never queued; the lock below tells these apart.
		boolean running = !taskBuffer.removeTask(key);
		// CLIResultReceiver.end and checkOvertime take this same lock before counting a block, so
		// a block is counted complete once: by its end, by its overtime or by this stop.
		synchronized (CommonUtil.stopblock) {
			BlockResult blockResult = CommonUtil.blockResults.get(key);
			// A block taken out of the queue always passes. A running one passes only while its
			// result is RUNNING and it was not stopped before; for example, a block already ended
			// as PASSED returns false and is not counted again.
			if (running && (blockResult == null || blockResult.getState() != BlockResult.RUNNING
					|| CommonUtil.stopblock.contains(key))) {
				return false;
			}
			// This entry is what end and checkOvertime look for before they count a block or
			// change its state.
			CommonUtil.stopblock.add(key);
			DoController.completenum++;
		}
		// Only a block that a CLI holds needs its agent stopped; a queued block is simply gone
		// from the queue.
		if (running) {
			DoController.getAgentbuffer().stopAgent(key);
		}
		return true;
	}

	/**
	 * Columns 1 and 2 joined with ";", the same key form that TaskBuffer.removeTask and the detail
	 * tab names use.
	 */
	private String getKey(TableItem item) {
		return item.getText(1).trim() + ";" + item.getText(2).trim();
	}

	/**
	 * The tab folder that holds the result table and its detail tabs.
	 */
	protected CTabFolder getTabFolder() {
		return DoController.getTabFoler();
	}

	/**
	 * Enables or disables the "stop", "detail", "close" or "save" button of this result tab folder.
	 */
	protected void setButton(String name, boolean enabled) {
		// Any name other than stop, detail or close falls through to the Save button.
		Button button = CreateContents.saveButton;
		if (name.equals("stop")) {
			button = CreateContents.stopButton;
		} else if (name.equals("detail")) {
			button = CreateContents.detailButton;
		} else if (name.equals("close")) {
			button = CreateContents.closedetailButton;
		}
		button.setEnabled(enabled);
		// The "r" prefix selects the editor's button images (rstop, rdetail and so on) drawn by
		// CreateContents.drawButtonPics.
		CommonUtil.setButtonStatus("r" + name, enabled);
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public void setReslutTable(Table reslutTable) {
		this.reslutTable = reslutTable;
	}

	public void stopButtonListener(final Button button, Table table, Display display, ResultBuffer resultBuffer) {
		// CreateContents passes null here; the run's table arrives later through setReslutTable.
		reslutTable = table;
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem item = reslutTable.getItem(index);
				// Column 3 shows the stop only when stopBlock accepted it, but the Stop button is
				// disabled either way.
				if (stopBlock(getKey(item), taskBuffer)) {
					item.setText(3, I18N.getMessageByKeyword("runstopone"));
				}
				setButton("stop", false);
			}
		});
	}

	public void detailButtonListener(Button button, Table table, final Display display) {
		reslutTable = table;
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CTabFolder tabFolder = getTabFolder();
				String key = getKey(reslutTable.getItem(index));
				// The search starts at 1 because tab 0 holds the result table; a block whose tab
				// is already open is re-selected, not opened twice.
				for (int i = 1; i < tabFolder.getItemCount(); i++) {
					if (tabFolder.getItem(i).getText().equals(key)) {
						// setSelection fires no selection event: the buttons of a detail tab are set here
						tabFolder.setSelection(i);
						setButton("stop", false);
						setButton("detail", false);
						setButton("close", true);
						String state = reslutTable.getItem(index).getText(3);
						// Save is enabled unless the state column still shows started or waiting,
						// that is, unless the block's results are not yet final.
						setButton("save", !(state.contains(I18N.getMessageByKeyword("runonestart")) || state.contains(I18N.getMessageByKeyword("runwaiting"))));
						return;
					}
				}
				// a waiting block has no results yet
				if (CommonUtil.blockResults.get(key) == null) {
					MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N.getMessageByKeyword("resultnull"));
					box.open();
					return;
				}
				CTabItem detailItem = new CTabItem(tabFolder, SWT.NONE);
				detailItem.setText(key);
				StyledText resultText = new StyledText(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
				resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
				resultText.setEditable(false);
				detailItem.setControl(resultText);
				tabFolder.setSelection(detailItem);
				setButton("close", true);
				// DetailBlockResult runs at once (delay 0) and then every 1000 ms. The timer is
				// stored under the tab's name so that Close can find and cancel it.
				Timer timer = new Timer();
				timers.put(key, timer);
				timer.schedule(new DetailBlockResult(key, resultText, display, reslutTable, index), 0, 1000);
			}
		});
	}

	public void closedetailButtonListener(final Button button, Table table, Display display) {
		reslutTable = table;
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CTabFolder tabFolder = getTabFolder();
				// tab 0 holds the result table
				if (tabFolder.getSelectionIndex() < 1) {
					return;
				}
				// The selected tab's text is its key, so cancelTimer stops exactly the timer that
				// fills this tab.
				CTabItem detailItem = tabFolder.getSelection();
				cancelTimer(detailItem.getText());
				// The StyledText that the tab shows is disposed together with the tab.
				detailItem.getControl().dispose();
				detailItem.dispose();
				tabFolder.setSelection(0);
				setButton("close", false);
				setButton("save", false);
				// Detail comes back only when a row of the result table is still selected.
				setButton("detail", reslutTable.getSelectionIndex() >= 0);
			}
		});
	}

	public void saveButtonListener(Button button, Table table, Display display) {
		reslutTable = table;
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Save is enabled only while a detail tab is shown, so the selection here is a tab
				// whose control is a StyledText.
				CTabItem detailItem = getTabFolder().getSelection();
				FileDialog fileDialog = new FileDialog(CreateContents.shell, SWT.SAVE);
				fileDialog.setText(I18N.getMessageByKeyword("savefile"));
				// With overwrite set, the dialog asks before it replaces an existing file.
				fileDialog.setOverwrite(true);
				String path = fileDialog.open();
				if (path == null) {
					return;
				}
				String text = ((StyledText) detailItem.getControl()).getText();
				try {
					// The text is written as UTF-8 and replaces the file's content; a failure is
					// only printed.
					Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
	}
}

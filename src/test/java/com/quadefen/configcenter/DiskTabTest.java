/*
 * Drives the disk tab against the raidcmd.dat data file, which keepData copies and restore writes
 * back around each test. Tests that change the disk config XML or firmware files put them back in
 * finally blocks. listDisks checks both controllers, enters tab 4 and pumps events until
 * CommonUtil.isExecuting drops. startAndWait presses Start and does the same with
 * CommonUtil.isdocess, collecting each distinct status. Message boxes are answered by a display
 * timer that answer sets up before the action that opens them.
 */
package com.quadefen.configcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.UpdateConfigForm;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The disk tab through the main window, with the stand-in CLI: the disk list, an
 * update of two disks, the checks of Start and of the tab, and the import of a disk config.
 */
public class DiskTabTest {
	/**
	 * The CLI works on this relative-path data file, and each finished update shows up in it as a
	 * firmware line.
	 */
	private static final Path DATA = Paths.get("raidcmd.dat");
	private byte[] data;

	@BeforeClass
	public static void open() throws Exception {
		MainWindow.open();
	}

	@Before
	public void keepData() throws Exception {
		data = Files.readAllBytes(DATA);
	}

	@After
	public void restore() throws Exception {
		Files.write(DATA, data);
		List<Button> checks = MainWindowTest.controllerChecks();
		MainWindow.click(checks.get(0), false);
		MainWindow.click(checks.get(1), false);
		// while a run goes on a switch would ask
		if (!CommonUtil.isExecuting) {
			MainWindow.selectTab(0);
		}
	}

	@Test
	public void tabListsTheDisksOfTheCheckedControllers() {
		// a block that Stop took over in an earlier run does not hold this one of the same key
		CommonUtil.stopblock.add("127.0.0.1;1");
		listDisks();
		// Four rows come two per controller, so row 3 is the second controller's slot 1; row holds
		// columns 0 to 4 joined by |.
		assertEquals("127.0.0.1|0|500GB|DA-1.0|DISKMODEL-A", row(0));
		assertEquals("127.0.0.1|1|1TB|DB-1.0|DISKMODEL-B", row(1));
		assertEquals("127.0.0.2|1|2TB|DX-1.0|DISKMODEL-X", row(3));
		// The listing must leave the shell and Start enabled.
		assertTrue(CreateContents.shell.getEnabled());
		assertTrue(CreateContents.startButton.getEnabled());
	}

	@Test
	public void startUpdatesTheCheckedDisksOneAfterTheOtherEachWithItsModelsFile() throws Exception {
		Path config = Paths.get("resource/DiskConfig.xml");
		byte[] savedConfig = Files.readAllBytes(config);
		Path firmware = Paths.get("firmware/tool/DISKMODEL-X-2.0.bin");
		// Appends a config entry mapping row 3's model to a new firmware file and creates that
		// file, so all three checked disks have firmware to use.
		Files.write(config, new String(savedConfig).replace("</DiskConfig>",
				"<disk model=\"DISKMODEL-X\" file=\"DISKMODEL-X-2.0.bin\"/></DiskConfig>").getBytes());
		Files.write(firmware, "x".getBytes());
		try {
			listDisks();
			CreateContents.diskTable.getItem(0).setChecked(true);
			CreateContents.diskTable.getItem(1).setChecked(true);
			CreateContents.diskTable.getItem(3).setChecked(true);
			// answer is armed for three boxes before Start, and the second box's message ends with
			// the second disk's model.
			List<String> seen = answer(3);
			List<String> status = startAndWait();
			assertEquals(3, seen.size());
			assertTrue(seen.get(1).endsWith("DISKMODEL-B"));
			String updating = I18N.getMessageByKeyword("diskupdating");
			// Statuses are kept in the order first shown, so the index comparison proves slot 0
			// was updated before slot 1, numbered 1/3 and 2/3.
			assertTrue(status.indexOf(updating + " 127.0.0.1:0 (1/3)") < status.indexOf(updating + " 127.0.0.1:1 (2/3)"));
			assertEquals("The firmware update has ended. Passed: 3, Failed: 0", CreateContents.diskStatus.getText());
			// The first progress bar beside the table is full once the updates end.
			assertEquals(100, MainWindow.find(CreateContents.diskTable.getParent(), ProgressBar.class).get(0).getSelection());
			String updated = new String(Files.readAllBytes(DATA));
			// Each updated disk's key, address.disk.slot.firmware, now names the file its model
			// maps to.
			assertTrue(updated.contains("127.0.0.1.disk.0.firmware=DISKMODEL-A.bin"));
			assertTrue(updated.contains("127.0.0.1.disk.1.firmware=DISKMODEL-B.bin"));
			assertTrue(updated.contains("127.0.0.2.disk.1.firmware=DISKMODEL-X-2.0.bin"));
			assertTrue(CreateContents.startButton.getEnabled());
		} finally {
			Files.write(config, savedConfig);
			Files.delete(firmware);
		}
	}

	@Test
	public void stopEndsTheUpdateInProgressAndTheQueue() throws Exception {
		listDisks();
		CreateContents.diskTable.getItem(0).setChecked(true);
		CreateContents.diskTable.getItem(1).setChecked(true);
		answer(2);
		// the stand-in waits for its data while the test holds it, so the first update keeps running
		FileChannel channel = FileChannel.open(DATA, StandardOpenOption.WRITE);
		// lock() waits until it holds the whole file exclusively; it is released in the finally
		// block so the stopped update can finish.
		FileLock lock = channel.lock();
		try {
			CreateContents.startButton.notifyListeners(SWT.Selection, new Event());
			long end = System.currentTimeMillis() + 30000;
			// Waits until the status reports the first of two updates, then stops while that
			// update still waits on the file.
			while (!CreateContents.diskStatus.getText().endsWith("(1/2)") && System.currentTimeMillis() < end) {
				pump();
			}
			CreateContents.stopToolItem.notifyListeners(SWT.Selection, new Event());
		} finally {
			lock.release();
			channel.close();
		}
		// Updates are still running here, so startAndWait does not press Start again and only
		// waits. The final status counts no pass and no failure, and the data file is unchanged.
		List<String> status = startAndWait();
		assertEquals("The firmware update was stopped. Passed: 0, Failed: 0", status.get(status.size() - 1));
		assertArrayEquals(data, Files.readAllBytes(DATA));
		assertTrue(CreateContents.startButton.getEnabled() && !CreateContents.stopToolItem.getEnabled());
	}

	@Test
	public void aControllerOrAnUpdateThatFailsIsReported() throws Exception {
		Path firmware = Paths.get("firmware/tool/DISKMODEL-B.bin");
		byte[] savedFirmware = Files.readAllBytes(firmware);
		// The wrong password makes the second controller's listing fail, so only the first
		// controller's two disks appear and the status names the failing controller.
		CommonUtil.controllerInfo.get(1).put("password", "wrong");
		try {
			listDisks(2);
			assertEquals(I18N.getMessageByKeyword("diskshowerror") + " 127.0.0.2", CreateContents.diskStatus.getText());
			// Deleting model B's firmware makes the update of the first controller's slot 1 fail,
			// and the final status lists that disk after the failure count.
			Files.delete(firmware);
			CreateContents.diskTable.getItem(0).setChecked(true);
			CreateContents.diskTable.getItem(1).setChecked(true);
			answer(2);
			startAndWait();
			assertEquals("The firmware update has ended. Passed: 1, Failed: 1 127.0.0.1:1", CreateContents.diskStatus.getText());
		} finally {
			CommonUtil.controllerInfo.get(1).put("password", "");
			Files.write(firmware, savedFirmware);
		}
	}

	@Test
	public void startAndTheTabCheckWhatTheyNeed() {
		listDisks();
		CreateContents.diskTable.getItem(3).setChecked(true);
		List<String> seen = answer(2);
		CreateContents.startButton.notifyListeners(SWT.Selection, new Event());
		assertEquals(I18N.getMessageByKeyword("modelerror"), seen.get(1));
		// isdocess stays false, so the refused Start began no update.
		assertFalse(CommonUtil.isdocess);
		CreateContents.diskTable.getItem(3).setChecked(false);
		// With no disk checked, Start answers with a single box.
		seen = answer(1);
		CreateContents.startButton.notifyListeners(SWT.Selection, new Event());
		assertEquals(I18N.getMessageByKeyword("alertcontent2"), seen.get(0));
		// Leaving the tab, unchecking both controllers and entering it again brings up the alert
		// and leaves the table empty.
		MainWindow.selectTab(0);
		MainWindow.click(MainWindowTest.controllerChecks().get(0), false);
		MainWindow.click(MainWindowTest.controllerChecks().get(1), false);
		seen = answer(1);
		MainWindow.selectTab(4);
		assertEquals(I18N.getMessageByKeyword("alertcontent"), seen.get(0));
		assertEquals(0, CreateContents.diskTable.getItemCount());
	}

	@Test
	public void firmwareButtonImportsAnXmlAndTheFirmwareBesideIt() throws Exception {
		Path config = Paths.get("resource/DiskConfig.xml");
		byte[] savedConfig = Files.readAllBytes(config);
		Path dir = Files.createTempDirectory("diskconfig");
		Path xml = dir.resolve("new.xml");
		// The new XML adds model T, with its firmware in a firmware folder beside it and an
		// unrelated text file next to the XML.
		Files.write(xml, new String(savedConfig).replace("</DiskConfig>",
				"<disk model=\"DISKMODEL-T\" file=\"DISKMODEL-T.bin\"/></DiskConfig>").getBytes());
		Files.createDirectory(dir.resolve("firmware"));
		Files.write(dir.resolve("firmware/DISKMODEL-T.bin"), "x".getBytes());
		Files.write(dir.resolve("notes.txt"), "x".getBytes());
		// a listed firmware file that is not beside its XML
		Path missing = dir.resolve("missing.xml");
		// Replacing -T with -U makes missing.xml list a firmware file that does not exist beside
		// it.
		Files.write(missing, new String(Files.readAllBytes(xml)).replace("-T", "-U").getBytes());
		// The form is fed three paths in turn: a non-XML file, an XML whose firmware is absent,
		// and a good one. Each OK's message is collected, then Exit closes the form.
		final String[] paths = { dir.resolve("notes.txt").toString(), missing.toString(), xml.toString() };
		final List<String> seen = new ArrayList<String>();
		MainWindow.display.timerExec(500, new Runnable() {
			public void run() {
				for (int i = 0; i < paths.length; i++) {
					UpdateConfigForm.comfigXmlTxt.setText(paths[i]);
					String[] message = MainWindow.answerMessageBox(500);
					UpdateConfigForm.okBtn.notifyListeners(SWT.Selection, new Event());
					seen.add(message[0]);
				}
				UpdateConfigForm.exitBtn.notifyListeners(SWT.Selection, new Event());
			}
		});
		try {
			// The timer set above fills and submits the form while this click keeps it open, so
			// seen is complete once the click returns.
			CreateContents.selectfirmwarebutton.notifyListeners(SWT.Selection, new Event());
			assertEquals(Arrays.asList(I18N.getMessageByKeyword("configfiletypeerror"),
					I18N.getMessageByKeyword("firmwareCopyFail") + " DISKMODEL-U.bin",
					I18N.getMessageByKeyword("updateConfigfilesuc")), seen);
			// A successful import replaces the config with the chosen XML and copies its firmware
			// into firmware/tool.
			assertEquals(new String(Files.readAllBytes(xml)), new String(Files.readAllBytes(config)));
			assertEquals("x", new String(Files.readAllBytes(Paths.get("firmware/tool/DISKMODEL-T.bin"))));
		} finally {
			Files.write(config, savedConfig);
			Files.deleteIfExists(Paths.get("firmware/tool/DISKMODEL-T.bin"));
		}
	}

	/** Checks both controllers and enters tab 4, then waits for the disk list. */
	private void listDisks() {
		listDisks(4);
	}

	private void listDisks(int disks) {
		List<Button> checks = MainWindowTest.controllerChecks();
		MainWindow.click(checks.get(0), true);
		MainWindow.click(checks.get(1), true);
		MainWindow.selectTab(4);
		long end = System.currentTimeMillis() + 40000;
		// Entering the tab starts a listing that sets isExecuting; pumping until it clears, up to
		// 40 s, lets the table fill before its rows are counted.
		while (CommonUtil.isExecuting && System.currentTimeMillis() < end) {
			pump();
		}
		assertEquals(disks, CreateContents.diskTable.getItemCount());
	}

	/** Presses Start unless updates run, waits until they have ended; returns the statuses shown. */
	private static List<String> startAndWait() {
		if (!CommonUtil.isdocess) {
			CreateContents.startButton.notifyListeners(SWT.Selection, new Event());
		}
		List<String> status = new ArrayList<String>();
		long end = System.currentTimeMillis() + 60000;
		while (CommonUtil.isdocess && System.currentTimeMillis() < end) {
			pump();
			// Each status is kept once, in first-seen order, so callers can compare positions or
			// take the last one.
			if (!status.contains(CreateContents.diskStatus.getText())) {
				status.add(CreateContents.diskStatus.getText());
			}
		}
		return status;
	}

	private String row(int index) {
		TableItem item = CreateContents.diskTable.getItem(index);
		String text = item.getText(0);
		// Columns 1 to 4 are appended after column 0 with |, so five cells a to e give
		// "a|b|c|d|e".
		for (int i = 1; i < 5; i++) {
			text += "|" + item.getText(i);
		}
		return text;
	}

	private static void pump() {
		// readAndDispatch returns false when no event was waiting, and only then does the loop
		// sleep 20 ms.
		if (!MainWindow.display.readAndDispatch()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Answers the next count message boxes as they open: Yes to a question, OK to the rest. Their
	 * messages land in the list.
	 */
	private static List<String> answer(final int count) {
		final List<String> seen = new ArrayList<String>();
		// last holds the box already answered, because the timer fires every 300 ms and the same
		// box may still be open when it fires again.
		final Object[] last = new Object[1];
		MainWindow.display.timerExec(300, new Runnable() {
			public void run() {
				Object dialog = MainWindow.modalDialog();
				if (dialog instanceof MessageBox && dialog != last[0]) {
					last[0] = dialog;
					MessageBox box = (MessageBox) dialog;
					seen.add(box.getMessage());
					// A box that has both Yes and No is treated as a question.
					boolean question = (box.getStyle() & SWT.YES) != 0 && (box.getStyle() & SWT.NO) != 0;
					// a question's buttons are No, Yes, with No focused
					if (question) {
						// Tab then Enter presses Yes; any other box is closed with Escape.
						MainWindow.postKey(SWT.TAB, '\t');
					}
					MainWindow.postKey(question ? SWT.CR : SWT.ESC, question ? '\r' : SWT.ESC);
				}
				// The timer re-arms itself every 300 ms until count messages have been seen.
				if (seen.size() < count) {
					MainWindow.display.timerExec(300, this);
				}
			}
		});
		// The list is filled later on the UI thread, so callers read it only after the action that
		// opens the boxes.
		return seen;
	}
}

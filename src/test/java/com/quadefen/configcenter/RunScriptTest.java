/*
 * Runs scripts from the editor tab by setting inputText and firing Run, then follows the run
 * through DoController's result table and its CTabFolder. In the table, column 1 holds each row's
 * ip and column 3 its state. The folder's tab 0 holds the table, and a later tab holds one row's
 * detail text. Display times are shortened for the class and put back at the end. Every wait pumps
 * the display under a deadline. Some tests keep rows running by locking raidcmd.dat. Others change
 * the number of connections through connections(), which also marks the settings as changed so the
 * next run reads them again.
 */
package com.quadefen.configcenter;

import static org.junit.Assert.*;

import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.SystemConfigWindow;
import com.quadefen.configcenter.util.CommonUtil;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Running a script on the RAID controllers, through the editor tab's Run as ConfigCenter
 * wires it, with the stand-in CLI.
 */
public class RunScriptTest {

	@BeforeClass
	public static void open() throws Exception {
		MainWindow.open();
		MainWindow.quickDisplayTimes();
		// Tab 3 is the script editor, which all the tests use.
		MainWindow.selectTab(3);
	}

	@AfterClass
	public static void restore() {
		MainWindow.restoreDisplayTimes();
	}

	@Test
	public void runPassesEachControllerAndDetailShowsEachAnswer() throws Exception {
		// Two devices, a comment line and two commands. Both rows start as Waiting before either
		// connects.
		run("#device 127.0.0.1 -p secret, 127.0.0.2\r\n// disks\r\nshow disk\r\nshow clock\r\n#end");
		assertEquals("Waiting|Waiting", states());
		assertTrue(waitUntil("Running"));
		waitForEnd();
		assertEquals("Passed|Passed", states());
		assertEquals("Ended", CreateContents.statusText.getText());
		assertTrue(CreateContents.runToolItem.getEnabled() && CreateContents.inputText.getEditable());

		StyledText detail = detail(1);
		assertEquals("127.0.0.2;2", folder().getItem(1).getText());
		assertEquals("Line 1: OK\r\nLine 3: 0 DISKMODEL-A DA-1.0 500GB\r\n1 DISKMODEL-X DX-1.0 2TB\r\nOK\r\n"
				+ "Line 4: 2024-01-01 08:00:00\r\nOK\r\nLine 5: OK\r\n", detail.getText());
		Path saved = Files.createTempDirectory("run").resolve("detail.txt");
		// The path is armed for the file dialog that the Save button opens.
		MainWindow.typeIntoFileDialog(saved.toString());
		click(CreateContents.saveButton);
		assertEquals(detail.getText(), new String(Files.readAllBytes(saved), "UTF-8"));
		Files.delete(saved);
		Files.delete(saved.getParent());
		// Closing the detail tab leaves only the result tab.
		click(CreateContents.closedetailButton);
		assertEquals(1, folder().getItemCount());
	}

	@Test
	public void wrongPasswordFailsItsRowAndARefusedCommandShowsItsError() {
		run("#device 127.0.0.1 -p wrong,127.0.0.2\r\nshow clock\r\n#end");
		waitForEnd();
		assertEquals("Failed|Passed", states());
		assertEquals("Line 1: ERROR wrong password\r\n", detail(0).getText());

		// The connect/disconnect form gives a single row. The failing update stops that row, so
		// "show disk" never reaches the detail.
		run("connect 127.0.0.2\r\nupdate firmware nosuch.bin\r\nshow disk\r\ndisconnect");
		waitForEnd();
		assertEquals("Failed", states());
		assertEquals("Line 1: OK\r\nLine 2: ERROR no such file nosuch.bin\r\n", detail(0).getText());
	}

	@Test
	public void invalidScriptsAreRefusedWithTheLineUnderlined() {
		// The first two scripts are refused with an underline on line index 1 (getLineAtOffset
		// counts from 0). The third, with two commands on one line, is refused with no underline,
		// which -1 marks.
		String[] scripts = { "#device 127.0.0.1 -p secret\r\nshow disks\r\n#end", "#device 127.0.0.2\r\nshow disk\r\n\r\n",
				"#device 127.0.0.2\r\nshow disk; show clock\r\n#end" };
		int[] lines = { 1, 1, -1 };
		for (int i = 0; i < scripts.length; i++) {
			// Armed before the run, because the Run handler shows the refusal box.
			String[] message = MainWindow.answerMessageBox(500);
			run(scripts[i]);
			assertEquals("The script is not valid.", message[0]);
			// the keywords are coloured too: the underlined range is the error
			StyleRange underlined = null;
			// The last underlined range wins, so keyword colour ranges without underline are
			// skipped.
			for (StyleRange range : CreateContents.inputText.getStyleRanges()) {
				underlined = range.underline ? range : underlined;
			}
			if (lines[i] < 0) {
				assertNull(underlined);
			} else {
				assertEquals(lines[i], CreateContents.inputText.getLineAtOffset(underlined.start));
			}
			// A refused script never starts a run and leaves the editor as it was.
			assertFalse(CommonUtil.isExecuting);
			assertTrue(CreateContents.runToolItem.getEnabled() && CreateContents.inputText.getEditable());
		}
	}

	@Test
	public void stopEndsARunningRowThenTheWholeRun() throws Exception {
		// the stand-ins wait for their data while the test holds it, so their rows keep running
		FileChannel data = FileChannel.open(Paths.get("raidcmd.dat"), StandardOpenOption.WRITE);
		// An exclusive lock on the whole file, held until the finally block.
		FileLock lock = data.lock();
		try {
			// Three devices, the third repeating the first. With two connections in the settings,
			// two rows run and the third waits.
			run("#device 127.0.0.1 -p secret,127.0.0.2,127.0.0.1 -p secret\r\nshow disk\r\n#end");
			assertTrue(waitUntil("Running|Running|Waiting"));
			// Stop with row 0 selected ends only that row. The Stop menu item then ends every row,
			// including the waiting one.
			select(0);
			click(CreateContents.stopButton);
			assertEquals("Stopped|Running|Waiting", states());
			click(CreateContents.stopMenuItem);
			assertEquals("Stopped|Stopped|Stopped", states());
			assertEquals("Stopped", CreateContents.statusText.getText());
			assertFalse(CommonUtil.isExecuting || CreateContents.stopToolItem.getEnabled());
		} finally {
			// The lock is released in finally, so a failed assertion cannot leave the file locked
			// for later tests.
			lock.release();
			data.close();
		}
		// new CLIs take the stopped ones' places
		run("connect 127.0.0.1 -p secret\r\nshow clock\r\ndisconnect");
		waitForEnd();
		assertEquals("Passed", states());
	}

	@Test
	public void secondRunStartsAfresh() {
		run("connect 127.0.0.1 -p secret\r\nshow disk\r\ndisconnect");
		waitForEnd();
		// The run count goes up by one for each run, so a second run is counted apart from the
		// first.
		int runs = CommonUtil.getRunCount();
		run("#device 127.0.0.2,127.0.0.1 -p secret\r\nshow clock\r\n#end");
		waitForEnd();
		assertEquals(runs + 1, CommonUtil.getRunCount());
		assertEquals("Passed|Passed", states());
		assertEquals("127.0.0.1", DoController.reslutTable.getItem(1).getText(1));
		assertEquals("Line 1: OK\r\nLine 2: 2024-01-01 08:00:00\r\nOK\r\nLine 3: OK\r\n", detail(0).getText());
	}

	@Test
	public void resultButtonsFollowTheSelectedTabFromTheFirstRun() {
		// each test class has a JVM of its own: no debug run came before
		run("#device 127.0.0.1 -p secret,127.0.0.2\r\nshow disk\r\n#end");
		waitForEnd();
		// Opening row 1's detail adds a detail tab. The result tab is then reselected with
		// setSelection plus a Selection event.
		detail(1);
		folder().setSelection(0);
		click(folder());
		// On the result tab only Detail is enabled. Close and Save belong to a detail tab.
		assertTrue(CreateContents.detailButton.getEnabled());
		assertFalse(CreateContents.closedetailButton.getEnabled() || CreateContents.saveButton.getEnabled());
		folder().setSelection(1);
		click(folder());
		assertTrue(CreateContents.closedetailButton.getEnabled() && CreateContents.saveButton.getEnabled());
		folder().setSelection(0);
		click(folder());
		// Detail on the row whose tab is open shows that tab with a detail tab's buttons
		detail(1);
		assertEquals(1, folder().getSelectionIndex());
		assertTrue(CreateContents.closedetailButton.getEnabled() && CreateContents.saveButton.getEnabled());
		assertFalse(CreateContents.detailButton.getEnabled() || CreateContents.stopButton.getEnabled());
	}

	@Test
	public void aCommandWithNoAnswerInTimeFailsItsRowAndItsCliIsReplaced() throws Exception {
		Path pipe = Files.createTempDirectory("run").resolve("pipe");
		// A named pipe blocks the export until something reads it, so the command gets no answer.
		// This needs the mkfifo command.
		new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor();
		String overtime = CommonUtil.getPropertyValue("overtime");
		// The timeout is cut to 3 seconds so that the hung command fails quickly.
		CommonUtil.writeProperties("overtime", "3");
		// one CLI: the second row runs on the one that takes the hung CLI's place
		connections("1");
		try {
			run("#device 127.0.0.1 -p secret,127.0.0.2\r\nexport config " + pipe + "\r\n#end");
			// The first row has failed on the timeout while the second runs on the replacing CLI.
			assertTrue(waitUntil("Failed|Running"));
			// the second row's export is read
			Files.readAllBytes(pipe);
			waitForEnd();
			assertEquals("Failed|Passed", states());
			assertEquals("Line 1: OK\r\nLine 2: ERROR no answer within the timeout of the system settings\r\n", detail(0).getText());
		} finally {
			// The timeout and the two connections are restored, and the pipe and its folder
			// deleted, even on failure.
			CommonUtil.writeProperties("overtime", overtime);
			connections("2");
			Files.delete(pipe);
			Files.delete(pipe.getParent());
		}
	}

	@Test
	public void theNextRunUsesTheConnectionsOfTheSettings() throws Exception {
		// A run made before the settings change.
		run("connect 127.0.0.2\r\nshow clock\r\ndisconnect");
		waitForEnd();
		MainWindow.display.timerExec(500, new Runnable() {
			public void run() {
				Shell settings = MainWindow.shell("System settings");
				MainWindow.find(settings, Text.class).get(0).setText("3");
				MainWindow.find(settings, Button.class).get(2).notifyListeners(SWT.Selection, new Event());
			}
		});
		// open blocks until the queued Runnable has set 3 connections and pressed OK.
		new SystemConfigWindow(CreateContents.shell).open();
		// the stand-ins wait for their data while the test holds it, so their rows keep running
		FileChannel data = FileChannel.open(Paths.get("raidcmd.dat"), StandardOpenOption.WRITE);
		FileLock lock = data.lock();
		try {
			run("#device 127.0.0.1 -p secret,127.0.0.2,127.0.0.1 -p secret\r\nshow clock\r\n#end");
			// With three connections, all three rows run at once. With two, the third would be
			// Waiting.
			assertTrue(waitUntil("Running|Running|Running"));
		} finally {
			lock.release();
			data.close();
			// Two connections are set back before waiting for the end, so later tests get the
			// usual count.
			connections("2");
		}
		waitForEnd();
	}

	/** The number of CLI connections, as the settings dialog leaves it for the next run. */
	private static void connections(String number) {
		// The settings file is written directly, and the changed flag makes the next run read the
		// count again.
		CommonUtil.writeProperties("maxConnectNumber", number);
		CommonUtil.setSysconfigChange(true);
	}

	private static void run(String script) {
		CreateContents.inputText.setText(script);
		// the editor follows the edit (keyword colours) before the run, as after typing
		MainWindow.flush();
		CreateContents.runToolItem.notifyListeners(SWT.Selection, new Event());
	}

	private static void click(org.eclipse.swt.widgets.Widget widget) {
		// The flush lets the handler's display updates happen before the caller checks any state.
		widget.notifyListeners(SWT.Selection, new Event());
		MainWindow.flush();
	}

	private static CTabFolder folder() {
		// getTabFoler is called by that name.
		return DoController.getTabFoler();
	}

	private static void select(int row) {
		// Setting the selection from code sends no event, so Selection is fired by hand for the
		// table's listeners to see it.
		DoController.reslutTable.setSelection(row);
		DoController.reslutTable.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens the detail tab of a row once its text has come. */
	private static StyledText detail(int row) {
		select(row);
		click(CreateContents.detailButton);
		StyledText text = (StyledText) folder().getSelection().getControl();
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 seconds. If the text never arrives, the empty text is returned and the
		// caller's assertion fails.
		while (text.getText().equals("") && System.currentTimeMillis() < end) {
			sleep();
		}
		return text;
	}

	private static String states() {
		Table table = DoController.reslutTable;
		String states = "";
		for (int i = 0; i < table.getItemCount(); i++) {
			// The state of each row, from column 3, joined with "|" in row order.
			states += (i > 0 ? "|" : "") + table.getItem(i).getText(3);
		}
		return states;
	}

	private static boolean waitUntil(String states) {
		long end = System.currentTimeMillis() + 20000;
		// A substring match, so "Running" is found in any row. Returns false after 20 seconds
		// without a match.
		while (!states().contains(states) && System.currentTimeMillis() < end) {
			sleep();
		}
		return states().contains(states);
	}

	private static void waitForEnd() {
		long end = System.currentTimeMillis() + 20000;
		// Waits up to 20 seconds for the run flag to clear, then asserts that it did.
		while (CommonUtil.isExecuting && System.currentTimeMillis() < end) {
			sleep();
		}
		assertFalse(CommonUtil.isExecuting);
	}

	private static void sleep() {
		// Dispatches one pending event if there is one, and sleeps 20 ms only when there is none.
		// An interrupt just ends the sleep early.
		if (!MainWindow.display.readAndDispatch()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}
}

/*
 * Drives the script editor's debugger through its widgets. Each test sets a script and
 * breakpoints, fires Debug as a Selection event, then pumps the display while polling the status
 * text until the expected pause or end message shows. Results are read back from the first result
 * tab by matching "Line n: " prefixes, and toolbar and menu states are checked after each step.
 * All tests share one opened main window, and breakpoints and display times are restored once they
 * have all run.
 */
package com.quadefen.configcenter;

import static org.junit.Assert.*;

import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Debugging a script with breakpoints, through the editor tab's Debug, Continue, Step by
 * and Stop as ConfigCenter wires them, with the stand-in CLI.
 */
public class DebugScriptTest {
	// one controller; lines 0 to 5
	private static final String SCRIPT = "#device 127.0.0.1 -p secret\r\nshow controller\r\nshow disk\r\nshow clock\r\nshow config\r\n#end";

	@BeforeClass
	public static void open() throws Exception {
		MainWindow.open();
		MainWindow.quickDisplayTimes();
		MainWindow.selectTab(3);
	}

	@AfterClass
	public static void restore() {
		RulerAction.clearAll();
		MainWindow.restoreDisplayTimes();
	}

	@Test
	public void debugRunsTheCommandsBeforeTheBreakpointAndStandsThere() {
		// The current overtime value is saved first so the finally block can put it back even when
		// an assertion fails.
		String overtime = CommonUtil.getPropertyValue("overtime");
		// standing at the line outlasts the command timeout: the user is waited for, not the CLI
		CommonUtil.writeProperties("overtime", "1");
		try {
			debug(SCRIPT, 3);
			assertTrue(waitFor("Paused at line 4"));
			// Three seconds outlasts the one-second overtime, so this shows the paused run is not
			// ended by the timeout.
			assertFalse(waitFor("Debugging ended.", 3000));
			assertEquals("1 2 3", resultLines());
			assertTrue(resultText().startsWith("Line 1: OK\r\nLine 2: address 127.0.0.1\r\n"));
			// Index 3 is the line the run stands at, and a non-null background marks it.
			assertNotNull(CreateContents.inputText.getLineBackground(3));
			assertTrue(standing(true));
			assertFalse(CreateContents.inputText.getEditable());
			// Stop ends the paused run so that later tests find the debugger idle.
			click(CreateContents.stopToolItem);
		} finally {
			CommonUtil.writeProperties("overtime", overtime);
		}
	}

	@Test
	public void stepByRunsOneMoreCommand() {
		debug(SCRIPT, 3);
		assertTrue(waitFor("Paused at line 4"));
		// Step by is clicked once on the toolbar and once on the menu to cover both wirings; right
		// after the click the run is moving again, so Continue and Step by are shut until the next
		// pause.
		click(CreateContents.stepByToolItem);
		assertTrue(standing(false));
		assertTrue(waitFor("Paused at line 5"));
		assertEquals("1 2 3 4", resultLines());
		click(CreateContents.stepByMenuItem);
		assertTrue(waitFor("Paused at line 6"));
		assertEquals("1 2 3 4 5", resultLines());
		click(CreateContents.stopMenuItem);
	}

	@Test
	public void continueRunsToTheNextBreakpointThenToTheEnd() {
		debug(SCRIPT, 1, 4);
		assertTrue(waitFor("Paused at line 2"));
		assertEquals("1", resultLines());
		click(CreateContents.continueToolItem);
		assertTrue(waitFor("Paused at line 5"));
		assertEquals("1 2 3 4", resultLines());
		click(CreateContents.continueMenuItem);
		assertTrue(waitFor("Debugging ended."));
		assertEquals("1 2 3 4 5 6", resultLines());
		assertTrue(resultText().endsWith("Line 6: OK\r\n"));
		assertIdle();
	}

	@Test
	public void stopEndsTheDebugRunAndARunFollows() {
		// The count is taken before any run, so the later Run can be checked not to have added a
		// second Selection listener to the save button.
		int saveListeners = CreateContents.saveButton.getListeners(SWT.Selection).length;
		debug(SCRIPT, 3);
		assertTrue(waitFor("Paused at line 4"));
		click(CreateContents.stopToolItem);
		assertEquals("Stopped", CreateContents.statusText.getText());
		assertIdle();
		assertEquals("1 2 3", resultLines());

		// a Run after the debug run gets its table, and the result buttons keep one listener each
		CreateContents.inputText.setText("connect 127.0.0.2\r\nshow clock\r\ndisconnect");
		click(CreateContents.runToolItem);
		assertTrue(waitFor("Ended"));
		// Cell 3 of the first result row holds that controller's outcome.
		assertEquals("Passed", DoController.reslutTable.getItem(0).getText(3));
		assertEquals(saveListeners, CreateContents.saveButton.getListeners(SWT.Selection).length);
	}

	@Test
	public void invalidScriptsAreRefused() {
		// The message box opens inside the Debug click, so its answer is scheduled beforehand; the
		// array slot receives its text once it is answered.
		String[] message = MainWindow.answerMessageBox(500);
		// The invalid script is refused with the validity message, and nothing is left running.
		debug("#device 127.0.0.1 -p secret\r\nshow disks\r\n#end", 1);
		assertEquals("The script is not valid.", message[0]);
		assertIdle();

		// a head that names no controller
		message = MainWindow.answerMessageBox(500);
		debug("#device\r\nshow disk\r\n#end", 1);
		assertEquals("Please check at least one controller.", message[0]);
		// Besides the message, this refusal also leaves the status showing that debugging ended.
		assertEquals("Debugging ended.", CreateContents.statusText.getText());
		assertIdle();
	}

	@Test
	public void wrongPasswordEndsTheDebugRunWithItsError() {
		debug("#device 127.0.0.1 -p wrong\r\nshow disk\r\n#end", 1);
		assertTrue(waitFor("Debugging ended."));
		assertEquals("Line 1: ERROR wrong password\r\n", resultText());
		assertIdle();
	}

	/** Sets the script and its breakpoints, and clicks Debug. */
	private static void debug(String script, int... breakpoints) {
		// Clearing first keeps breakpoints from an earlier test from pausing this run.
		RulerAction.clearAll();
		CreateContents.inputText.setText(script);
		for (int i = 0; i < breakpoints.length; i++) {
			RulerAction.putLineImage(breakpoints[i]);
		}
		// The breakpoints are handed to CommonUtil only after all marks are placed, and before
		// Debug is clicked.
		CommonUtil.setLineImage(RulerAction.getLineImage());
		click(CreateContents.debugToolItem);
	}

	private static void click(Widget widget) {
		// notifyListeners runs the Selection listeners at once on this thread, without a real
		// mouse click.
		widget.notifyListeners(SWT.Selection, new Event());
		MainWindow.flush();
	}

	/** Continue and Step by are open (and the editor locked) only while the run stands at a line. */
	private static boolean standing(boolean open) {
		// All four Continue and Step by items must match open, while Stop stays enabled and the
		// editor locked in both states.
		return CreateContents.continueToolItem.getEnabled() == open && CreateContents.continueMenuItem.getEnabled() == open
				&& CreateContents.stepByToolItem.getEnabled() == open && CreateContents.stepByMenuItem.getEnabled() == open
				&& CreateContents.stopToolItem.getEnabled() && !CreateContents.inputText.getEditable();
	}

	private static void assertIdle() {
		assertFalse(CommonUtil.isExecuting);
		assertTrue(CreateContents.inputText.getEditable() && CreateContents.debugToolItem.getEnabled());
		assertFalse(CreateContents.continueToolItem.getEnabled() || CreateContents.stepByToolItem.getEnabled()
				|| CreateContents.stopToolItem.getEnabled());
	}

	private static String resultText() {
		return ((StyledText) DoController.getTabFoler().getItem(0).getControl()).getText();
	}

	/** The numbers of the lines whose answers the result text shows. */
	private static String resultLines() {
		Matcher m = Pattern.compile("(?m)^Line (\\d+): ").matcher(resultText());
		String lines = "";
		while (m.find()) {
			lines += (lines.equals("") ? "" : " ") + m.group(1);
		}
		return lines;
	}

	private static boolean waitFor(String status) {
		return waitFor(status, 20000);
	}

	private static boolean waitFor(String status, int ms) {
		long end = System.currentTimeMillis() + ms;
		// Pumps UI events so the status label can change, sleeping 20 ms only when no event was
		// waiting, and gives up at the deadline.
		while (!CreateContents.statusText.getText().equals(status) && System.currentTimeMillis() < end) {
			if (!MainWindow.display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
		// The status is read again so that a match reached right at the deadline still counts.
		return CreateContents.statusText.getText().equals(status);
	}
}

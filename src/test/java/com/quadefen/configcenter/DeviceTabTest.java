/*
 * Exercises the device tab by firing Selection events at its buttons and tables, with dialogs
 * answered from timers scheduled before each click. Before each test keepTemplates takes a byte
 * copy of the templates XML. Afterwards restore writes that copy back, trims the macro table to
 * its first row, unchecks both controllers and clears the selection, so tests may rewrite the file
 * freely. Runs are followed by polling CommonUtil.isExecuting while sampling the state column of
 * the first device row.
 */
package com.quadefen.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device tab: macros added, deleted and applied to the checked controllers, the
 * result rows and their buttons, and the checks that refuse a macro.
 */
public class DeviceTabTest {
	/**
	 * The path is relative, so the tests must run with the project folder as the working
	 * directory.
	 */
	private static final Path TEMPLATES = Paths.get("resource/templateMenu.xml");
	private byte[] templates;
	private Table deviceTable;

	@BeforeClass
	public static void open() throws Exception {
		MainWindow.open();
	}

	@Before
	public void keepTemplates() throws Exception {
		templates = Files.readAllBytes(TEMPLATES);
		deviceTable = CreateContents.deviceTable;
	}

	@After
	public void restore() throws Exception {
		Files.write(TEMPLATES, templates);
		// Row 0 is the macro present from the start; rows the tests add come after it and are
		// removed here.
		while (CreateContents.macroTable.getItemCount() > 1) {
			CreateContents.macroTable.remove(1);
		}
		checkControllers(false, false);
		CreateContents.macroTable.deselectAll();
		// Notifying after deselectAll lets the table's listener see the empty selection.
		CreateContents.macroTable.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void addMacroFromTemplateThenDeleteIt() throws Exception {
		// add returns null when it was not asked to answer a refusal. The new macro becomes row 1,
		// and the file gains a macros element whose & line breaks are written as &amp;, with its
		// template marked isMacro true.
		assertEquals(null, add("Show disks", false));
		assertEquals("Show disks", CreateContents.macroTable.getItem(1).getText(0));
		assertTrue(templates().contains("<macros name=\"Show disks\" description=\"Lists the disks of both controllers.\">"
				+ "#device 127.0.0.1 -p secret,127.0.0.2&amp;show disk&amp;#end</macros>"));
		assertTrue(templates().contains("<template name=\"Show disks\" description=\"Lists the disks of both controllers.\" isMacro=\"true\">"));
		selectMacro(1);
		// Delete removes the macros element but keeps the template, turning its isMacro back to
		// false.
		click(CreateContents.deleteButton);
		assertEquals(1, CreateContents.macroTable.getItemCount());
		assertFalse(templates().contains("<macros name=\"Show disks\""));
		assertTrue(templates().contains("<template name=\"Show disks\" description=\"Lists the disks of both controllers.\" isMacro=\"false\">"));
	}

	@Test
	public void secondMacroUnderANameInUseIsRefused() throws Exception {
		// Inserts a plain template named Disk list before the first macros element, so the
		// templates window can offer it to add.
		Files.write(TEMPLATES, templates().replace("<macros ", "<template name=\"Disk list\" isMacro=\"false\">show disk</template><macros ")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("A macro with this name exists already.", add("Disk list", true));
		assertEquals(1, CreateContents.macroTable.getItemCount());
		// Splitting on "<macros " and subtracting one counts the macros elements; for example
		// "a<macros b" splits into two parts, a count of 1. The refused add leaves that count
		// unchanged.
		assertEquals(1, templates().split("<macros ").length - 1);
	}

	@Test
	public void applyRunsTheMacroOnBothControllersAndDetailSaveCloseShowARow() throws Exception {
		checkControllers(true, true);
		selectMacro(0);
		click(CreateContents.applyButton);
		// Right after the click the run has begun but has not reached the second controller, whose
		// row still reads Waiting.
		assertEquals("Running...", CreateContents.deviceStatus.getText());
		assertEquals("Waiting", deviceTable.getItem(1).getText(3));
		assertEquals("127.0.0.2", deviceTable.getItem(1).getText(1));
		List<String> states = waitForTheEnd();
		// Row 0 must have been sampled as Running before it passed; the list is printed when it
		// was not.
		assertTrue(states.toString(), states.contains("Running"));
		assertEquals("Passed", deviceTable.getItem(0).getText(3));
		assertEquals("Passed", deviceTable.getItem(1).getText(3));
		assertEquals("Ended", CreateContents.deviceStatus.getText());
		assertTrue(CreateContents.applyButton.getEnabled());

		deviceTable.setSelection(0);
		deviceTable.notifyListeners(SWT.Selection, new Event());
		click(CreateContents.deviceDetailButton);
		CTabFolder folder = CreateContents.deviceRs_tabFolder;
		// The detail tab is titled with the controller address, then ;1.
		assertEquals("127.0.0.1;1", folder.getItem(1).getText());
		// pause keeps pumping events for 1.5 s so the detail text is filled before it is read.
		pause(1500);
		String detail = ((StyledText) folder.getItem(1).getControl()).getText();
		assertTrue(detail, detail.startsWith("Line 1: OK\r\nLine 2: 0 ") && detail.endsWith("Line 3: OK\r\n"));
		assertTrue(CreateContents.deviceSaveButton.getEnabled());
		Path saved = Files.createTempDirectory("detail").resolve("detail.txt");
		// The file dialog's answer is scheduled before Save, and the saved bytes must equal the
		// detail text as UTF-8.
		MainWindow.typeIntoFileDialog(saved.toString());
		click(CreateContents.deviceSaveButton);
		assertEquals(detail, new String(Files.readAllBytes(saved), StandardCharsets.UTF_8));
		Files.delete(saved);
		Files.delete(saved.getParent());
		click(CreateContents.deviceCloseButton);
		// Close removes the detail tab, leaving only the first tab, and Detail can open it again.
		assertEquals(1, folder.getItemCount());
		assertFalse(CreateContents.deviceCloseButton.getEnabled());
		assertTrue(CreateContents.deviceDetailButton.getEnabled());

		click(CreateContents.deviceDetailButton);
		assertEquals(2, folder.getItemCount());
		pause(1500);
		// With no controller checked, Apply is refused, and the refusal also leaves the result
		// rows empty and Detail disabled.
		checkControllers(false, false);
		assertEquals("Please check at least one controller.", applyRefused());
		assertEquals(0, deviceTable.getItemCount());
		assertFalse(CreateContents.deviceDetailButton.getEnabled());
	}

	@Test
	public void stopTakesARowOutAndApplyIsRefusedWhileTheRunGoesOn() throws Exception {
		checkControllers(true, true);
		selectMacro(0);
		// while the queue is held, no CLI takes a block
		synchronized (DoController.getTaskBuffer()) {
			click(CreateContents.applyButton);
			String[] message = MainWindow.answerMessageBox(300);
			// A second Apply during the run is refused by a message box whose answer was armed
			// just before.
			click(CreateContents.applyButton);
			assertEquals("A run is in progress.", message[0]);
			assertEquals(2, deviceTable.getItemCount());
			deviceTable.setSelection(1);
			deviceTable.notifyListeners(SWT.Selection, new Event());
			assertTrue(CreateContents.deviceStopButton.getEnabled());
			// Stopping row 1 marks it Stopped at once; after the lock is released, only row 0's
			// block runs and passes.
			click(CreateContents.deviceStopButton);
			assertEquals("Stopped", deviceTable.getItem(1).getText(3));
		}
		waitForTheEnd();
		assertEquals("Passed", deviceTable.getItem(0).getText(3));
		assertEquals("Stopped", deviceTable.getItem(1).getText(3));
		assertEquals("Ended", CreateContents.deviceStatus.getText());
	}

	@Test
	public void applyRefusesWithoutControllerAndMacrosWithTheirOwnHeadEndOrSemicolon() throws Exception {
		selectMacro(0);
		assertEquals("Please check at least one controller.", applyRefused());
		checkControllers(true, false);
		// Each body breaks one rule: a head, an end, a connect, a semicolon, or a head after a raw
		// newline. After parsing, &amp; becomes the & that separates lines.
		String[] bodies = { "#device 127.0.0.2&amp;show disk", "show disk&amp;#end", "connect 127.0.0.2", "show disk;show clock",
				"show disk\n#device 127.0.0.2" };
		for (int i = 0; i < bodies.length; i++) {
			// Each round starts from the original bytes, so only one Bad macro is in the file at a
			// time, matched by table row 1.
			Files.write(TEMPLATES, new String(templates, StandardCharsets.UTF_8).replace("<macros ",
					"<macros name=\"Bad\">" + bodies[i] + "</macros><macros ").getBytes(StandardCharsets.UTF_8));
			new TableItem(CreateContents.macroTable, SWT.NONE).setText("Bad");
			selectMacro(1);
			// The body is passed as the assertion message, so a failing case names itself.
			assertEquals(bodies[i], "The macro holds lines that are not allowed (#device, #end, connect or ;).", applyRefused());
			CreateContents.macroTable.remove(1);
		}
		assertFalse(CommonUtil.isExecuting);
		assertEquals(0, deviceTable.getItemCount());
	}

	/** Add, a pick in the templates window and OK; returns the text of the message box that follows when refused. */
	private String add(final String template, boolean refused) {
		// The first Button under the macro table's parent is taken as Add.
		final Button add = MainWindow.find(CreateContents.macroTable.getParent(), Button.class).get(0);
		// The templates window opens inside the Add click, so the pick is scheduled 500 ms ahead:
		// the list is selected and sent a MouseDown, then the window's third button is pressed.
		MainWindow.display.timerExec(500, new Runnable() {
			public void run() {
				Shell window = MainWindow.shell("Templates");
				org.eclipse.swt.widgets.List list = MainWindow.find(window, org.eclipse.swt.widgets.List.class).get(0);
				list.setSelection(new String[] { template });
				list.notifyListeners(SWT.MouseDown, new Event());
				click(MainWindow.find(window, Button.class).get(2));
			}
		});
		// Only a refused add arms a message-box answer; otherwise a one-slot array comes back with
		// its slot still null.
		String[] message = refused ? MainWindow.answerMessageBox(1500) : new String[1];
		click(add);
		MainWindow.flush();
		return message[0];
	}

	private String applyRefused() {
		String[] message = MainWindow.answerMessageBox(300);
		click(CreateContents.applyButton);
		return message[0];
	}

	private List<String> waitForTheEnd() throws InterruptedException {
		List<String> states = new ArrayList<String>();
		long end = System.currentTimeMillis() + 40000;
		// Samples row 0's state every 20 ms until the run ends or 40 s pass; the assertion after
		// the loop fails a run that outlasted the deadline.
		while (CommonUtil.isExecuting && System.currentTimeMillis() < end) {
			pause(20);
			states.add(deviceTable.getItem(0).getText(3));
		}
		assertFalse(CommonUtil.isExecuting);
		return states;
	}

	private static void pause(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Unlike a bare Thread.sleep, this loop keeps pumping events every 10 ms, so scheduled
		// timers and queued UI work go on running during the wait.
		while (System.currentTimeMillis() < end) {
			MainWindow.flush();
			Thread.sleep(10);
		}
	}

	private static void checkControllers(boolean first, boolean second) {
		List<Button> checks = MainWindowTest.controllerChecks();
		MainWindow.click(checks.get(0), first);
		MainWindow.click(checks.get(1), second);
	}

	private static void selectMacro(int row) {
		CreateContents.macroTable.setSelection(row);
		CreateContents.macroTable.notifyListeners(SWT.Selection, new Event());
	}

	private static void click(Button button) {
		// Only the Selection listeners run; no real click happens.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static String templates() throws Exception {
		return new String(Files.readAllBytes(TEMPLATES), StandardCharsets.UTF_8);
	}
}

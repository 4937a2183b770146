/*
 * Drives the main window through MainWindow's static helpers and checks its widgets through the
 * static fields of CreateContents. The window is opened once for the whole class, so every test
 * works on the same shell and the same resource/SystemConfig.xml. A test that moves the tab, ticks
 * a controller or saves settings puts that state back: tab 0, unticked boxes, and the file bytes
 * it read first. Dialogs block while they are open, so a Runnable is queued with display.timerExec
 * before the menu item is fired. That Runnable runs inside the dialog's own event loop, works the
 * dialog, and records what it saw in a list that the test checks once the dialog has returned.
 */
package com.quadefen.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window at start, as ConfigCenter opens it.
 */
public class MainWindowTest {

	/**
	 * One window serves every test in the class, so each test has to leave the tab and check
	 * buttons as it found them.
	 */
	@BeforeClass
	public static void open() throws Exception {
		MainWindow.open();
	}

	@Test
	public void opensWithMenusToolbarAndFiveTabs() {
		assertTrue(CreateContents.shell.isVisible());
		// The expected tab titles run left to right. The count is checked first, so a missing tab
		// fails there and not on an index out of range.
		String[] tabs = { "Devices and macros", "Maintenance", "Clock", "Script editor", "Disks" };
		assertEquals(tabs.length, CreateContents.tabFolder.getItemCount());
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i], CreateContents.tabFolder.getItem(i).getText());
		}
		MenuItem[] menus = CreateContents.shell.getMenuBar().getItems();
		assertEquals("File|Edit|Run|Template|System|Help", texts(menus));
		// menus[3] is the Template menu. Its separator item has empty text, so the joined string
		// shows "||" between the two show items and the last one.
		assertEquals("Show disks|Show disks of one controller||More templates...", texts(menus[3].getMenu().getItems()));
		// The Run tool item's toolbar must sit in the main shell, not in a separate window.
		assertEquals(CreateContents.shell, CreateContents.runToolItem.getParent().getShell());
		assertEquals("Disk list", CreateContents.macroTable.getItem(0).getText(0));
	}

	@Test
	public void menuAndToolItemsFollowTheTab() {
		// Index 1 is Maintenance, where New and Paste are turned off. The script editor at index 3
		// turns the file items on but leaves Stop off because nothing is running. Index 0 turns
		// them off again.
		MainWindow.selectTab(1);
		assertFalse(CreateContents.newnMenuItem.getEnabled());
		assertFalse(CreateContents.pasteToolItem.getEnabled());
		MainWindow.selectTab(3);
		assertTrue(CreateContents.newnMenuItem.getEnabled());
		assertTrue(CreateContents.openfileToolItem.getEnabled());
		assertFalse(CreateContents.stopToolItem.getEnabled());
		MainWindow.selectTab(0);
		assertFalse(CreateContents.newfileToolItem.getEnabled());
		assertFalse(CreateContents.runMenuItem.getEnabled());
	}

	@Test
	public void snapsBackWhenSmallerThan800x600() {
		// The height of 500 is below the minimum, and flush lets the resize handling run. The
		// shell then snaps to 800x600, so even the acceptable width of 1024 is reset. A size of
		// 1024x768 is kept as it is.
		CreateContents.shell.setSize(1024, 500);
		MainWindow.flush();
		assertEquals(new Point(800, 600), CreateContents.shell.getSize());
		CreateContents.shell.setSize(1024, 768);
		MainWindow.flush();
		assertEquals(new Point(1024, 768), CreateContents.shell.getSize());
	}

	@Test
	public void editorTabGetsTheHeaderOfTheCheckedControllers() {
		List<Button> checks = controllerChecks();
		MainWindow.click(checks.get(0), true);
		MainWindow.selectTab(3);
		// The header is rebuilt when the editor tab is entered. It is "#device", then the ticked
		// controllers joined by commas, each with " -p password" only when it has one, then a
		// blank line and "#end", all with CRLF line ends. With nothing ticked it is just
		// "#device".
		assertEquals("#device 127.0.0.1 -p secret\r\n\r\n#end", CreateContents.inputText.getText());
		MainWindow.selectTab(0);
		MainWindow.click(checks.get(1), true);
		MainWindow.selectTab(3);
		assertEquals("#device 127.0.0.1 -p secret,127.0.0.2\r\n\r\n#end", CreateContents.inputText.getText());
		MainWindow.selectTab(0);
		MainWindow.click(checks.get(0), false);
		MainWindow.click(checks.get(1), false);
		MainWindow.selectTab(3);
		assertEquals("#device\r\n\r\n#end", CreateContents.inputText.getText());
		// Back on tab 0 with both boxes cleared, so later tests start from the untouched window.
		MainWindow.selectTab(0);
	}

	@Test
	public void aboutShowsVersionAndCompany() {
		final List<String> seen = new ArrayList<String>();
		// The About dialog blocks when opened, so its checks are queued to run 500 ms later,
		// inside the dialog's event loop.
		MainWindow.display.timerExec(500, new Runnable() {
			public void run() {
				Shell about = MainWindow.shell("About");
				Text version = MainWindow.find(about, Text.class).get(0);
				seen.add(version.getText());
				// The label at index 1 is the second label of the dialog.
				seen.add(MainWindow.find(about, Label.class).get(1).getText());
				Event ctrlShiftC = new Event();
				ctrlShiftC.stateMask = SWT.CTRL | SWT.SHIFT;
				ctrlShiftC.keyCode = 'c';
				// A KeyDown of Ctrl+Shift+C on the dialog's first button switches the version
				// field from its short form to its long form.
				MainWindow.find(about, Button.class).get(0).notifyListeners(SWT.KeyDown, ctrlShiftC);
				seen.add(version.getText());
				about.close();
			}
		});
		// This returns only after the queued Runnable has closed the dialog, so seen holds all
		// three texts.
		menuItem("Help", "About").notifyListeners(SWT.Selection, new Event());
		assertEquals(" 1.0", seen.get(0));
		assertEquals(" Quadefen", seen.get(1));
		assertEquals(" 1.0.0.20260801", seen.get(2));
	}

	@Test
	public void settingsWindowChecksItsFieldsAndSavesOnOk() throws Exception {
		// A relative path resolves against the working directory. The bytes are kept so that the
		// finally block restores the file even when an assertion fails.
		Path config = Paths.get("resource/SystemConfig.xml");
		byte[] saved = Files.readAllBytes(config);
		final List<String> messages = new ArrayList<String>();
		MainWindow.display.timerExec(500, new Runnable() {
			public void run() {
				Shell settings = MainWindow.shell("System settings");
				List<Text> texts = MainWindow.find(settings, Text.class);
				messages.add(texts.get(0).getText() + "/" + texts.get(1).getText());
				// Among the dialog's buttons, index 2 is OK.
				Button ok = MainWindow.find(settings, Button.class).get(2);
				// Each pair is one kind of refusal: an empty field, connections of 0 and of 33
				// (outside 1 to 32), and a timeout of 179 (just under 180).
				String[][] inputs = { { "", "600" }, { "0", "600" }, { "33", "600" }, { "2", "179" } };
				for (int i = 0; i < inputs.length; i++) {
					texts.get(0).setText(inputs[i][0]);
					texts.get(1).setText(inputs[i][1]);
					// The answer is armed before OK is pressed, because the OK handler shows a
					// message box that would block. message[0] is read only after the handler has
					// returned.
					String[] message = MainWindow.answerMessageBox(500);
					ok.notifyListeners(SWT.Selection, new Event());
					messages.add(message[0]);
				}
				// Valid values of 4 connections and 900 seconds pass the checks, so this OK saves
				// them and closes the window.
				texts.get(0).setText("4");
				texts.get(1).setText("900");
				ok.notifyListeners(SWT.Selection, new Event());
			}
		});
		try {
			menuItem("System", "System settings").notifyListeners(SWT.Selection, new Event());
			assertEquals("2/600", messages.get(0));
			assertEquals("Please fill in every field.", messages.get(1));
			assertEquals("The connections must be from 1 to 32.", messages.get(2));
			assertEquals("The connections must be from 1 to 32.", messages.get(3));
			assertEquals("The timeout must be from 180 to 18000 seconds.", messages.get(4));
			// MainWindow.shell finds no shell with that title once the window has closed.
			assertTrue(MainWindow.shell("System settings") == null);
			assertEquals("4", CommonUtil.getPropertyValue("maxConnectNumber"));
			assertEquals("900", CommonUtil.getPropertyValue("overtime"));
		} finally {
			Files.write(config, saved);
		}
	}

	@Test
	public void helpBesideTheEditorFollowsTheSettingsOnOk() throws Exception {
		Path config = Paths.get("resource/SystemConfig.xml");
		byte[] saved = Files.readAllBytes(config);
		MainWindow.selectTab(3);
		// The help CTabFolder sits inside the editor tab. Its sibling at index 1 is a second
		// control that is shown and hidden together with it, and the grandparent is the sash that
		// splits the width with the source viewer.
		CTabFolder help = MainWindow.find((Composite) CreateContents.tabFolder.getItem(3).getControl(), CTabFolder.class).get(0);
		Control copy = help.getParent().getChildren()[1];
		Composite sash = help.getParent().getParent();
		try {
			// the No radio, then Yes
			for (int radio = 1; radio >= 0; radio--) {
				// The anonymous Runnable needs a final copy of the loop variable.
				final int choice = radio;
				MainWindow.display.timerExec(500, new Runnable() {
					public void run() {
						List<Button> buttons = MainWindow.find(MainWindow.shell("System settings"), Button.class);
						// Buttons 0 and 1 are the Yes and No radios, and button 2 is OK.
						MainWindow.click(buttons.get(choice), true);
						buttons.get(2).notifyListeners(SWT.Selection, new Event());
					}
				});
				menuItem("System", "System settings").notifyListeners(SWT.Selection, new Event());
				// With Yes (radio 0), the help and its sibling are visible and take space, so the
				// viewer is narrower than the sash. With No, the viewer fills the whole client
				// area.
				boolean shown = radio == 0;
				assertEquals(shown, help.isVisible() && copy.isVisible());
				assertEquals(shown, CreateContents.sourceViewer.getControl().getSize().x < sash.getClientArea().width);
			}
		} finally {
			// The settings file and tab 0 are restored even when an assertion fails.
			Files.write(config, saved);
			MainWindow.selectTab(0);
		}
	}

	/**
	 * Package-private so that SettingsAndControllersTest can reuse it. The SWT.CHECK bit keeps
	 * only check boxes, leaving out the other buttons on the tab.
	 */
	static List<Button> controllerChecks() {
		List<Button> checks = new ArrayList<Button>();
		for (Button button : MainWindow.find((Composite) CreateContents.tabFolder.getItem(0).getControl(), Button.class)) {
			if ((button.getStyle() & SWT.CHECK) != 0) {
				checks.add(button);
			}
		}
		return checks;
	}

	/**
	 * Finds the menu by its text, then the item by its text. When either is absent, the
	 * AssertionError names "menu > item", so the failure shows which path was looked for.
	 */
	private static MenuItem menuItem(String menu, String item) {
		for (MenuItem menuItem : CreateContents.shell.getMenuBar().getItems()) {
			if (menuItem.getText().equals(menu)) {
				Menu items = menuItem.getMenu();
				for (int i = 0; i < items.getItemCount(); i++) {
					if (items.getItem(i).getText().equals(item)) {
						return items.getItem(i);
					}
				}
			}
		}
		throw new AssertionError(menu + " > " + item);
	}

	/**
	 * Joins the texts with "|" between items and none before the first. An empty array gives "".
	 */
	private static String texts(MenuItem[] items) {
		String texts = "";
		for (int i = 0; i < items.length; i++) {
			texts += (i == 0 ? "" : "|") + items[i].getText();
		}
		return texts;
	}
}

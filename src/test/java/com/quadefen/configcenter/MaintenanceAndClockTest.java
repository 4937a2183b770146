/*
 * Works the Maintenance tab (index 1) and the Clock tab (index 2) from end to end. Each test ticks
 * controllers on tab 0, fills the tab's text fields, picks a radio button, fires the submit
 * button, and pumps the display until the status text reads the run-end message. It then reads
 * raidcmd.dat as Properties to see what each controller received. raidcmd.dat and the settings
 * file are copied before the window opens and written back after the last test. Refusals are
 * checked through message boxes answered by MainWindow.answerMessageBox.
 */
package com.quadefen.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The maintenance and clock tabs, through their buttons, DoController and the
 * stand-in CLI, whose data and settings are restored afterwards.
 */
public class MaintenanceAndClockTest {
	/**
	 * A properties file of per-controller values, keyed by ip and item, for example
	 * 127.0.0.2.firmware.
	 */
	private static final Path DATA = Paths.get("raidcmd.dat");
	private static final Path CONFIG = Paths.get("resource/SystemConfig.xml");
	private static byte[] data, config;

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		// Both files are read before writeProperties changes the settings, so restore writes back
		// the untouched bytes.
		data = Files.readAllBytes(DATA);
		config = Files.readAllBytes(CONFIG);
		// results show after a second instead of five
		CommonUtil.writeProperties("displayfirstRunTime", "1");
		CommonUtil.writeProperties("displayRunTime", "1");
		// The window opens only after the display times are written, so it starts with the
		// one-second values.
		MainWindow.open();
	}

	@AfterClass
	public static void restore() throws Exception {
		// The controllers are unticked before the files are put back.
		checkControllers(false, false);
		Files.write(DATA, data);
		Files.write(CONFIG, config);
	}

	@Test
	public void firmwareBootRecordAndConfigurationReachEachCheckedController() throws Exception {
		checkControllers(true, true);
		Composite tab = tab(1);
		List<Text> texts = MainWindow.find(tab, Text.class);
		// These files are empty. Only the firmware and boot record file names are compared, and
		// only the configuration file's content is.
		File fw = folder.newFile("FW-9.bin");
		File br = folder.newFile("BR-9.bin");
		File cfg = folder.newFile("new.cfg");
		Files.write(cfg.toPath(), "raid 1 level 10".getBytes());
		texts.get(0).setText(fw.getPath());
		// Radio 0 is firmware. updownText lists each ticked controller in order, first its
		// "Passed" line and then the command with OK.
		run(tab, 0, CreateContents.downloadsubmitButton, CreateContents.updownStatus);
		assertEquals("127.0.0.1: Passed\r\nupdate firmware " + fw + ": OK\r\n127.0.0.2: Passed\r\nupdate firmware "
				+ fw + ": OK\r\n", CreateContents.updownText.getText());
		// Only the file name is stored, not the full temporary path.
		assertEquals("FW-9.bin", load().getProperty("127.0.0.2.firmware"));
		texts.get(1).setText(br.getPath());
		// Radio 1 (boot record) takes its file from the second text field. Radio 2 (configuration)
		// takes its file from the first, and its content is what gets stored.
		run(tab, 1, CreateContents.downloadsubmitButton, CreateContents.updownStatus);
		texts.get(0).setText(cfg.getPath());
		run(tab, 2, CreateContents.downloadsubmitButton, CreateContents.updownStatus);
		Properties p = load();
		for (int i = 1; i <= 2; i++) {
			assertEquals("BR-9.bin", p.getProperty("127.0.0." + i + ".bootrecord"));
			assertEquals("raid 1 level 10", p.getProperty("127.0.0." + i + ".config"));
		}
		// The export button is enabled again once the jobs have ended.
		assertTrue(CreateContents.uploadsubmitButton.getEnabled());
	}

	@Test
	public void exportWritesAFilePerControllerAndAnExistingFileAsks() throws Exception {
		checkControllers(true, true);
		Composite tab = tab(1);
		// out.cfg itself is never written. The export puts the controller ip before the extension,
		// so out.cfg becomes out_127.0.0.1.cfg and out_127.0.0.2.cfg.
		File file = new File(folder.getRoot(), "out.cfg");
		MainWindow.find(tab, Text.class).get(0).setText(file.getPath());
		// -1 clears every radio button on the tab.
		run(tab, -1, CreateContents.uploadsubmitButton, CreateContents.updownStatus);
		File first = new File(folder.getRoot(), "out_127.0.0.1.cfg");
		assertEquals(load().getProperty("127.0.0.1.config"), new String(Files.readAllBytes(first.toPath())));
		assertEquals(load().getProperty("127.0.0.2.config"), new String(Files.readAllBytes(new File(folder.getRoot(),
				"out_127.0.0.2.cfg").toPath())));
		// A path that does not exist gives 0 without asking anything.
		assertEquals(0, CommonUtil.existFileInfo(file.getPath()));
		// For an existing file, existFileInfo shows a box with the path, a newline, and the
		// fileexist message. The armed answer closes that box without choosing.
		String[] message = MainWindow.answerMessageBox(500);
		int choice = CommonUtil.existFileInfo(first.getPath());
		assertEquals(first.getPath() + "\n" + I18N.getMessageByKeyword("fileexist"), message[0]);
		// closed without an answer: neither overwrite nor a new name
		assertTrue(choice != SWT.YES && choice != SWT.NO);
	}

	@Test
	public void clockFromAnNtpServerAndFromADatePicked() throws Exception {
		// Only the first controller is ticked, so the second one's clock must stay as it was.
		checkControllers(true, false);
		String otherClock = load().getProperty("127.0.0.2.clock");
		Composite tab = tab(2);
		List<Text> texts = MainWindow.find(tab, Text.class);
		texts.get(0).setText("ntp.test.local");
		// Radio 0 sets the clock from the NTP server named in the first field.
		run(tab, 0, CreateContents.clickOkButton, CreateContents.clickStatus);
		assertEquals("ntp.test.local", load().getProperty("127.0.0.1.ntp"));

		MainWindow.display.timerExec(500, new Runnable() {
			public void run() {
				Shell dialog = MainWindow.shell(I18N.getMessageByKeyword("selectDate"));
				List<DateTime> dateTimes = MainWindow.find(dialog, DateTime.class);
				// SWT DateTime counts months from 0, so month 4 shows as 05 in the text.
				dateTimes.get(0).setDate(2030, 4, 6);
				dateTimes.get(1).setTime(7, 8, 9);
				// The dialog's first button confirms the picked date and time.
				MainWindow.find(dialog, Button.class).get(0).notifyListeners(SWT.Selection, new Event());
			}
		});
		// The tab's third button opens the date dialog that the queued Runnable fills and
		// confirms. The second text field then holds the formatted time.
		MainWindow.click(MainWindow.find(tab, Button.class).get(2), false);
		assertEquals("2030-05-06 07:08:09", texts.get(1).getText());
		// Radio 1 sends the time held in the second field.
		run(tab, 1, CreateContents.clickOkButton, CreateContents.clickStatus);
		assertEquals("127.0.0.1: Passed\r\nset clock 2030-05-06 07:08:09: OK\r\n", CreateContents.clickText.getText());
		assertEquals("2030-05-06 07:08:09", load().getProperty("127.0.0.1.clock"));
		assertEquals(otherClock, load().getProperty("127.0.0.2.clock"));
	}

	@Test
	public void noControllerNoFileAndNoNtpServerAreRefused() throws Exception {
		// Each refusal is checked in the order the code checks it: no controller ticked gives
		// alertcontent, an empty file path on tab 1 gives nofile, and a whitespace-only NTP server
		// gives ipnull. A refused job never starts, so the button stays enabled and the status
		// stays empty.
		checkControllers(false, false);
		assertEquals(I18N.getMessageByKeyword("alertcontent"), answer(CreateContents.downloadsubmitButton));
		checkControllers(false, true);
		Composite tab = tab(1);
		MainWindow.find(tab, Text.class).get(0).setText("");
		assertEquals(I18N.getMessageByKeyword("nofile"), answer(CreateContents.uploadsubmitButton));
		tab = tab(2);
		MainWindow.find(tab, Text.class).get(0).setText(" ");
		select(tab, 0);
		assertEquals(I18N.getMessageByKeyword("ipnull"), answer(CreateContents.clickOkButton));
		assertTrue(CreateContents.clickOkButton.getEnabled());
		assertEquals("", CreateContents.clickStatus.getText());
	}

	/**
	 * The first two buttons on tab 0 are the two controller check boxes.
	 */
	private static void checkControllers(boolean first, boolean second) {
		List<Button> checks = MainWindow.find(tab(0), Button.class);
		MainWindow.click(checks.get(0), first);
		MainWindow.click(checks.get(1), second);
	}

	private static Composite tab(int index) {
		return (Composite) CreateContents.tabFolder.getItem(index).getControl();
	}

	/** Selects the radio button of that index (none when -1) alone. */
	private static void select(Composite tab, int radio) {
		int i = 0;
		for (Button button : MainWindow.find(tab, Button.class)) {
			if ((button.getStyle() & SWT.RADIO) != 0) {
				// The counter advances only on radio-style buttons, so index 0 means the first
				// radio. -1 matches none and clears them all.
				button.setSelection(i++ == radio);
			}
		}
	}

	/** Runs the job of the button and waits until the status says it has ended. */
	private static void run(Composite tab, int radio, Button button, Text status) throws InterruptedException {
		select(tab, radio);
		button.notifyListeners(SWT.Selection, new Event());
		// A 30-second limit makes a job that never ends fail the test instead of hanging it. The
		// loop sleeps only when no event is pending, so the status updates from the job still get
		// dispatched.
		long end = System.currentTimeMillis() + 30000;
		while (!status.getText().equals(I18N.getMessageByKeyword("runend"))) {
			assertTrue(System.currentTimeMillis() < end);
			if (!MainWindow.display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	/**
	 * The answer is armed before the click, because the handler blocks on its message box.
	 */
	private static String answer(Button button) {
		String[] message = MainWindow.answerMessageBox(300);
		button.notifyListeners(SWT.Selection, new Event());
		return message[0];
	}

	/**
	 * The file is read again on every call, so the values reflect the job that has just run.
	 */
	private static Properties load() throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(DATA.toFile());
		p.load(in);
		in.close();
		return p;
	}
}

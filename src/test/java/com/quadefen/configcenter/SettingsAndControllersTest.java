/*
 * Checks the rules the window rests on: reading and writing resource/SystemConfig.xml through
 * CommonUtil, message lookup falling back to English, the controller list behind the check
 * buttons, and the image names kept as button data. Each test copies the settings file before it
 * runs. Afterwards the file is written back and the language map reloaded, so a changed language
 * or setting does not reach the next test. The tests that need widgets open the main window
 * themselves.
 */
package com.quadefen.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.SystemConfigWindow;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.dom4j.io.SAXReader;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the window rests on: settings in resource/SystemConfig.xml, the messages and their
 * English fallback, the controllers that the check buttons turn into run devices, and the button
 * images.
 */
public class SettingsAndControllersTest {
	/**
	 * An instance field, because JUnit creates a new instance for each test.
	 */
	private Path config = Paths.get("resource/SystemConfig.xml");
	private byte[] saved;

	@Before
	public void keepSettings() throws Exception {
		saved = Files.readAllBytes(config);
	}

	@After
	public void restoreSettings() throws Exception {
		Files.write(config, saved);
		// Messages are reloaded after the file is restored, undoing the language change made by
		// the fallback test.
		CommonUtil.initLanguageMap();
	}

	@Test
	public void settingsAreReadAndWrittenInTheFile() throws Exception {
		assertEquals("2", CommonUtil.getPropertyValue("maxConnectNumber"));
		// A key that is not in the file gives null.
		assertNull(CommonUtil.getPropertyValue("noSuchSetting"));
		// Writing an existing key replaces its element, leaving exactly one overtime element,
		// while a new key adds an element. Controllers are stored as ip/password pairs joined by
		// commas, with nothing after the slash when there is no password.
		CommonUtil.writeProperties("overtime", "900");
		CommonUtil.writeProperties("newSetting", "x");
		org.dom4j.Element root = new SAXReader().read(config.toFile()).getRootElement();
		assertEquals(1, root.elements("overtime").size());
		assertEquals("900", root.elementText("overtime"));
		assertEquals("x", root.elementText("newSetting"));
		assertEquals("127.0.0.1/secret,127.0.0.2/", root.elementText("controllers"));
	}

	@Test
	public void settingsOpenWithoutTheHelpSettingAndShowItOn() throws Exception {
		MainWindow.open();
		// The help setting is removed after the window has opened. With no setting, the settings
		// dialog selects its first radio, Yes.
		Files.write(config, new String(saved).replaceAll("<isUseHelp>.*</isUseHelp>", "").getBytes());
		final boolean[] yes = new boolean[1];
		MainWindow.display.timerExec(500, new Runnable() {
			public void run() {
				List<Button> buttons = MainWindow.find(MainWindow.shell("System settings"), Button.class);
				yes[0] = buttons.get(0).getSelection();
				// The fourth button closes the dialog without saving, so open returns false.
				buttons.get(3).notifyListeners(SWT.Selection, new Event());
			}
		});
		assertEquals(false, new SystemConfigWindow(CreateContents.shell).open());
		assertTrue(yes[0]);
	}

	@Test
	public void aLanguageWithoutMessagesFallsBackToEnglish() {
		// Language "xx" has no messages. Lookups fall back to English, and an unknown key comes
		// back as the key itself.
		CommonUtil.writeProperties("language", "xx");
		CommonUtil.initLanguageMap();
		assertEquals("xx", CommonUtil.language);
		assertEquals("Waiting", I18N.getMessageByKeyword("runwaiting"));
		assertEquals("Line 3: done", I18N.getMessageByKeyword("lineNumber") + 3 + I18N.getMessageByKeyword("message") + "done");
		assertEquals("noSuchKey", I18N.getMessageByKeyword("noSuchKey"));
	}

	@Test
	public void checkButtonsChooseTheRunDevices() throws Exception {
		MainWindow.open();
		// Each controller becomes a map with ip and password. A controller with no password gets
		// an empty string, not null.
		assertEquals("127.0.0.1", CommonUtil.controllerInfo.get(0).get("ip"));
		assertEquals("secret", CommonUtil.controllerInfo.get(0).get("password"));
		assertEquals("", CommonUtil.controllerInfo.get(1).get("password"));
		List<Button> checks = MainWindowTest.controllerChecks();
		assertEquals(2, checks.size());
		assertNull(CommonUtil.getRunDevice());
		assertEquals(Arrays.asList("127.0.0.1/secret", "127.0.0.2/"), CommonUtil.listpwdip);
		MainWindow.click(checks.get(1), true);
		assertEquals(Arrays.asList("127.0.0.2/"), Arrays.asList(CommonUtil.getRunDevice()));
		MainWindow.click(checks.get(0), true);
		assertEquals(Arrays.asList("127.0.0.1/secret", "127.0.0.2/"), Arrays.asList(CommonUtil.getRunDevice()));
		MainWindow.click(checks.get(0), false);
		MainWindow.click(checks.get(1), false);
		assertNull(CommonUtil.getRunDevice());
	}

	@Test
	public void selectingAMacroSwapsTheButtonImages() throws Exception {
		MainWindow.open();
		// The button's data holds its image name. It is grey while no macro is selected, turns to
		// the normal image when a row is selected, and turns grey again after deselectAll with a
		// Selection event.
		assertEquals("applyGrey", CreateContents.applyButton.getData());
		CreateContents.macroTable.select(0);
		CreateContents.macroTable.notifyListeners(SWT.Selection, new Event());
		assertTrue(CreateContents.applyButton.getEnabled());
		assertEquals("apply", CreateContents.applyButton.getData());
		assertEquals("delete", CreateContents.deleteButton.getData());
		assertTrue(new File("icons/applyGrey.png").exists());
		CreateContents.macroTable.deselectAll();
		CreateContents.macroTable.notifyListeners(SWT.Selection, new Event());
		assertEquals("applyGrey", CreateContents.applyButton.getData());
	}
}

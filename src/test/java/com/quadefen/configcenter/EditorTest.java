package com.quadefen.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.InputTempName;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the script editor through the main window, then the rules of the breakpoint marks
 * and of templateMenu.xml. Native dialogs are answered from timers with posted keys and clicks.
 */
public class EditorTest {
	private static final String SCRIPT = "#device 127.0.0.1\nshow disk\n// note\n\nshow clock\n#end";
	private static final Path TEMPLATES = Paths.get("resource/templateMenu.xml");
	private static byte[] templates;
	private static StyledText text;

	@BeforeClass
	public static void open() throws Exception {
		MainWindow.open();
		templates = Files.readAllBytes(TEMPLATES);
		text = CreateContents.inputText;
	}

	@AfterClass
	public static void restore() throws Exception {
		Files.write(TEMPLATES, templates);
		CreateContents.shell.setMenuBar(CreateContents.createMenu(CreateContents.shell));
		script("");
	}

	@Before
	public void editor() {
		MainWindow.selectTab(3);
		script(SCRIPT);
	}

	@Test
	public void newAsksFirstWhenTheScriptChanged() {
		AbstractActionListener.hasChanged = true;
		String[] asked = MainWindow.answerMessageBox(800);
		click(CreateContents.newfileToolItem);
		assertEquals(I18N.getMessageByKeyword("isSave"), asked[0]);
		assertEquals(SCRIPT, text.getText());
		AbstractActionListener.hasChanged = false;
		click(CreateContents.newfileToolItem);
		assertEquals("", text.getText());
		assertEquals("ConfigCenter -- Untitled", CreateContents.shell.getText());
	}

	@Test
	public void openReadsAFileAndSaveWritesIt() throws Exception {
		Path file = Files.createTempDirectory("editor").resolve("open.txt");
		Files.write(file, "connect 127.0.0.1\ndisconnect".getBytes(StandardCharsets.UTF_8));
		typePathLater(file.toString(), true);
		click(CreateContents.openfileToolItem);
		assertEquals("connect 127.0.0.1\ndisconnect", text.getText());
		assertEquals("ConfigCenter -- " + file, CreateContents.shell.getText());
		assertFalse(CreateContents.saveToolItem.getEnabled());
		text.setCaretOffset(text.getCharCount());
		text.insert("\n");
		MainWindow.flush();
		assertTrue(CreateContents.saveToolItem.getEnabled());
		click(CreateContents.saveToolItem);
		assertEquals("connect 127.0.0.1\ndisconnect\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		assertFalse(AbstractActionListener.hasChanged);
	}

	@Test
	public void saveAsWritesTheScriptToTheFileItNames() throws Exception {
		Path file = Files.createTempDirectory("editor").resolve("saved.txt");
		typePathLater(file.toString(), false);
		click(CreateContents.saveasToolItem);
		assertEquals(SCRIPT, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		assertEquals(file.toString(), AbstractActionListener.filename);
		assertEquals("ConfigCenter -- " + file, CreateContents.shell.getText());
	}

	@Test
	public void saveToTemplateShowsItInTheTemplateMenuAndMoreTemplates() throws Exception {
		nameTemplateLater("Check", "disks");
		click(CreateContents.saveToTemplateItem);
		assertEquals("ConfigCenter -- Check", CreateContents.shell.getText());
		assertTrue(menuTexts("Template").contains("|Check|"));
		final String[] listed = new String[1];
		later(800, new Runnable() {
			public void run() {
				Shell window = MainWindow.shell(I18N.getMessageByKeyword("moreTemplateWindow"));
				listed[0] = Arrays.toString(MainWindow.find(window, org.eclipse.swt.widgets.List.class).get(0).getItems());
				click(MainWindow.find(window, Button.class).get(3));
			}
		});
		click(menuItem("Template", I18N.getMessageByKeyword("moreTemplateMenuItem")));
		assertTrue(listed[0].contains("Check"));
		restore();
	}

	@Test
	public void theTemplateMenuAndMoreTemplatesLoadATemplate() {
		setMarks(1);
		click(menuItem("Template", "Show disks"));
		assertEquals("#device 127.0.0.1 -p secret,127.0.0.2\r\nshow disk\r\n#end", text.getText());
		assertEquals("ConfigCenter -- Show disks", CreateContents.shell.getText());
		assertTrue(AbstractActionListener.isTemplate);
		assertFalse(AbstractActionListener.hasChanged);
		assertEquals("[]", marks());
		final String[] preview = new String[1];
		later(800, new Runnable() {
			public void run() {
				Shell window = MainWindow.shell(I18N.getMessageByKeyword("moreTemplateWindow"));
				org.eclipse.swt.widgets.List list = MainWindow.find(window, org.eclipse.swt.widgets.List.class).get(0);
				list.setSelection(1);
				list.notifyListeners(SWT.MouseDown, new Event());
				preview[0] = MainWindow.find(window, Text.class).get(0).getText();
				click(MainWindow.find(window, Button.class).get(2));
			}
		});
		click(menuItem("Template", I18N.getMessageByKeyword("moreTemplateMenuItem")));
		assertEquals("connect 127.0.0.1 -p secret\r\nshow disk\r\ndisconnect", preview[0]);
		assertEquals(preview[0], text.getText());
		assertEquals("ConfigCenter -- Show disks of one controller", CreateContents.shell.getText());
	}

	@Test
	public void printWritesTheScriptToAPdf() throws Exception {
		File pdf = new File("output.pdf");
		later(2500, new Runnable() {
			public void run() {
				// the only printer, Print to File, then Print: output.pdf in the working directory
				MainWindow.postKey(SWT.ARROW_DOWN, (char) 0);
				later(800, new Runnable() {
					public void run() {
						MainWindow.postKey(SWT.CR, '\r');
					}
				});
			}
		});
		click(CreateContents.printToolItem);
		for (int i = 0; i < 100 && pdf.length() == 0; i++) {
			Thread.sleep(100);
			MainWindow.flush();
		}
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		pdf.delete();
	}

	@Test
	public void exitAndClosingTheWindowAskToSaveAChangedScript() {
		AbstractActionListener.hasChanged = true;
		String[] asked = MainWindow.answerMessageBox(800);
		CreateContents.shell.close();
		assertEquals(I18N.getMessageByKeyword("isSave"), asked[0]);
		asked = MainWindow.answerMessageBox(800);
		click(menuItem("File", I18N.getMessageByKeyword("exiteMenuItem")));
		assertEquals(I18N.getMessageByKeyword("isSave"), asked[0]);
		assertFalse(CreateContents.shell.isDisposed());
		AbstractActionListener.hasChanged = false;
	}

	@Test
	public void editItemsAreEnabledOnlyWhenTheyApply() throws Exception {
		Clipboard clipboard = new Clipboard(MainWindow.display);
		// only the owner of the clipboard may clear it
		clipboard.setContents(new Object[] { "x" }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.clearContents();
		clipboard.dispose();
		click(CreateContents.newfileToolItem);
		assertEnabled(false, "undo redo cut copy delete paste selectall clear");
		text.insert("show disk");
		MainWindow.flush();
		assertEnabled(true, "undo selectall clear");
		assertEnabled(false, "redo cut copy delete paste");
		click(CreateContents.selectallToolItem);
		assertEnabled(true, "cut copy delete");
		click(CreateContents.copyToolItem);
		assertEnabled(true, "paste");
		click(CreateContents.pasteToolItem);
		text.setCaretOffset(text.getCharCount());
		click(CreateContents.pasteToolItem);
		assertEquals("show diskshow disk", text.getText());
		text.setSelection(0, 4);
		click(CreateContents.cutToolItem);
		text.setSelection(0, 5);
		click(CreateContents.deleteToolItem);
		assertEquals("show disk", text.getText());
		click(CreateContents.undoToolItem);
		assertEquals(" diskshow disk", text.getText());
		assertEnabled(true, "redo");
		click(CreateContents.clearToolItem);
		assertEquals("", text.getText());
		assertEnabled(false, "selectall clear");
	}

	@Test
	public void theCopyButtonPastesTheTemplateSelectionAtTheCaret() {
		setMarks(1, 4);
		text.setCaretOffset(text.getOffsetAtLine(1));
		pasteTemplateLine(1);
		assertEquals("#device 127.0.0.1\nshow disk\nshow disk\n// note\n\nshow clock\n#end", text.getText());
		assertTrue(AbstractActionListener.hasChanged);
		assertEquals("[2, 5]", marks());
	}

	@Test
	public void aClickInTheRulerMarksACommandLineOnly() {
		clickRuler(1);
		clickRuler(2);
		clickRuler(3);
		clickRuler(4);
		assertEquals("[1, 4]", marks());
		assertEquals(RulerAction.getLineImage(), CommonUtil.lineImage);
		clickRuler(1);
		assertEquals("[4]", marks());
	}

	@Test
	public void theKeywordsAreColoured() {
		String[] options = CommonUtil.options;
		CommonUtil.options = new String[] { "show", "show disk" };
		script("#device 127.0.0.1 -p pw\nshow disk // connect\n#end");
		KeyWordManage.setKeyWordColor();
		CommonUtil.options = options;
		assertEquals("#device|-p|show disk|#end", styled());
		assertEquals(0, text.getStyleRangeAtOffset(0).foreground.getRed());
		assertEquals(128, text.getStyleRangeAtOffset(text.getOffsetAtLine(1)).foreground.getRed());
	}

	@Test
	public void marksFollowTheirLinesWhenTextIsPasted() {
		// Paste at the start of a marked line: the mark goes down with its line.
		setMarks(1, 4);
		text.setCaretOffset(text.getOffsetAtLine(4));
		paste("show config\n");
		assertEquals("[1, 5]", marks());
		// Paste over lines 1 to 3: the marks inside go, the marks below move up.
		text.setSelection(text.getOffsetAtLine(1), text.getOffsetAtLine(4));
		paste("show disk\n");
		assertEquals("[3]", marks());
		// Paste a comment over a marked line: a comment takes no mark.
		text.setSelection(text.getOffsetAtLine(3), text.getOffsetAtLine(4) - 1);
		paste("// show clock");
		assertEquals("[]", marks());
		// The help tab's copy button keeps the same rule with a CRLF script.
		script(SCRIPT.replace("\n", "\r\n"));
		setMarks(1, 4);
		text.setCaretOffset(text.getOffsetAtLine(4));
		pasteTemplateLine(1);
		assertEquals("[1, 5]", marks());
	}

	@Test
	public void undoAndRedoTakeTheMarksBackAndForth() {
		setMarks(1, 4);
		text.setSelection(text.getOffsetAtLine(1), text.getOffsetAtLine(2));
		paste("");
		assertEquals("[3]", marks());
		text.setCaretOffset(0);
		paste("// start\n");
		assertEquals("[4]", marks());
		click(CreateContents.undoToolItem);
		assertEquals("[3]", marks());
		click(CreateContents.undoToolItem);
		assertEquals(SCRIPT, text.getText());
		assertEquals("[1, 4]", marks());
		click(CreateContents.redoToolItem);
		assertEquals("[3]", marks());
		click(CreateContents.redoToolItem);
		assertEquals("[4]", marks());
	}

	@Test
	public void aTemplateIsSavedAndDeletedInTemplateMenuXml() throws Exception {
		nameTemplateLater("Two lines", "a test");
		click(CreateContents.saveToTemplateItem);
		assertTrue(xml().contains("<template name=\"Two lines\" isMacro=\"false\" description=\"a test\">"
				+ SCRIPT.replace("\n", "&amp;") + "</template>"));
		// Saving the open template again asks no new name and writes over it.
		script("show disk\nshow clock");
		AbstractActionListener.isTemplate = true;
		AbstractActionListener.templateName = "Two lines";
		nameTemplateLater(null, "changed");
		click(CreateContents.saveToolItem);
		assertTrue(xml().contains("description=\"changed\">show disk&amp;show clock</template>"));
		assertEquals(1, xml().split("Two lines").length - 1);
		// More templates deletes it; the Template menu drops it.
		AbstractActionListener.isTemplate = false;
		later(800, new Runnable() {
			public void run() {
				Shell window = MainWindow.shell(I18N.getMessageByKeyword("moreTemplateWindow"));
				org.eclipse.swt.widgets.List list = MainWindow.find(window, org.eclipse.swt.widgets.List.class).get(0);
				list.setSelection(Arrays.asList(list.getItems()).indexOf("Two lines"));
				list.notifyListeners(SWT.MouseDown, new Event());
				List<Button> buttons = MainWindow.find(window, Button.class);
				answerYesLater(window);
				click(buttons.get(0));
				click(buttons.get(3));
			}
		});
		click(menuItem("Template", I18N.getMessageByKeyword("moreTemplateMenuItem")));
		assertFalse(xml().contains("Two lines"));
		assertFalse(menuTexts("Template").contains("Two lines"));
	}

	// The editor holds text, unchanged, without marks or undo history.
	private static void script(String script) {
		text.setText(script);
		CreateContents.undoManager.reset();
		RulerAction.clearAll();
		AbstractActionListener.hasChanged = false;
		AbstractActionListener.isTemplate = false;
		AbstractActionListener.filename = null;
		MainWindow.flush();
	}

	private static void click(Widget item) {
		item.notifyListeners(SWT.Selection, new Event());
		MainWindow.flush();
	}

	private static void later(int ms, Runnable runnable) {
		MainWindow.display.timerExec(ms, runnable);
	}

	private static void paste(String pasted) {
		Clipboard clipboard = new Clipboard(MainWindow.display);
		clipboard.setContents(new Object[] { pasted.equals("") ? " " : pasted }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
		if (pasted.equals("")) {
			click(CreateContents.deleteToolItem);
		} else {
			click(CreateContents.pasteToolItem);
		}
	}

	// Selects a line of the first template tab and presses the copy button.
	private static void pasteTemplateLine(int line) {
		CTabFolder help = null;
		for (CTabFolder folder : MainWindow.find(CreateContents.shell, CTabFolder.class)) {
			if (folder.getItemCount() > 1 && folder.getItem(1).getText().equals("Show disks")) {
				help = folder;
			}
		}
		help.setSelection(1);
		StyledText template = (StyledText) help.getItem(1).getControl();
		template.setSelection(template.getOffsetAtLine(line), template.getOffsetAtLine(line + 1));
		for (Button button : MainWindow.find(help.getParent(), Button.class)) {
			button.setEnabled(true);
			click(button);
		}
	}

	private static void clickRuler(int line) {
		Event event = new Event();
		event.y = text.getLinePixel(line) + 2;
		event.button = 1;
		CommonUtil.annotationRulerColumn.getControl().notifyListeners(SWT.MouseDown, event);
		MainWindow.flush();
	}

	private static void setMarks(int... lines) {
		for (int i = 0; i < lines.length; i++) {
			clickRuler(lines[i]);
		}
	}

	private static String marks() {
		return new TreeSet<Integer>(RulerAction.getLineImage().values()).toString();
	}

	private static String styled() {
		String styled = "";
		for (org.eclipse.swt.custom.StyleRange range : text.getStyleRanges()) {
			styled += "|" + text.getTextRange(range.start, range.length);
		}
		return styled.substring(1);
	}

	private static void assertEnabled(boolean enabled, String items) throws Exception {
		for (String item : items.split(" ")) {
			ToolItem toolItem = (ToolItem) CreateContents.class.getField(item + "ToolItem").get(null);
			assertEquals(item, enabled, toolItem.getEnabled());
		}
	}

	private static MenuItem menuItem(String menu, String item) {
		for (MenuItem top : CreateContents.shell.getMenuBar().getItems()) {
			if (top.getText().equals(menu)) {
				for (MenuItem menuItem : top.getMenu().getItems()) {
					if (menuItem.getText().equals(item)) {
						return menuItem;
					}
				}
			}
		}
		return null;
	}

	private static String menuTexts(String menu) {
		String texts = "";
		for (MenuItem top : CreateContents.shell.getMenuBar().getItems()) {
			if (top.getText().equals(menu)) {
				for (MenuItem menuItem : top.getMenu().getItems()) {
					texts += "|" + menuItem.getText();
				}
			}
		}
		return texts;
	}

	private static String xml() throws Exception {
		return new String(Files.readAllBytes(TEMPLATES), StandardCharsets.UTF_8);
	}

	// Fills InputTempName (a null name keeps the fixed one) and presses OK.
	private static void nameTemplateLater(final String name, final String description) {
		later(800, new Runnable() {
			public void run() {
				if (name != null) {
					InputTempName.nameBox.setText(name);
				}
				InputTempName.descBox.setText(description);
				Shell dialog = InputTempName.nameBox.getShell();
				click(MainWindow.find(dialog, Button.class).get(0));
			}
		});
	}

	// Types a path into the GTK file dialog that opens next (Ctrl+L opens its location field) and
	// presses Enter.
	private static void typePathLater(final String path, final boolean location) {
		later(2500, new Runnable() {
			public void run() {
				if (location) {
					post(SWT.KeyDown, SWT.CTRL, (char) 0);
					MainWindow.postKey(0, 'l');
					post(SWT.KeyUp, SWT.CTRL, (char) 0);
				}
				later(800, new Runnable() {
					public void run() {
						for (int i = 0; i < path.length(); i++) {
							MainWindow.postKey(0, path.charAt(i));
						}
						later(800, new Runnable() {
							public void run() {
								MainWindow.postKey(SWT.CR, '\r');
							}
						});
					}
				});
			}
		});
	}

	// Clicks Yes of the question box that opens next over parent: GTK centres it there, No left
	// and Yes right of the centre line, the buttons along its foot.
	private static void answerYesLater(final Shell parent) {
		later(800, new Runnable() {
			public void run() {
				Rectangle bounds = parent.getBounds();
				Event event = new Event();
				event.type = SWT.MouseMove;
				event.x = bounds.x + bounds.width / 2 + 30;
				event.y = bounds.y + bounds.height / 2 + 40;
				MainWindow.display.post(event);
				post(SWT.MouseDown, 0, (char) 0);
				post(SWT.MouseUp, 0, (char) 0);
			}
		});
	}

	private static void post(int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		event.button = type == SWT.MouseDown || type == SWT.MouseUp ? 1 : 0;
		MainWindow.display.post(event);
	}
}

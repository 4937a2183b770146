/*
 * Drives the main window on one Display, opened once in open(), and checks the script editor: New,
 * Open, Save, Save as and Print, when the edit items are enabled, saving and loading templates,
 * ruler marks, keyword colours, and undo and redo. Before each test, editor() selects tab 3 and
 * script() resets the text, marks, undo history and flags to SCRIPT. Items are fired by sending
 * SWT.Selection straight to them and then flushing the queue, because no event loop runs. A modal
 * dialog blocks inside the click that opens it, so its answer is scheduled first with a display
 * timer that runs inside the dialog's own loop. templateMenu.xml is kept in memory at the start
 * and written back in restore(), which also rebuilds the menu bar.
 */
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
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The script editor through the main window, then the rules of the breakpoint marks
 * and of templateMenu.xml. Native dialogs are answered from timers with posted keys and clicks.
 */
public class EditorTest {
	private static final String SCRIPT = "#device 127.0.0.1\nshow disk\n// note\n\nshow clock\n#end";
	private static final Path TEMPLATES = Paths.get("resource/templateMenu.xml");
	/**
	 * The template file as it was before any test; restore writes these bytes back.
	 */
	private static byte[] templates;
	private static StyledText text;

	@BeforeClass
	public static void open() throws Exception {
		// MainWindow.open makes the Display only while none exists, so test classes in one JVM
		// share the window.
		MainWindow.open();
		templates = Files.readAllBytes(TEMPLATES);
		text = CreateContents.inputText;
	}

	@AfterClass
	public static void restore() throws Exception {
		// restore also runs at the end of a test, so it must leave the window usable; rebuilding
		// the menu bar drops items for templates that the write just removed.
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
		// Scheduled before the click: the question box is modal, so the click returns only after
		// the timer has read the message and Escape has closed the box, which leaves the script as
		// it was.
		String[] asked = escapeLater();
		click(CreateContents.newfileToolItem);
		assertEquals(I18N.getMessageByKeyword("isSave"), asked[0]);
		assertEquals(SCRIPT, text.getText());
		AbstractActionListener.hasChanged = false;
		// With no change pending, New asks nothing, so no answer is scheduled.
		click(CreateContents.newfileToolItem);
		assertEquals("", text.getText());
		assertEquals("ConfigCenter -- Untitled", CreateContents.shell.getText());
	}

	@Test
	public void openAsksFirstWhenTheScriptChanged() {
		AbstractActionListener.hasChanged = true;
		String[] asked = escapeLater();
		click(CreateContents.openfileToolItem);
		assertEquals(I18N.getMessageByKeyword("isSave"), asked[0]);
		assertEquals(SCRIPT, text.getText());
	}

	@Test
	public void openReadsAFileAndSaveWritesIt() throws Exception {
		Path file = Files.createTempDirectory("editor").resolve("open.txt");
		Files.write(file, "connect 127.0.0.1\ndisconnect".getBytes(StandardCharsets.UTF_8));
		// The temp path is absolute and starts with '/', as typeIntoFileDialog needs.
		MainWindow.typeIntoFileDialog(file.toString());
		click(CreateContents.openfileToolItem);
		assertEquals("connect 127.0.0.1\ndisconnect", text.getText());
		assertEquals("ConfigCenter -- " + file, CreateContents.shell.getText());
		assertFalse(CreateContents.saveToolItem.getEnabled());
		text.setCaretOffset(text.getCharCount());
		text.insert("\n");
		// Lets the events queued by the insert run before the Save item's state is read.
		MainWindow.flush();
		assertTrue(CreateContents.saveToolItem.getEnabled());
		// No dialog is answered here: Save writes to the file that Open chose.
		click(CreateContents.saveToolItem);
		assertEquals("connect 127.0.0.1\ndisconnect\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		assertFalse(AbstractActionListener.hasChanged);
	}

	@Test
	public void saveAsWritesTheScriptToTheFileItNames() throws Exception {
		Path file = Files.createTempDirectory("editor").resolve("saved.txt");
		MainWindow.typeIntoFileDialog(file.toString());
		click(CreateContents.saveasToolItem);
		assertEquals(SCRIPT, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		assertEquals(file.toString(), AbstractActionListener.filename);
		assertEquals("ConfigCenter -- " + file, CreateContents.shell.getText());
	}

	@Test
	public void saveToTemplateShowsItInTheTemplateMenuAndMoreTemplates() throws Exception {
		// Must run before the click, which blocks while the InputTempName dialog is open.
		nameTemplateLater("Check", "disks");
		click(CreateContents.saveToTemplateItem);
		assertEquals("ConfigCenter -- Check", CreateContents.shell.getText());
		assertTrue(menuTexts().contains("|Check|"));
		// A null selection selects no item, and button 3 cancels; only the listed names are used.
		String[] seen = moreTemplates(null, 3);
		assertTrue(seen[0].contains("Check"));
		// Writes the file back and rebuilds the menu so the Check template does not reach later
		// tests.
		restore();
	}

	@Test
	public void theTemplateMenuAndMoreTemplatesLoadATemplate() {
		// A mark is set first to show that loading a template clears the marks.
		setMarks(1);
		click(menuItem("Template", "Show disks"));
		// The stored template comes back with CRLF line breaks.
		assertEquals("#device 127.0.0.1 -p secret,127.0.0.2\r\nshow disk\r\n#end", text.getText());
		assertEquals("ConfigCenter -- Show disks", CreateContents.shell.getText());
		assertTrue(AbstractActionListener.isTemplate);
		assertFalse(AbstractActionListener.hasChanged);
		assertEquals("[]", marks());
		// Button 2 is OK, which loads the previewed template into the editor.
		String[] seen = moreTemplates("Show disks of one controller", 2);
		assertEquals("connect 127.0.0.1 -p secret\r\nshow disk\r\ndisconnect", seen[1]);
		assertEquals(seen[1], text.getText());
		assertEquals("ConfigCenter -- Show disks of one controller", CreateContents.shell.getText());
	}

	@Test
	public void moreTemplatesOpenLeavesNothingToUndo() {
		String[] seen = moreTemplates("Show disks", 1);
		// Undo changes nothing, so opening left no step to undo.
		click(CreateContents.undoToolItem);
		assertEquals(seen[1], text.getText());
	}

	@Test
	public void moreTemplatesDeletesNotTheOpenTemplate() throws Exception {
		click(menuItem("Template", "Show disks"));
		// Button 0 answers Yes to the delete question, then Cancel; the template open in the
		// editor stays in the file.
		moreTemplates("Show disks", 0);
		assertTrue(xml().contains("name=\"Show disks\""));
	}

	@Test
	public void printWritesTheScriptToAPdf() throws Exception {
		File pdf = new File("output.pdf");
		// the only printer, Print to File, once listed, then Print: output.pdf in the working directory
		MainWindow.whenDialogActive(new MainWindow.Answer() {
			public boolean answer(long dialog) {
				// The selected printer is 0 until the list has a selection; until then Down moves
				// to one and the answer is asked again 100 ms later.
				boolean listed = GTK.gtk_print_unix_dialog_get_selected_printer(dialog) != 0;
				MainWindow.postKey(listed ? SWT.CR : SWT.ARROW_DOWN, listed ? '\r' : 0);
				return listed;
			}
		});
		click(CreateContents.printToolItem);
		// Polls at most 100 times 100 ms, about 10 s, flushing so the print job can go on, until
		// the file has bytes; length is 0 also while the file does not exist.
		for (int i = 0; i < 100 && pdf.length() == 0; i++) {
			Thread.sleep(100);
			MainWindow.flush();
		}
		// ISO-8859-1 maps each byte to one char, so binary content decodes without errors before
		// the header is checked.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		pdf.delete();
	}

	@Test
	public void exitAndClosingTheWindowAskToSaveAChangedScript() {
		AbstractActionListener.hasChanged = true;
		String[] asked = escapeLater();
		CreateContents.shell.close();
		assertEquals(I18N.getMessageByKeyword("isSave"), asked[0]);
		asked = escapeLater();
		click(menuItem("File", I18N.getMessageByKeyword("exiteMenuItem")));
		assertEquals(I18N.getMessageByKeyword("isSave"), asked[0]);
		// Escape on the question keeps the window, so the shell is still alive.
		assertFalse(CreateContents.shell.isDisposed());
		// Cleared so later tests are not asked to save.
		AbstractActionListener.hasChanged = false;
	}

	@Test
	public void editItemsAreEnabledOnlyWhenTheyApply() throws Exception {
		// An empty clipboard makes Paste start disabled.
		Clipboard clipboard = new Clipboard(MainWindow.display);
		// only the owner of the clipboard may clear it
		clipboard.setContents(new Object[] { "x" }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.clearContents();
		clipboard.dispose();
		click(CreateContents.newfileToolItem);
		// assertEnabled turns each word into a CreateContents field, as "undo" into undoToolItem.
		assertEnabled(false, "undo redo cut copy delete paste selectall clear");
		text.insert("show disk");
		MainWindow.flush();
		assertEnabled(true, "undo selectall clear");
		assertEnabled(false, "redo cut copy delete paste");
		click(CreateContents.selectallToolItem);
		assertEnabled(true, "cut copy delete");
		click(CreateContents.copyToolItem);
		assertEnabled(true, "paste");
		// The first paste replaces the whole selection with the same text; the second, at the end,
		// appends it.
		click(CreateContents.pasteToolItem);
		text.setCaretOffset(text.getCharCount());
		click(CreateContents.pasteToolItem);
		assertEquals("show diskshow disk", text.getText());
		// Cutting "show" leaves " diskshow disk"; deleting the first five chars, " disk", leaves
		// "show disk".
		text.setSelection(0, 4);
		click(CreateContents.cutToolItem);
		text.setSelection(0, 5);
		click(CreateContents.deleteToolItem);
		assertEquals("show disk", text.getText());
		// One undo takes back only the delete, so the text after the cut returns.
		click(CreateContents.undoToolItem);
		assertEquals(" diskshow disk", text.getText());
		assertEnabled(true, "redo");
		click(CreateContents.clearToolItem);
		assertEquals("", text.getText());
		// With no text, Select all and Clear are disabled.
		assertEnabled(false, "selectall clear");
	}

	@Test
	public void theCopyButtonPastesTheTemplateSelectionAtTheCaret() {
		// a CRLF script, as the editor tab writes it; the marks follow their lines
		script(SCRIPT.replace("\n", "\r\n"));
		setMarks(1, 4);
		text.setCaretOffset(text.getOffsetAtLine(1));
		pasteTemplateLine(1);
		assertEquals(SCRIPT.replace("disk\n", "disk\nshow disk\n").replace("\n", "\r\n"), text.getText());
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
		// A click on a marked line removes its mark.
		clickRuler(1);
		assertEquals("[4]", marks());
	}

	@Test
	public void theKeywordsAreColoured() {
		String[] options = CommonUtil.options;
		CommonUtil.options = new String[] { "show", "show disk" };
		script("#device 127.0.0.1 -p pw\nshow disk // connect\n#end");
		KeyWordManage.setKeyWordColor();
		// Restored before the asserts, so a failing assert cannot leave the fake keyword list in
		// place.
		CommonUtil.options = options;
		// "show disk" is styled as one span, while the address, "pw" and everything after // are
		// not.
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
		// Three selected lines become one: mark 1 lies inside and goes, and mark 5 moves up two
		// lines to 3.
		paste("show disk\n");
		assertEquals("[3]", marks());
		// Paste a comment over a marked line: a comment takes no mark.
		text.setSelection(text.getOffsetAtLine(3), text.getOffsetAtLine(4) - 1);
		paste("// show clock");
		assertEquals("[]", marks());
	}

	@Test
	public void undoAndRedoTakeTheMarksBackAndForth() {
		setMarks(1, 4);
		text.setSelection(text.getOffsetAtLine(1), text.getOffsetAtLine(2));
		click(CreateContents.deleteToolItem);
		assertEquals("[3]", marks());
		text.setCaretOffset(0);
		paste("// start\n");
		assertEquals("[4]", marks());
		// Each undo brings back the marks as they were before that step, and each redo those after
		// it.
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
		// The saved script keeps its line breaks as '&', which the XML writes as &amp;.
		assertTrue(xml().contains("\"a test\">" + SCRIPT.replace("\n", "&amp;") + "</template>"));
		// Saving the open template again asks no new name and writes over it.
		script("show disk\nshow clock");
		// As if the template "Two lines" were open, so Save writes over it instead of asking for a
		// new name.
		AbstractActionListener.isTemplate = true;
		AbstractActionListener.templateName = "Two lines";
		nameTemplateLater(null, "changed");
		click(CreateContents.saveToolItem);
		assertTrue(xml().contains("description=\"changed\">show disk&amp;show clock</template>"));
		// Split into n + 1 pieces means the name occurs n times; one occurrence means no copy was
		// added.
		assertEquals(1, xml().split("Two lines").length - 1);
		// More templates deletes it; the Template menu drops it.
		AbstractActionListener.isTemplate = false;
		moreTemplates("Two lines", 0);
		assertFalse(xml().contains("Two lines"));
		assertFalse(menuTexts().contains("Two lines"));
	}

	// The editor holds text, unchanged, without marks or undo history.
	private static void script(String script) {
		text.setText(script);
		// Reset after setText, so undo cannot go back to the previous test's text.
		CreateContents.undoManager.reset();
		RulerAction.clearAll();
		// Cleared after setText, so the text just set counts as unchanged.
		AbstractActionListener.hasChanged = false;
		AbstractActionListener.isTemplate = false;
		AbstractActionListener.filename = null;
		MainWindow.flush();
	}

	private static void click(Widget item) {
		// Runs the selection listeners directly, without a real click, then handles what they
		// queued.
		item.notifyListeners(SWT.Selection, new Event());
		MainWindow.flush();
	}

	private static void later(int ms, Runnable runnable) {
		// The runnable runs on the UI thread, also inside the event loop of a modal dialog that is
		// blocking a click.
		MainWindow.display.timerExec(ms, runnable);
	}

	private static void paste(String pasted) {
		Clipboard clipboard = new Clipboard(MainWindow.display);
		// The paste item pastes from the system clipboard, so the text goes there first.
		clipboard.setContents(new Object[] { pasted }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
		click(CreateContents.pasteToolItem);
	}

	// Selects a line of the help tab folder's first template and presses the copy button.
	private static void pasteTemplateLine(int line) {
		// Finds the help tab folder as the one whose first tab has the helpTab title; its tab 1
		// holds the first template.
		for (CTabFolder help : MainWindow.find(CreateContents.shell, CTabFolder.class)) {
			if (help.getItem(0).getText().equals(I18N.getMessageByKeyword("helpTab"))) {
				help.setSelection(1);
				StyledText template = (StyledText) help.getItem(1).getControl();
				// Selects from the start of the line to the start of the next, so the line break
				// is copied too.
				template.setSelection(template.getOffsetAtLine(line), template.getOffsetAtLine(line + 1));
				// The first Button under the folder's parent is taken as the copy button.
				click(MainWindow.find(help.getParent(), Button.class).get(0));
			}
		}
	}

	private static void clickRuler(int line) {
		Event event = new Event();
		// Two pixels below the top of the line, so the event falls inside that line.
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
		// The map's values are the marked line numbers; the TreeSet sorts them and drops
		// duplicates, giving text like "[1, 4]".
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
			// getField finds only public fields; get(null) reads the static field.
			ToolItem toolItem = (ToolItem) CreateContents.class.getField(item + "ToolItem").get(null);
			assertEquals(item, enabled, toolItem.getEnabled());
		}
	}

	private static MenuItem menuItem(String menu, String item) {
		for (MenuItem top : CreateContents.shell.getMenuBar().getItems()) {
			// The condition checks the menu title, so only the named menu's items are scanned;
			// with no match the result is null.
			for (int i = 0; top.getText().equals(menu) && i < top.getMenu().getItemCount(); i++) {
				if (top.getMenu().getItem(i).getText().equals(item)) {
					return top.getMenu().getItem(i);
				}
			}
		}
		return null;
	}

	private static String menuTexts() {
		String texts = "";
		// The Template menu is found as the parent of its "Show disks" item; every text is
		// preceded by '|', so "|Check|" matches an item named exactly Check that has another item
		// after it.
		for (MenuItem item : menuItem("Template", "Show disks").getParent().getItems()) {
			texts += "|" + item.getText();
		}
		return texts;
	}

	/**
	 * Opens More templates, selects a template (unless null), presses button 0 delete (answering
	 * Yes, then Cancel), 1 Open, 2 OK or 3 Cancel. Returns the names listed and the preview shown.
	 */
	private static String[] moreTemplates(final String select, final int button) {
		final String[] seen = new String[2];
		// Polls every 300 ms until the More templates shell is visible; meanwhile the click at the
		// end blocks in that window's loop.
		later(300, new Runnable() {
			public void run() {
				Shell window = MainWindow.shell(I18N.getMessageByKeyword("moreTemplateWindow"));
				if (window == null) {
					later(300, this);
					return;
				}
				org.eclipse.swt.widgets.List list = MainWindow.find(window, org.eclipse.swt.widgets.List.class).get(0);
				seen[0] = Arrays.toString(list.getItems());
				// indexOf gives -1 for null or an unlisted name, so no item is selected.
				list.setSelection(Arrays.asList(list.getItems()).indexOf(select));
				// The preview follows a mouse-down on the list, so one is sent after selecting.
				list.notifyListeners(SWT.MouseDown, new Event());
				seen[1] = MainWindow.find(window, Text.class).get(0).getText();
				List<Button> buttons = MainWindow.find(window, Button.class);
				if (button == 0) {
					// Scheduled before the delete click, which blocks until the question box is
					// answered.
					answerYesLater(window);
					click(buttons.get(0));
					click(buttons.get(3));
				} else {
					click(buttons.get(button));
				}
			}
		});
		click(menuItem("Template", I18N.getMessageByKeyword("moreTemplateMenuItem")));
		return seen;
	}

	private static String xml() throws Exception {
		return new String(Files.readAllBytes(TEMPLATES), StandardCharsets.UTF_8);
	}

	// Fills InputTempName (a null name keeps the fixed one) and presses OK.
	private static void nameTemplateLater(final String name, final String description) {
		later(300, new Runnable() {
			public void run() {
				// Waits while the dialog is not yet built, and also while the box is a disposed
				// one from an earlier dialog.
				if (InputTempName.nameBox == null || InputTempName.nameBox.isDisposed()) {
					later(300, this);
					return;
				}
				if (name != null) {
					InputTempName.nameBox.setText(name);
				}
				InputTempName.descBox.setText(description);
				Shell dialog = InputTempName.nameBox.getShell();
				click(MainWindow.find(dialog, Button.class).get(0));
			}
		});
	}

	// Clicks Yes of the question box that opens over parent: GTK centres it there, No left and
	// Yes right of the centre line, the buttons along its foot.
	private static void answerYesLater(final Shell parent) {
		MainWindow.whenDialogActive(new Runnable() {
			public void run() {
				Rectangle bounds = parent.getBounds();
				// Display.post sends real input, so the click lands on whatever native widget lies
				// at that screen point.
				post(SWT.MouseMove, 0, bounds.x + bounds.width / 2 + 30, bounds.y + bounds.height / 2 + 40);
				// The press and release carry no position; they act where the move left the
				// pointer.
				post(SWT.MouseDown, 0, 0, 0);
				post(SWT.MouseUp, 0, 0, 0);
			}
		});
	}

	// Reads the message of the message box that opens next, and closes it with Escape.
	private static String[] escapeLater() {
		final String[] message = new String[1];
		MainWindow.whenDialogActive(new Runnable() {
			public void run() {
				// Cast to MessageBox: the next modal dialog is taken to be a message box.
				message[0] = ((MessageBox) MainWindow.modalDialog()).getMessage();
				MainWindow.postKey(SWT.ESC, SWT.ESC);
			}
		});
		return message;
	}

	private static void post(int type, int keyCode, int x, int y) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.x = x;
		event.y = y;
		// Only the press and release need button 1; a move carries no button.
		event.button = type == SWT.MouseDown || type == SWT.MouseUp ? 1 : 0;
		MainWindow.display.post(event);
	}
}

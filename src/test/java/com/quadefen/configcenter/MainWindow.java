package com.quadefen.configcenter;

import com.quadefen.configcenter.ui.CreateContents;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Test helper: the main window, opened once per test JVM the way ConfigCenter.main opens it, but
 * without the blocking event loop. Every call stays on the test thread, which made the Display.
 */
public class MainWindow {
	public static Display display;

	public static void open() throws DocumentException {
		if (display == null) {
			display = new Display();
			ConfigCenter.open(display);
		}
		flush();
	}

	/** Handles the events that wait. */
	public static void flush() {
		while (display.readAndDispatch()) {
		}
	}

	/** Switches the main tab folder the way a click does. */
	public static void selectTab(int index) {
		CreateContents.tabFolder.setSelection(index);
		CreateContents.tabFolder.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	/** Selects (or clears) a button and sends its selection event, as a click does. */
	public static void click(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * After ms, reads the message of the message box then open and closes it with Escape. The
	 * message lands in the returned array (null when no message box was open).
	 */
	public static String[] answerMessageBox(int ms) {
		final String[] message = new String[1];
		display.timerExec(ms, new Runnable() {
			public void run() {
				try {
					Method modal = Display.class.getDeclaredMethod("getModalDialog");
					modal.setAccessible(true);
					Object dialog = modal.invoke(display);
					if (dialog instanceof MessageBox) {
						message[0] = ((MessageBox) dialog).getMessage();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				postKey(SWT.ESC, SWT.ESC);
			}
		});
		return message;
	}

	public static void postKey(int keyCode, char character) {
		Event event = new Event();
		event.type = SWT.KeyDown;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
		event.type = SWT.KeyUp;
		display.post(event);
	}

	/** The open shell with this title, or null. */
	public static Shell shell(String title) {
		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++) {
			if (!shells[i].isDisposed() && shells[i].isVisible() && title.equals(shells[i].getText())) {
				return shells[i];
			}
		}
		return null;
	}

	/** The controls of a type under parent, in creation order. */
	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				found.add(type.cast(children[i]));
			}
			if (children[i] instanceof Composite) {
				found.addAll(find((Composite) children[i], type));
			}
		}
		return found;
	}
}

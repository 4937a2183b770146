package com.quadefen.configcenter;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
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
	private static String firstRunTime, runTime;

	public static void open() throws DocumentException {
		if (display == null) {
			display = new Display();
			ConfigCenter.open(display);
		}
		flush();
	}

	/** Results show each second instead of after 5 and every 3; restoreDisplayTimes puts them back. */
	public static void quickDisplayTimes() {
		firstRunTime = CommonUtil.getPropertyValue("displayfirstRunTime");
		runTime = CommonUtil.getPropertyValue("displayRunTime");
		CommonUtil.writeProperties("displayfirstRunTime", "1");
		CommonUtil.writeProperties("displayRunTime", "1");
	}

	public static void restoreDisplayTimes() {
		CommonUtil.writeProperties("displayfirstRunTime", firstRunTime);
		CommonUtil.writeProperties("displayRunTime", runTime);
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
				Object dialog = modalDialog();
				if (dialog instanceof MessageBox) {
					message[0] = ((MessageBox) dialog).getMessage();
				}
				postKey(SWT.ESC, SWT.ESC);
			}
		});
		return message;
	}

	/**
	 * Types path, which starts with '/', and Return into the next native file dialog as a user
	 * does: where the file list has the keyboard, '/' first, which opens the name field; into that
	 * field, the whole path anew until it shows all of it; Return once no completion list is open.
	 * xdotool sends X's own keys: GTK's file chooser takes no '/' from Display.post.
	 */
	public static void typeIntoFileDialog(final String path) {
		whenDialogActive(new Answer() {
			Process typing;
			int windows;

			public boolean answer(long dialog) {
				windows = windows == 0 ? toplevels().size() : windows;
				if (typing != null && typing.isAlive()) {
					return false;
				}
				long focus = GTK.gtk_window_get_focus(dialog);
				if (focus == 0 || !GTK.gtk_widget_get_mapped(focus)
						|| !"GtkFileChooserEntry".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(focus), false))) {
					typing = typing == null ? xdotool("type /") : typing;
				} else if (!path.equals(Converter.cCharPtrToJavaString(GTK3.gtk_entry_get_text(focus), false))) {
					typing = xdotool("key ctrl+a && xdotool type --delay 20 \"$0\"", path);
				} else if (toplevels().size() == windows) {
					xdotool("key Return");
					return true;
				}
				return false;
			}
		});
	}

	private static Process xdotool(String command, String... argument) {
		List<String> words = new ArrayList<String>(Arrays.asList("sh", "-c", "xdotool " + command));
		words.addAll(Arrays.asList(argument));
		try {
			return new ProcessBuilder(words).inheritIO().start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** One look at a native dialog that has the keyboard: true once it is answered. */
	public interface Answer {
		boolean answer(long dialog);
	}

	/**
	 * Once the next new GTK window (a native dialog is no SWT shell) shows and has the keyboard,
	 * which it is given here as no window manager does, hands it to answer every 100 ms until
	 * answer is done. Escape closes it while it is still open 20 s after it showed.
	 */
	public static void whenDialogActive(final Answer answer) {
		final Set<Long> before = toplevels();
		display.timerExec(100, new Runnable() {
			Long dialog;

			public void run() {
				if (dialog == null) {
					Set<Long> now = toplevels();
					now.removeAll(before);
					if (now.isEmpty()) {
						display.timerExec(100, this);
						return;
					}
					dialog = now.iterator().next();
					display.timerExec(20000, new Runnable() {
						public void run() {
							if (toplevels().contains(dialog)) {
								postKey(SWT.ESC, SWT.ESC);
								display.timerExec(2000, this);
							}
						}
					});
				}
				if (!toplevels().contains(dialog)) {
					return;
				}
				if (!GTK.gtk_window_is_active(dialog)) {
					GDK.gdk_window_focus(GTK3.gtk_widget_get_window(dialog), 0);
					display.timerExec(100, this);
				} else if (!answer.answer(dialog)) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/** Runs answer once the next native dialog has the keyboard (see above). */
	public static void whenDialogActive(final Runnable answer) {
		whenDialogActive(new Answer() {
			public boolean answer(long dialog) {
				answer.run();
				return true;
			}
		});
	}

	// the visible GTK windows: a native file dialog is no SWT shell
	static Set<Long> toplevels() {
		long list = GTK.gtk_window_list_toplevels();
		Set<Long> windows = new HashSet<Long>();
		for (int i = 0; i < OS.g_list_length(list); i++) {
			if (GTK.gtk_widget_get_visible(OS.g_list_nth_data(list, i))) {
				windows.add(OS.g_list_nth_data(list, i));
			}
		}
		OS.g_list_free(list);
		return windows;
	}

	// the dialog that holds the display, as SWT keeps it
	static Object modalDialog() {
		try {
			Method modal = Display.class.getDeclaredMethod("getModalDialog");
			modal.setAccessible(true);
			return modal.invoke(display);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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

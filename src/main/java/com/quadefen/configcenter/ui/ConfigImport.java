/*
 * Builds and runs a standalone SWT window with two bordered text fields, each with a button to its
 * right. No listeners are attached, so the widgets only display. main creates the shell, opens it
 * and runs the event loop until the window is disposed.
 */
package com.quadefen.configcenter.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigImport extends Shell {
	private Text secondText;
	private Text firstText;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			ConfigImport ci = new ConfigImport(display, SWT.SHELL_TRIM);
			ci.open();
			ci.layout();
			// Dispatches queued events and sleeps when none are waiting, until the user closes the
			// shell.
			while (!ci.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public ConfigImport(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("SWT Application");
		setSize(382, 148);
		
		Button firstButton = new Button(this, SWT.NONE);
		firstButton.setText("button");
		// With no layout manager, bounds are absolute: buttons sit at x=257, just past fields
		// ending at 28+222=250.
		firstButton.setBounds(257, 10, 48, 22);
		
		Button secondButton = new Button(this, SWT.NONE);
		secondButton.setText("button");
		secondButton.setBounds(257, 50, 48, 22);
		
		firstText = new Text(this, SWT.BORDER);
		firstText.setBounds(28, 12, 222, 25);
		
		secondText = new Text(this, SWT.BORDER);
		secondText.setBounds(28, 52, 222, 25);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}

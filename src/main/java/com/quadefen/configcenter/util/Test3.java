/*
 * Opens a standalone SWT window showing a fixed-position panel with an empty label above a
 * bordered table. The table shows headers and grid lines but has no columns or rows yet. main runs
 * the event loop until the shell is disposed.
 */
package com.quadefen.configcenter.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class Test3 extends Shell {
	private Table table;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			Test3 shell = new Test3(display, SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			// Dispatches pending events and sleeps when idle, until the window is closed.
			while (!shell.isDisposed()) {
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
	 * 
	 * @param display
	 * @param style
	 */
	public Test3(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("SWT Application");
		setSize(500, 375);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setBounds(45, 39, 295, 246);
		
		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setBounds(0, 0, 295, 25);

		table = new Table(composite, SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table starts at y=26, just under the 25-pixel label, and its 220 height fills the
		// panel exactly, since 26+220=246.
		table.setBounds(0, 26, 295, 220);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}

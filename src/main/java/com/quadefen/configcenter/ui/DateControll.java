/*
 * Opens a modal calendar-and-time dialog and blocks in open() by running its own event loop until
 * the shell is disposed. OK fills result from both widgets before disposing the shell. Cancel or
 * the window's close box disposes it without touching result.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Picks the date and time for the controller clock; open() returns it as
 * yyyy-MM-dd HH:mm:ss, or null on cancel.
 */
public class DateControll extends Dialog {
	/**
	 * Stays null unless OK is pressed, which is how the caller tells a cancel apart.
	 */
	private String result = null;
	private Shell shell;

	public DateControll(Shell parent) {
		super(parent, SWT.NONE);
	}

	public String open() {
		Display display = getParent().getDisplay();
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(217, 226, 230));
		shell.setText(I18N.getMessageByKeyword("selectDate"));
		// The calendar and the time field each span both equal columns, so OK and Cancel share the
		// last row half and half.
		shell.setLayout(new GridLayout(2, true));
		final DateTime calendar = new DateTime(shell, SWT.CALENDAR | SWT.BORDER);
		calendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		final DateTime time = new DateTime(shell, SWT.TIME);
		time.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));

		Button okButton = new Button(shell, SWT.NONE);
		okButton.setText(I18N.getMessageByKeyword("okButton"));
		okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// the month of DateTime counts from 0
				result = String.format("%04d-%02d-%02d %02d:%02d:%02d", calendar.getYear(),
						calendar.getMonth() + 1, calendar.getDay(), time.getHours(),
						time.getMinutes(), time.getSeconds());
				shell.dispose();
			}
		});
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setText(I18N.getMessageByKeyword("cancleButton"));
		cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		// Packing first gives the shell its final size, which centering needs to compute the
		// offsets.
		shell.pack();
		CommonUtil.center(display, shell);
		shell.open();
		// open() returns only after a button or the close box has disposed the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
}

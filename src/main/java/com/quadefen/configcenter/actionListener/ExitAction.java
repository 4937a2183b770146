package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Closes the main window after asking to save a changed script. From the Exit item the event is
 * null and the window is closed here; when the window is closing, Cancel keeps it open.
 */
public class ExitAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		doAction(sourceViewer, shell, object, null);
	}

	public void doAction(TextViewer sourceViewer, Shell shell, Object object, ShellEvent e) {
		if (hasChanged) {
			if (askToSave(sourceViewer, shell) == SWT.CANCEL) {
				if (e != null) {
					e.doit = false;
				}
				return;
			}
			// answered: closing the window below asks no more
			hasChanged = false;
		}
		if (e == null) {
			shell.close();
		}
	}
}

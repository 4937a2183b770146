package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AbstractActionListener {
	public static boolean isTemplate, hasChanged, isNew;
	public static String filename, templateName;

	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
	}

	public void doAction(TextViewer sourceViewer, Shell shell, Object object, ShellEvent e) {
	}

	public void doAction(TextViewer sourceViewer, CTabFolder tabFolder, Object object, String mode, Display display, StyledText text) {
	}
}

package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The action behind a menu or tool item. The statics tell what the editor holds: a template
 * (templateName) or a file (filename, none for a new script), whether it changed since it was
 * loaded or saved, and whether it is a new empty script.
 */
public class AbstractActionListener {
	public static boolean isTemplate, hasChanged, isNew;
	public static String filename, templateName;

	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
	}

	public void doAction(TextViewer sourceViewer, Shell shell, Object object, ShellEvent e) {
	}

	public void doAction(TextViewer sourceViewer, CTabFolder tabFolder, Object object, String mode, Display display, StyledText text) {
	}

	/**
	 * The editor now holds the file at path, and the title names it.
	 */
	protected static void holdFile(Shell shell, String path) {
		isTemplate = false;
		hasChanged = false;
		isNew = false;
		filename = path;
		templateName = null;
		shell.setText(I18N.getMessageByKeyword("shellText") + " -- " + path);
		CommonUtil.shelltext = shell.getText();
	}

	/**
	 * Asks whether to save the changed script and saves it on Yes, the way it was loaded: as its
	 * template, to its file, or through Save As. Returns SWT.CANCEL when the user cancels or the
	 * script is still unsaved after Yes.
	 */
	protected int askToSave(TextViewer sourceViewer, Shell shell) {
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setText(I18N.getMessageByKeyword("warn"));
		if (isTemplate) {
			box.setMessage(I18N.getMessageByKeyword("templateIsSave"));
		} else {
			box.setMessage(I18N.getMessageByKeyword("isSave"));
		}
		int choice = box.open();
		// closing the box (Escape) cancels too
		if (choice != SWT.YES && choice != SWT.NO) {
			return SWT.CANCEL;
		}
		if (choice == SWT.YES) {
			if (isTemplate) {
				new SaveTemplateAction().doAction(sourceViewer, shell, null);
			} else if (filename != null && !filename.equals("")) {
				new SaveFileAction().doAction(sourceViewer, shell, null);
			} else {
				new SaveFileAsAction().doAction(sourceViewer, shell, null);
			}
			if (hasChanged) {
				return SWT.CANCEL;
			}
		}
		return choice;
	}
}

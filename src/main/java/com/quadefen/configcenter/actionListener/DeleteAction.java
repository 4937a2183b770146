/*
 * Removes the selected text by inserting an empty string over the selection, then returns focus to
 * the editor and sets the Edit items again.
 */
package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Deletes the selected text of the script.
 */
public class DeleteAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		StyledText text = sourceViewer.getTextWidget();
		text.insert("");
		text.setFocus();
		InputTextAction.setEnableToMenuAndTools(text);
	}
}

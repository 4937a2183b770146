package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Copies the selected text of the script to the clipboard.
 */
public class CopyAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		StyledText text = sourceViewer.getTextWidget();
		text.copy();
		text.setFocus();
		InputTextAction.setEnableToMenuAndTools(text);
	}
}

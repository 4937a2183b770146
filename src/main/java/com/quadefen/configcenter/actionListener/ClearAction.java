package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Deletes the whole script, as one edit that Undo takes back.
 */
public class ClearAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		StyledText text = sourceViewer.getTextWidget();
		text.replaceTextRange(0, text.getCharCount(), "");
		text.setFocus();
		InputTextAction.setEnableToMenuAndTools(text);
	}
}

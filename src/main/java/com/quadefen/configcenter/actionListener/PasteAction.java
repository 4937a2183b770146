package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Pastes the clipboard's text at the caret, over the selection; the breakpoint marks follow
 * their lines (InputTextAction).
 */
public class PasteAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		StyledText text = sourceViewer.getTextWidget();
		text.paste();
		text.setFocus();
		InputTextAction.setEnableToMenuAndTools(text);
	}
}

/*
 * Selects every character of the viewer's text widget, gives the widget focus, then passes it to
 * InputTextAction to set the menu and tool states.
 */
package com.quadefen.configcenter.actionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Selects the whole script.
 */
public class SelectAllAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		StyledText text = sourceViewer.getTextWidget();
		text.selectAll();
		text.setFocus();
		InputTextAction.setEnableToMenuAndTools(text);
	}
}

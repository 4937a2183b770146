/*
 * Empties the editor once a changed script has been saved or dropped. It then resets the undo
 * history, the breakpoint marks and the editor's state, so the window shows an untitled new
 * script.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Empties the editor for a new script, after asking to save a changed one.
 */
public class NewFileAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		if (hasChanged && askToSave(sourceViewer, shell) == SWT.CANCEL) {
			return;
		}
		StyledText text = sourceViewer.getTextWidget();
		text.setText("");
		// The reset comes after setText so that InputTextAction's deferred follow-up finds nothing
		// undoable and starts a fresh history of marks.
		CreateContents.undoManager.reset();
		RulerAction.clearAll();
		isTemplate = false;
		hasChanged = false;
		isNew = true;
		filename = null;
		templateName = null;
		shell.setText(I18N.getMessageByKeyword("shellText") + " -- " + I18N.getMessageByKeyword("noTitle"));
		CommonUtil.shelltext = shell.getText();
		text.setFocus();
		InputTextAction.setEnableToMenuAndTools(text);
	}
}

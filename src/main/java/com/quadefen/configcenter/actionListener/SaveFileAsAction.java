package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.I18N;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Writes the script to a file the user picks, which from then on is the script's file.
 */
public class SaveFileAsAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(I18N.getMessageByKeyword("savefile"));
		dialog.setFilterExtensions(new String[] { "*.*" });
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null || !SaveFileAction.writeFile(shell, path, sourceViewer.getTextWidget().getText())) {
			return;
		}
		holdFile(shell, path);
		InputTextAction.setEnableToMenuAndTools(sourceViewer.getTextWidget());
	}
}

/*
 * Loads a file picked in an open dialog into the editor as UTF-8 text, after the save prompt for a
 * changed script. A cancelled dialog or a failed read leaves the editor as it was, and a read
 * error is shown in a message box. On success the undo history and marks are reset, and the title
 * names the file.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Loads a script file into the editor; the title then shows its path.
 */
public class OpenFileAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		if (hasChanged && askToSave(sourceViewer, shell) == SWT.CANCEL) {
			return;
		}
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(I18N.getMessageByKeyword("nopenfile"));
		dialog.setFilterExtensions(new String[] { "*.*" });
		String path = dialog.open();
		if (path == null) {
			return;
		}
		String script;
		try {
			// The whole file is read before the editor is touched, so a failed read changes
			// nothing.
			script = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText(I18N.getMessageByKeyword("error"));
			box.setMessage(I18N.getMessageByKeyword("openFileFail") + " " + path);
			box.open();
			return;
		}
		StyledText text = sourceViewer.getTextWidget();
		text.setText(script);
		// The reset comes after setText so that InputTextAction's deferred follow-up finds nothing
		// undoable and clears hasChanged for the loaded text.
		CreateContents.undoManager.reset();
		RulerAction.clearAll();
		holdFile(shell, path);
		KeyWordManage.setKeyWordColor();
		text.setFocus();
		InputTextAction.setEnableToMenuAndTools(text);
	}
}

/*
 * Writes the editor's text as UTF-8 to the file the editor holds, or hands off to Save As when it
 * holds none. hasChanged is cleared only when the write succeeds. A failed save therefore stays
 * unsaved, and askToSave returns cancel for it.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.I18N;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Writes the script to its file; a script without a file goes through Save As.
 */
public class SaveFileAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, Shell shell, Object object) {
		if (filename == null || filename.equals("")) {
			new SaveFileAsAction().doAction(sourceViewer, shell, object);
			return;
		}
		if (writeFile(shell, filename, sourceViewer.getTextWidget().getText())) {
			hasChanged = false;
			InputTextAction.setEnableToMenuAndTools(sourceViewer.getTextWidget());
		}
	}

	// true when the file was written, else tells the user
	static boolean writeFile(Shell shell, String path, String script) {
		try {
			// Creates the file, or truncates an existing one before writing. SaveFileAsAction also
			// calls this method.
			Files.write(Paths.get(path), script.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText(I18N.getMessageByKeyword("error"));
			box.setMessage(I18N.getMessageByKeyword("saveFileFail") + " " + path);
			box.open();
			return false;
		}
	}
}

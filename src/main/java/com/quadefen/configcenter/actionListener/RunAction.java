package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Runs the editor's script on the controllers it names; the results go to the result tab folder.
 */
public class RunAction extends AbstractActionListener {
	private DoController doController;
	private ResultBuffer resultBuffer;

	public void doAction(TextViewer sourceViewer, CTabFolder tabFolder, Object object, String mode, Display display, StyledText text) {
		// what the last run left is dropped
		resultBuffer.removeResultbuffer("1");
		CommonUtil.temp.clear();
		CommonUtil.stopblock.clear();
		CommonUtil.removeMap();
		CommonUtil.setHasStop(false);
		CommonUtil.setRunEditorScript(true);
		// TabFolderResultDisplayManager.editorrunstop gives these back
		CreateContents.inputText.setEditable(false);
		CreateContents.runToolItem.setEnabled(false);
		CreateContents.runMenuItem.setEnabled(false);
		CreateContents.debugToolItem.setEnabled(false);
		CreateContents.debugMenuItem.setEnabled(false);
		CreateContents.downloadsubmitButton.setEnabled(false);
		CreateContents.uploadsubmitButton.setEnabled(false);
		CreateContents.clickOkButton.setEnabled(false);
		doController.doProcess(sourceViewer, tabFolder, null, null, "editor", mode, display, text, resultBuffer, new String[] {});
	}

	public void setDoController(DoController doController) {
		this.doController = doController;
	}

	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}
}

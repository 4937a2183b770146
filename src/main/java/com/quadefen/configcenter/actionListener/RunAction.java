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
 * The start hands it the DoController and ResultBuffer that AddShellListener has.
 */
public class RunAction extends AbstractActionListener {
	private static DoController doController;
	private static ResultBuffer resultBuffer;

	public void doAction(TextViewer sourceViewer, CTabFolder tabFolder, Object object, String mode, Display display, StyledText text) {
		// what the last run left is dropped
		resultBuffer.removeResultbuffer("1");
		CommonUtil.blockResults.clear();
		CommonUtil.stopblock.clear();
		CommonUtil.removeMap();
		CommonUtil.setHasStop(false);
		CommonUtil.setRunEditorScript(true);
		// the detail tabs go with the last run's table
		CreateContents.closedetailButton.setEnabled(false);
		CreateContents.saveButton.setEnabled(false);
		CommonUtil.setButtonStatus("rclose", false);
		CommonUtil.setButtonStatus("rsave", false);
		// DoController gives these back when the script is refused, editorrunstop when the run ends
		CreateContents.inputText.setEditable(false);
		CreateContents.downloadsubmitButton.setEnabled(false);
		CreateContents.uploadsubmitButton.setEnabled(false);
		CreateContents.clickOkButton.setEnabled(false);
		doController.doProcess(sourceViewer, tabFolder, null, null, "editor", mode, display, text, resultBuffer, new String[] {});
		CommonUtil.getCurrentMenuToolsEnabledStatus();
	}

	public static void setDoController(DoController doController) {
		RunAction.doController = doController;
	}

	public static void setResultBuffer(ResultBuffer resultBuffer) {
		RunAction.resultBuffer = resultBuffer;
	}
}

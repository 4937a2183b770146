package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.raidConnecter.agentmanager.sender.CLICommandSender;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.Sender;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.I18N;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Resumes the debug run that stands at a line: it runs on to the next breakpoint or to the end.
 */
public class ContinueAction extends AbstractActionListener {
	// Step by holds again after one command
	protected boolean step = false;

	public void doAction(TextViewer sourceViewer, CTabFolder tabFolder, Object object, String mode, Display display, StyledText text) {
		CLICommandSender sender = Sender.getHolding();
		if (sender == null) {
			return;
		}
		// open again when the run stands at its next line (TabFolderResultDisplayManager)
		CreateContents.continueMenuItem.setEnabled(false);
		CreateContents.continueToolItem.setEnabled(false);
		CreateContents.stepByMenuItem.setEnabled(false);
		CreateContents.stepByToolItem.setEnabled(false);
		CreateContents.inputText.setLineBackground(0, CreateContents.inputText.getLineCount(), null);
		CreateContents.statusText.setText(I18N.getMessageByKeyword("debugstart"));
		sender.resume(step);
	}
}

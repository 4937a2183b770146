package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Debugs the editor's script: starts like Run, through the same DoController, with mode "debug",
 * for which DoController builds a DebugScript from the script and its breakpoints.
 */
public class DebugAction extends RunAction {
	public void doAction(TextViewer sourceViewer, CTabFolder tabFolder, Object object, String mode, Display display, StyledText text) {
		CommonUtil.setGetDebugResultStatus(false);
		// the next Run sets up its result table after a debug run (DoController.showresults)
		CommonUtil.forwardstate = "debug";
		super.doAction(sourceViewer, tabFolder, object, mode, display, text);
	}
}

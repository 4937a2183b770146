package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.AddDUCButtonListener;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.Iterator;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Stops the whole run: every block that has not ended is stopped; or ends the debug run, or the
 * disk updates.
 */
public class StopAction extends AbstractActionListener {
	public void doAction(TextViewer sourceViewer, CTabFolder tabFolder, Object object, String mode, Display display, StyledText text) {
		if (mode.equals("parallel") && DoController.getMainTab().equals("editor")) {
			stopRows(DoController.reslutTable);
			TabFolderResultDisplayManager.editorrunstop();
			CreateContents.statusText.setText(I18N.getMessageByKeyword("runstop"));
		} else if (mode.equals("debug") && DoController.getMainTab().equals("editor")
				&& !CommonUtil.getDebugResultStatus) {
			// the debug run's one block, queued or standing at a line
			Iterator<String> keys = CommonUtil.getMap().keySet().iterator();
			while (keys.hasNext()) {
				AddDUCButtonListener.stopBlock(keys.next(), DoController.getTaskBuffer());
			}
			TabFolderResultDisplayManager.inputisnull();
			CreateContents.statusText.setText(I18N.getMessageByKeyword("runstop"));
		} else if (DoController.getMainTab().equals("passthrough") && CommonUtil.isdocess) {
			// a disk update: its one block is stopped; SetStatusForSelectAndClick ends the queue
			CommandBlock block = DoController.runScript.getBlockList().get(0);
			String key = block.getDeviceIdentifier() + ";" + block.getSerialNumber();
			synchronized (CommonUtil.stopblock) {
				DoController.getTaskBuffer().removeTask(key);
				CommonUtil.stopblock.add(key);
			}
			CommonUtil.setHasStop(true);
			DoController.getAgentbuffer().stopAgent(null);
		}
	}

	/**
	 * Takes the waiting blocks out of the queue, marks every block that has not ended as stopped,
	 * and replaces every CLI.
	 */
	private void stopRows(Table reslutTable) {
		synchronized (CommonUtil.stopblock) {
			for (int i = 0; i < reslutTable.getItemCount(); i++) {
				TableItem item = reslutTable.getItem(i);
				String key = item.getText(1).trim() + ";" + item.getText(2).trim();
				BlockResult blockResult = CommonUtil.blockResults.get(key);
				if (!CommonUtil.stopblock.contains(key)
						&& (blockResult == null || blockResult.getState() == BlockResult.RUNNING)) {
					DoController.getTaskBuffer().removeTask(key);
					CommonUtil.stopblock.add(key);
					item.setText(3, I18N.getMessageByKeyword("runstop"));
				}
			}
			DoController.completenum = CommonUtil.runsum;
		}
		CommonUtil.setHasStop(true);
		DoController.getAgentbuffer().stopAgent(null);
	}
}

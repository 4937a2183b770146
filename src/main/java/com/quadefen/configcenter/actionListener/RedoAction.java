/*
 * Redoes the last undone edit, moves that edit's saved marks from the redo list back onto the
 * history, and draws them.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.KeyWordManage;

import java.util.List;
import java.util.Map;

/**
 * Redoes the edit undone last and puts back the breakpoint marks it had.
 */
public class RedoAction {
	public void run() {
		// While this flag is set, InputTextAction ignores the modify event, so the redo is not
		// recorded as a new edit.
		InputTextAction.isUndoRedo = true;
		CreateContents.undoManager.redo();
		InputTextAction.isUndoRedo = false;
		List<Map<Integer, Integer>> redo = RulerAction.getRedubreakList();
		if (redo.size() > 0) {
			Map<Integer, Integer> marks = redo.remove(redo.size() - 1);
			RulerAction.addBreakHistorList(marks);
			UndoAction.setMarks(marks);
		}
		AbstractActionListener.hasChanged = true;
		KeyWordManage.setKeyWordColor();
		InputTextAction.setEnableToMenuAndTools(CreateContents.inputText);
	}
}

package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.KeyWordManage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Undoes the last edit of the script and puts back the breakpoint marks it had before.
 */
public class UndoAction {
	public void run() {
		InputTextAction.isUndoRedo = true;
		CreateContents.undoManager.undo();
		InputTextAction.isUndoRedo = false;
		// the newest history entry holds the marks after the edit undone
		List<Map<Integer, Integer>> history = RulerAction.getBreakHistorList();
		if (history.size() > 1) {
			RulerAction.getRedubreakList().add(history.remove(history.size() - 1));
			setMarks(history.get(history.size() - 1));
		}
		AbstractActionListener.hasChanged = true;
		KeyWordManage.setKeyWordColor();
		InputTextAction.setEnableToMenuAndTools(CreateContents.inputText);
	}

	// the marks become those of the history entry
	static void setMarks(Map<Integer, Integer> marks) {
		RulerAction.clearAll();
		Iterator<Integer> lines = marks.values().iterator();
		while (lines.hasNext()) {
			RulerAction.putLineImage(lines.next());
		}
		InputTextAction.drawMarks(CreateContents.inputText);
	}
}

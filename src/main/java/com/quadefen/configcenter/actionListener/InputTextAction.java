package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.BreakPoint;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.KeyWordManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;

/**
 * Follows the edits of the script editor: before each change it records the selection and the last
 * line in RulerAction (what AddShellListener's copy button reads), after it moves the breakpoint
 * marks with their lines, keeps the marks' history in step with the undo manager, colours the
 * keywords and sets the Edit items. Added to the editor as its verify and modify listener.
 */
public class InputTextAction implements VerifyListener, ModifyListener {
	// true while UndoAction or RedoAction changes the text: their marks come from the history
	static boolean isUndoRedo;
	// the change being verified and the changes made since the marks were last moved: first
	// line, last line replaced, lines inserted, 1 when what is left of the joined line comes
	// from the last line (the change starts a line and is an insert or keeps the last line's end)
	private static int[] verified;
	private static List<int[]> changes = new ArrayList<int[]>();
	// the undo step the newest history entry belongs to
	private static IUndoableOperation historyStep;

	public void verifyText(VerifyEvent e) {
		StyledText text = (StyledText) e.widget;
		Point selection = text.getSelection();
		int caret = text.getCaretOffset();
		int anchor = caret == selection.x ? selection.y : selection.x;
		RulerAction.setStart(text.getLineAtOffset(anchor));
		RulerAction.setStartOffset(anchor);
		RulerAction.setEnd(text.getLineAtOffset(caret));
		RulerAction.setEndOffset(caret);
		RulerAction.setInputLine(text.getLineAtOffset(text.getCharCount()));
		int first = text.getLineAtOffset(e.start);
		int inserted = e.text.replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n", -1).length - 1;
		int last = text.getLineAtOffset(e.end);
		boolean lastKept = e.start == e.end || e.end < text.getOffsetAtLine(last) + text.getLine(last).length();
		int fromLast = e.start == text.getOffsetAtLine(first) && lastKept ? 1 : 0;
		verified = new int[] { first, last, inserted, fromLast };
	}

	public void modifyText(ModifyEvent e) {
		// a change of the document itself (undo, redo) comes without a verify event
		if (isUndoRedo || verified == null) {
			return;
		}
		AbstractActionListener.hasChanged = true;
		changes.add(verified);
		verified = null;
		if (changes.size() == 1) {
			final StyledText text = (StyledText) e.widget;
			// after the code that made the change has run: the copy button moves the marks itself
			text.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!text.isDisposed()) {
						followChanges(text);
					}
				}
			});
		}
	}

	private static void followChanges(StyledText text) {
		if (CommonUtil.isCopyButton) {
			CommonUtil.isCopyButton = false;
			changes.clear();
			return;
		}
		for (int i = 0; i < changes.size(); i++) {
			int[] change = changes.get(i);
			int delta = change[2] - (change[1] - change[0]);
			Vector<Integer> lines = CommonUtil.quick_sort(new Vector<Integer>(RulerAction.getLineImage().values()));
			RulerAction.getLineImage().clear();
			for (int k = 0; k < lines.size(); k++) {
				int line = lines.get(k).intValue();
				// lines above stay, lines below move, lines inside the replaced text go; the
				// joined line keeps the mark of the line its text comes from
				if (line < change[0] || line == change[0] && change[3] == 0) {
					RulerAction.putLineImage(line);
				} else if (line > change[1] || line == change[1] && change[3] == 1) {
					RulerAction.putLineImage(line + delta);
				}
				BreakPoint.removeLineImage(line);
			}
		}
		changes.clear();
		drawMarks(text);
		// the new marks belong to the undo step of this edit
		Map<Integer, Integer> marks = new HashMap<Integer, Integer>(RulerAction.getLineImage());
		List<Map<Integer, Integer>> history = RulerAction.getBreakHistorList();
		IUndoableOperation step = OperationHistoryFactory.getOperationHistory().getUndoOperation(
				CreateContents.undoManager.getUndoContext());
		if (!CreateContents.undoManager.undoable()) {
			// the text was set and the undo history reset: nothing changed for the user
			AbstractActionListener.hasChanged = false;
			RulerAction.clearBreakHistorList();
			RulerAction.addBreakHistorList(marks);
		} else if (step == historyStep && history.size() > 0) {
			history.set(history.size() - 1, marks);
		} else {
			if (history.size() > 10) {
				RulerAction.removeBreakHistorList();
			}
			RulerAction.addBreakHistorList(marks);
		}
		historyStep = step;
		RulerAction.clearRedubreak();
		KeyWordManage.setKeyWordColor();
		setEnableToMenuAndTools(text);
	}

	// draws the marks of RulerAction, less those no longer on a command line
	static void drawMarks(StyledText text) {
		Vector<Integer> lines = new Vector<Integer>(RulerAction.getLineImage().values());
		for (int i = 0; i < lines.size(); i++) {
			BreakPoint.putLineImage(lines.get(i));
		}
		BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, text, null, null);
		RulerAction.removeErrorBreakPoint(text);
	}

	/**
	 * Sets the menu and tool items of the editor by the editor's state (CommonUtil: cut, copy
	 * and delete with a selection, select all and clear with text, undo and redo when the undo
	 * manager can), and paste only with text on the clipboard.
	 */
	public static void setEnableToMenuAndTools(StyledText text) {
		if (text.getCharCount() > 0) {
			AbstractActionListener.isNew = false;
		}
		CommonUtil.changeMenuAndToolEnabled(CreateContents.tabFolder);
		Clipboard clipboard = new Clipboard(text.getDisplay());
		boolean clip = clipboard.getContents(TextTransfer.getInstance()) != null;
		clipboard.dispose();
		CreateContents.pastevMenuItem.setEnabled(CreateContents.pastevMenuItem.getEnabled() && clip);
		CreateContents.pasteToolItem.setEnabled(CreateContents.pasteToolItem.getEnabled() && clip);
	}
}

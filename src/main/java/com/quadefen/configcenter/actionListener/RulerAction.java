package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.BreakPoint;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.custom.StyledText;

/**
 * The breakpoint marks of the editor (line -> line, lines from 0), the selection and last line
 * recorded before an edit, and the history of the marks that undo and redo restore.
 */
public class RulerAction {
	private static Map<Integer, Integer> lineImage = new HashMap<Integer, Integer>();
	// anchor line and caret line of the selection, their offsets, and the last line index
	private static int start, end, startOffset, endOffset, inputLine;
	// the marks after each edit, newest last; the marks of the edits undone, newest last
	private static List<Map<Integer, Integer>> breakHistorList = new ArrayList<Map<Integer, Integer>>();
	private static List<Map<Integer, Integer>> redubreakList = new ArrayList<Map<Integer, Integer>>();

	public static Map<Integer, Integer> getLineImage() {
		return lineImage;
	}

	public static void putLineImage(Integer line) {
		lineImage.put(line, line);
	}

	public static void removeLineImage(Integer line) {
		lineImage.remove(line);
	}

	// removes every mark and its marker in the ruler
	public static void clearAll() {
		Vector<Integer> lines = new Vector<Integer>(lineImage.values());
		lineImage.clear();
		for (int i = 0; i < lines.size(); i++) {
			BreakPoint.removeLineImage(lines.get(i));
			BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, CreateContents.inputText, lines.get(i), null);
		}
		CommonUtil.setLineImage(lineImage);
	}

	public static int getStart() {
		return start;
	}

	public static void setStart(int start) {
		RulerAction.start = start;
	}

	public static int getEnd() {
		return end;
	}

	public static void setEnd(int end) {
		RulerAction.end = end;
	}

	public static int getStartOffset() {
		return startOffset;
	}

	public static void setStartOffset(int offset) {
		startOffset = offset;
	}

	public static void setEndOffset(int offset) {
		endOffset = offset;
	}

	public static int getInputLine() {
		return inputLine;
	}

	public static void setInputLine(int line) {
		inputLine = line;
	}

	// a mark stays only on a command line: not past the end, not blank, not a // comment
	public static void removeErrorBreakPoint(StyledText text) {
		Vector<Integer> lines = new Vector<Integer>(lineImage.values());
		for (int i = 0; i < lines.size(); i++) {
			Integer line = lines.get(i);
			if (line.intValue() >= text.getLineCount() || text.getLine(line.intValue()).trim().equals("")
					|| text.getLine(line.intValue()).trim().startsWith("//")) {
				lineImage.remove(line);
				BreakPoint.removeLineImage(line);
				BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, text, line, null);
			}
		}
		CommonUtil.setLineImage(lineImage);
	}

	public static List<Map<Integer, Integer>> getBreakHistorList() {
		return breakHistorList;
	}

	public static void addBreakHistorList(Map map) {
		breakHistorList.add(map);
	}

	// drops the oldest entry
	public static void removeBreakHistorList() {
		if (breakHistorList.size() > 0) {
			breakHistorList.remove(0);
		}
	}

	public static void clearBreakHistorList() {
		breakHistorList.clear();
	}

	public static List<Map<Integer, Integer>> getRedubreakList() {
		return redubreakList;
	}

	public static void clearRedubreak() {
		redubreakList.clear();
	}
}

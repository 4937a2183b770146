package com.quadefen.configcenter.actionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;

public class RulerAction {
	public static Map<Integer, Integer> getLineImage() {
		return new HashMap<Integer, Integer>();
	}

	public static void putLineImage(Integer line) {
	}

	public static void removeLineImage(Integer line) {
	}

	public static void clearAll() {
	}

	public static int getStart() {
		return 0;
	}

	public static void setStart(int start) {
	}

	public static int getEnd() {
		return 0;
	}

	public static void setEnd(int end) {
	}

	public static int getStartOffset() {
		return 0;
	}

	public static void setStartOffset(int offset) {
	}

	public static void setEndOffset(int offset) {
	}

	public static int getInputLine() {
		return 0;
	}

	public static void setInputLine(int line) {
	}

	public static void removeErrorBreakPoint(StyledText text) {
	}

	public static List<Map<Integer, Integer>> getBreakHistorList() {
		return new ArrayList<Map<Integer, Integer>>();
	}

	public static void addBreakHistorList(Map map) {
	}

	public static void removeBreakHistorList() {
	}

	public static void clearBreakHistorList() {
	}

	public static void clearRedubreak() {
	}
}

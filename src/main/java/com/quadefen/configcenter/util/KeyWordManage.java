package com.quadefen.configcenter.util;

import com.quadefen.configcenter.ui.CreateContents;
import com.swtdesigner.SWTResourceManager;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * Colours the keywords of the script in the editor: #device, #end, connect, disconnect and -p in
 * blue, the command of CommonUtil.options that starts a line in purple. Text after // is left
 * plain.
 */
public class KeyWordManage {
	private static final String[] KEYWORDS = { "#device", "#end", "connect", "disconnect" };

	public static void setKeyWordColor() {
		StyledText text = CreateContents.inputText;
		Vector<StyleRange> ranges = new Vector<StyleRange>();
		for (int i = 0; i < text.getLineCount(); i++) {
			String line = text.getLine(i);
			int lineOffset = text.getOffsetAtLine(i);
			if (line.indexOf("//") >= 0) {
				line = line.substring(0, line.indexOf("//"));
			}
			String command = line.trim();
			int pos = line.indexOf(command);
			int length = 0;
			int color = 0;
			// the first word: a keyword, or the longest command that starts the line
			for (int k = 0; k < KEYWORDS.length; k++) {
				if (isWordAt(command, KEYWORDS[k])) {
					length = KEYWORDS[k].length();
					color = 1;
				}
			}
			if (length == 0) {
				for (int k = 0; k < CommonUtil.options.length; k++) {
					if (isWordAt(command, CommonUtil.options[k]) && CommonUtil.options[k].length() > length) {
						length = CommonUtil.options[k].length();
						color = 2;
					}
				}
			}
			if (length > 0) {
				ranges.add(newRange(lineOffset + pos, length, color));
				pos += length;
			}
			// every -p after it
			String[] words = line.substring(pos).split(" ");
			for (int k = 0; k < words.length; k++) {
				if (words[k].equals("-p")) {
					ranges.add(newRange(lineOffset + pos, 2, 1));
				}
				pos += words[k].length() + 1;
			}
		}
		StyleRange[] styles = new StyleRange[ranges.size()];
		text.setStyleRanges(ranges.toArray(styles));
	}

	// word opens text, followed by nothing or a blank
	private static boolean isWordAt(String text, String word) {
		return !word.equals("") && (text.equals(word) || text.startsWith(word + " ") || text.startsWith(word + "\t"));
	}

	private static StyleRange newRange(int start, int length, int color) {
		StyleRange range = new StyleRange();
		range.start = start;
		range.length = length;
		range.fontStyle = SWT.BOLD;
		if (color == 1) {
			range.foreground = SWTResourceManager.getColor(0, 0, 255);
		} else {
			range.foreground = SWTResourceManager.getColor(128, 0, 128);
		}
		return range;
	}
}

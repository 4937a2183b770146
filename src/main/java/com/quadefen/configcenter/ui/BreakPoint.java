package com.quadefen.configcenter.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;

/**
 * The breakpoint markers, red dots drawn in the ruler's annotation column beside the marked lines.
 */
public class BreakPoint {
	// the marked lines (line -> line)
	private static Map<Integer, Integer> lineImage = new HashMap<Integer, Integer>();
	// the column that draws them
	private static Control column;

	/**
	 * Moves the marker of oldLine to newLine (newLine null: removes it, oldLine null: adds one)
	 * and draws the markers again.
	 */
	public static void newbreakPoint(CompositeRuler ruler, AnnotationRulerColumn column, final StyledText text, Integer oldLine, Integer newLine) {
		if (oldLine != null) {
			removeLineImage(oldLine);
		}
		if (newLine != null) {
			putLineImage(newLine);
		}
		if (BreakPoint.column != column.getControl()) {
			BreakPoint.column = column.getControl();
			BreakPoint.column.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_RED));
					e.gc.setAntialias(SWT.ON);
					int width = BreakPoint.column.getSize().x;
					Iterator<Integer> lines = lineImage.keySet().iterator();
					while (lines.hasNext()) {
						int line = lines.next().intValue();
						if (line < text.getLineCount()) {
							int height = text.getLineHeight(text.getOffsetAtLine(line));
							int size = Math.min(width, height) - 4;
							e.gc.fillOval((width - size) / 2, text.getLinePixel(line) + (height - size) / 2, size, size);
						}
					}
				}
			});
		}
		ruler.getControl().redraw();
		column.redraw();
	}

	public static void putLineImage(Integer line) {
		lineImage.put(line, line);
	}

	public static void removeLineImage(Integer line) {
		lineImage.remove(line);
	}
}

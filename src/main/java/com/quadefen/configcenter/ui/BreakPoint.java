package com.quadefen.configcenter.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * The breakpoint markers drawn in the ruler's annotation column, one per marked line.
 */
public class BreakPoint {
	// marked line -> its marker in the annotation model
	private static Map<Integer, Annotation> lineImage = new HashMap<Integer, Annotation>();

	/**
	 * Moves the marker of oldLine to newLine (newLine null: removes it, oldLine null: adds one),
	 * then draws every marked line again at its line's offset: an edit may have moved the old
	 * positions.
	 */
	public static void newbreakPoint(CompositeRuler ruler, AnnotationRulerColumn column, StyledText text, Integer oldLine, Integer newLine) {
		if (oldLine != null) {
			removeLineImage(oldLine);
		}
		if (newLine != null) {
			putLineImage(newLine);
		}
		IAnnotationModel model = column.getModel();
		Vector<Annotation> shown = new Vector<Annotation>();
		Iterator<Annotation> annotations = model.getAnnotationIterator();
		while (annotations.hasNext()) {
			Annotation annotation = annotations.next();
			if (annotation instanceof Marker) {
				shown.add(annotation);
			}
		}
		for (int i = 0; i < shown.size(); i++) {
			model.removeAnnotation(shown.get(i));
		}
		Iterator<Integer> lines = lineImage.keySet().iterator();
		while (lines.hasNext()) {
			Integer line = lines.next();
			if (line.intValue() < text.getLineCount()) {
				model.addAnnotation(lineImage.get(line), new Position(text.getOffsetAtLine(line.intValue()), 0));
			}
		}
		ruler.getControl().redraw();
	}

	public static void putLineImage(Integer line) {
		if (!lineImage.containsKey(line)) {
			lineImage.put(line, new Marker());
		}
	}

	public static void removeLineImage(Integer line) {
		lineImage.remove(line);
	}

	// a red dot
	private static class Marker extends Annotation implements IAnnotationPresentation {
		Marker() {
			super("com.quadefen.configcenter.breakpoint", false, null);
		}

		public int getLayer() {
			return IAnnotationPresentation.DEFAULT_LAYER;
		}

		public void paint(GC gc, Canvas canvas, Rectangle bounds) {
			int size = Math.min(bounds.width, bounds.height) - 4;
			gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_RED));
			gc.setAntialias(SWT.ON);
			gc.fillOval(bounds.x + (bounds.width - size) / 2, bounds.y + (bounds.height - size) / 2, size, size);
		}
	}
}

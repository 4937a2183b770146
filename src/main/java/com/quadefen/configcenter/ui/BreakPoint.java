package com.quadefen.configcenter.ui;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;

public class BreakPoint {
	public static void newbreakPoint(CompositeRuler ruler, AnnotationRulerColumn column, StyledText text, Integer oldLine, Integer newLine) {
	}

	public static void putLineImage(Integer line) {
	}

	public static void removeLineImage(Integer line) {
	}
}

package com.swtdesigner;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class SWTResourceManager {
	public static Color getColor(int r, int g, int b) {
		return null;
	}

	public static Font getFont(String name, int size, int style) {
		return null;
	}

	public static Image getImage(Class<?> clazz, String path) {
		return null;
	}
}

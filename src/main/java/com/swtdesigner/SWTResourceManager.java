/*
 * Caches SWT colours, fonts and classpath images in three static maps. Each is created on the
 * current Display at its first request, and the same object is handed back afterwards. Nothing
 * here disposes them, so entries live as long as the process. Callers must be on the UI thread,
 * because Display.getCurrent() is null on other threads.
 */
package com.swtdesigner;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colours, fonts and classpath images, each made once and kept for the life of the program.
 */
public class SWTResourceManager {
	/**
	 * RGB compares equal by its three components, so two requests for 0,0,255 share one Color.
	 */
	private static Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static Map<String, Font> fonts = new HashMap<String, Font>();
	private static Map<String, Image> images = new HashMap<String, Image>();

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public static Font getFont(String name, int size, int style) {
		// The key joins name, size and style with |, so each distinct combination gets its own
		// Font.
		String key = name + "|" + size + "|" + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * The image at path on the classpath of clazz, or null when there is none.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		// The class name is part of the key because the same relative path resolves against
		// different packages.
		String key = clazz.getName() + "|" + path;
		Image image = images.get(key);
		if (image == null) {
			try {
				InputStream stream = clazz.getResourceAsStream(path);
				if (stream == null) {
					return null;
				}
				image = new Image(Display.getCurrent(), stream);
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			images.put(key, image);
		}
		return image;
	}
}

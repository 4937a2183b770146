package com.quadefen.configcenter.actionListener;

import org.eclipse.swt.custom.StyledText;

public class InputTextAction {
	public static void setEnableToMenuAndTools(StyledText text) {
	}
}

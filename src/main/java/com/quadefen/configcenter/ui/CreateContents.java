package com.quadefen.configcenter.ui;

import org.dom4j.DocumentException;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

public class CreateContents {
	public static Display display;
	public static Shell shell, shell2;
	public static CTabFolder tabFolder, deviceRs_tabFolder;
	public static SourceViewer sourceViewer;
	public static StyledText inputText;
	public static CompositeRuler ruler;
	public static LineNumberRulerColumn lineNumberRulerColumn;
	public static TextViewerUndoManager undoManager;
	public static Table deviceTable, diskTable, macroTable;
	public static Text statusText, diskStatus, deviceStatus;
	public static Button applyButton, deleteButton, clickOkButton, downloadsubmitButton, uploadsubmitButton, startButton, selectfirmwarebutton, selectPathButton, stopButton, detailButton, closedetailButton, saveButton, deviceStopButton, deviceDetailButton, deviceCloseButton, deviceSaveButton;
	public static MenuItem newnMenuItem, openoMenuItem, savesMenuItem, saveAsMenuItem, saveToTemplateItem, printpMenuItem, undoyMenuItem, redoMenuItem, cutxMenuItem, copycMenuItem, pastevMenuItem, deleteMenuItem, selectAllaMenuItem, clearMenuItem, runMenuItem, runrMenuItem, debugMenuItem, continueMenuItem, stepByMenuItem, stopMenuItem;
	public static ToolItem newfileToolItem, openfileToolItem, saveToolItem, saveasToolItem, printToolItem, undoToolItem, redoToolItem, cutToolItem, copyToolItem, pasteToolItem, deleteToolItem, selectallToolItem, clearToolItem, runToolItem, debugToolItem, continueToolItem, stepByToolItem, stopToolItem;

	public static Menu createMenu(Shell shell) throws DocumentException {
		return null;
	}
}

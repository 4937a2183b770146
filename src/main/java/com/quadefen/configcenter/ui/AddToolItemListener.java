/*
 * Wires toolbar items to editor actions: each add method attaches an SWT selection listener to a
 * ToolItem, and on click that listener passes the viewer, a shell or tab folder, and sometimes a
 * display and text widget to an AbstractActionListener held in a field. The fields are filled
 * through the setters. The listener reads the field only when the item is clicked, so a setter may
 * run before or after the matching add call, as long as it runs before the first click. Run, debug
 * and stop share CommonUtil.mode, and pause, stop and serial also switch static menu and tool
 * items on CreateContents.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.RedoAction;
import com.quadefen.configcenter.actionListener.UndoAction;
import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

public class AddToolItemListener {

	/**
	 * File actions; each stays null until its setter is called.
	 */
	private AbstractActionListener newFileAction;
	private AbstractActionListener openFileAction;
	private AbstractActionListener saveFileAction;
	private AbstractActionListener saveFileAsAction;

	/**
	 * Editing, run and debug actions, read by the listeners at click time rather than captured
	 * when the listener is added.
	 */
	private AbstractActionListener copyAction;
	private AbstractActionListener pasteAction;
	private AbstractActionListener cutAction;
	private AbstractActionListener deleteAction;
	private AbstractActionListener printAction;
	private AbstractActionListener runAction;
	private AbstractActionListener clearAction;
	private AbstractActionListener selectAllAction;
	private AbstractActionListener helpAction;
	private AbstractActionListener exitAction;
	private AbstractActionListener continueAction;
	private AbstractActionListener pauseAction;
	private AbstractActionListener stepByAction;
	private AbstractActionListener stopAction;
	private AbstractActionListener debugAction;
	private AbstractActionListener serialAction;
	/**
	 * Used instead of saveFileAction by the save listener whenever
	 * AbstractActionListener.isTemplate is true at click time.
	 */
	private AbstractActionListener saveTemplateAction;

	public void setPauseAction(AbstractActionListener pauseAction) {
		this.pauseAction = pauseAction;
	}

	public void setStepByAction(AbstractActionListener stepByAction) {
		this.stepByAction = stepByAction;
	}

	public void setStopAction(AbstractActionListener stopAction) {
		this.stopAction = stopAction;
	}

	/**
	 * Passes the viewer, the Composite's own Shell from shell.getShell() and a null third
	 * argument; open, save as, copy, paste, cut, delete, print, clear, select all, help, pause and
	 * serial use the same three-argument call.
	 */
	public void addNewFileListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					newFileAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}

	public void addOpenFileListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					openFileAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}

	public void addSaveFileListener(final Composite shell,final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The flag is read on every click, so switching template mode elsewhere changes
				// which save runs without adding the listener again.
				if(AbstractActionListener.isTemplate){
					saveTemplateAction.doAction(sourceViewer, shell.getShell(), null);
				}else{
					saveFileAction.doAction(sourceViewer, shell.getShell(), null);
				}
			}
		});

	}
	public void addSaveAsListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					saveFileAsAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}
	public void addCopyListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					copyAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}
	public void addPasteListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					pasteAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}
	public void addCutListener(final Composite shell,final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					cutAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}

	public void addDeleteListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					deleteAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}

	public void addPrintListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
					printAction.doAction(sourceViewer, shell.getShell(), null);
				}
		});

	}
	/**
	 * tabFoler takes the place where the other listeners pass a Shell, and the display and styled
	 * text go to the action as well.
	 */
	public void addRunListener(final CTabFolder tabFoler,final TextViewer sourceViewer, final ToolItem toolItem,final Display display,
					final StyledText helpShowText) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Mode is stored before the action runs so that a later stop click, which reads
				// CommonUtil.mode, gets the same value; for example, run then stop passes
				// "parallel" to stopAction.
				CommonUtil.mode="parallel";
				runAction.doAction(sourceViewer, tabFoler, null, "parallel", display, helpShowText);
			}
		});

	}

	/**
	 * Undo and redo receive their action as a parameter and call run(), so they need no setter and
	 * do not go through AbstractActionListener.
	 */
	public void addUndoListener(final ToolItem toolItem, final UndoAction undoAction) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				undoAction.run();
			}
		});

	}
	
	public void addRedoListener(final ToolItem toolItem, final RedoAction redoAction) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				redoAction.run();
			}
		});

	}

	public void addClearListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				clearAction.doAction(sourceViewer, shell.getShell(), null);
			}
		});

	}

	public void addSelectAllListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				selectAllAction.doAction(sourceViewer, shell.getShell(), null);
			}
		});
	}

	public void addHelpListener(final Composite shell, final TextViewer sourceViewer, final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				helpAction.doAction(sourceViewer, shell.getShell(), null);
			}
		});
	}

	public void addExitListener(final Composite shell,final TextViewer sourceViewer,final ToolItem toolItem) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Exit uses the four-argument doAction form, with null as the fourth argument.
				exitAction.doAction(sourceViewer, shell.getShell(), null,null);
			}
		});
	}
	public void addContinueListener(final Composite shell, final TextViewer sourceViewer,final ToolItem toolItem,final Display display, final StyledText text){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				// No shell is passed; continue and step-by give the action only the viewer, the
				// display and the text widget, with nulls in the other three places.
				continueAction.doAction(sourceViewer, null, null,null,display,text);
			}
		});
	}
	public void addPauseListener(final Composite shell, final TextViewer sourceViewer,final ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				// After the pause action runs, the paste tool item and paste menu item held as
				// statics on CreateContents are disabled; nothing in this class enables them
				// again.
				pauseAction.doAction(sourceViewer, shell.getShell(), null);
				CreateContents.pasteToolItem.setEnabled(false);
				CreateContents.pastevMenuItem.setEnabled(false);
			}
		});
	}
	
	public void addStopListener(final Composite shell, final TextViewer sourceViewer,final ToolItem toolItem,final Display display,
			final StyledText text,final CTabFolder tabFoler){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				// The mode passed is whichever of "parallel" or "debug" the last run or debug
				// click stored, so stop receives the mode that started the session.
				stopAction.doAction(sourceViewer, tabFoler, null,CommonUtil.mode,display,text);
				// The stop controls are disabled only if CommonUtil.isdocess is false once the
				// stop action returns; otherwise they stay enabled.
				if(!CommonUtil.isdocess){
					CreateContents.stopMenuItem.setEnabled(false);
					CreateContents.stopToolItem.setEnabled(false);
				}
			}
		});
	}

	public void addStepByListener(final Composite shell, final TextViewer sourceViewer,final ToolItem toolItem,final Display display, final StyledText text){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				stepByAction.doAction(sourceViewer, null, null,null,display,text);
			}
		});
	}

	
	public void addDebugListener(final CTabFolder tabFoler, final TextViewer sourceViewer , final ToolItem debugToolItem,
			final Display display, final StyledText text ){
		debugToolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				// Same order as run but with "debug", so a following stop passes "debug" to
				// stopAction.
				CommonUtil.mode="debug";
				debugAction.doAction(sourceViewer, tabFoler, null, "debug", display, text);
			}
		});
	}

	/**
	 * Any tool item can be passed as toolItem; it receives the serial action.
	 */
	public void addSerialListener(final Composite shell , final TextViewer sourceViewer , final ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				serialAction.doAction(sourceViewer, shell.getShell(), null);
				// Only the stop menu item is enabled here; the stop tool item keeps its current
				// state.
				CreateContents.stopMenuItem.setEnabled(true);
			}
		});
	}

	/**
	 * Setters only store the reference, so they can be called in any order relative to the add
	 * methods.
	 */
	public void setExitAction(AbstractActionListener exitAction) {
		this.exitAction = exitAction;
	}

	public void setNewFileAction(AbstractActionListener newFileAction) {
		this.newFileAction = newFileAction;
	}

	public void setOpenFileAction(AbstractActionListener openFileAction) {
		this.openFileAction = openFileAction;
	}

	public void setSaveFileAction(AbstractActionListener saveFileAction) {
		this.saveFileAction = saveFileAction;
	}
	public void setSaveFileAsAction(AbstractActionListener saveFileAsAction) {
		this.saveFileAsAction=saveFileAsAction;
	}

	public void setCopyAction(AbstractActionListener copyAction) {
		this.copyAction=copyAction;
	}
	public void setPasteAction(AbstractActionListener pasteAction) {
		this.pasteAction=pasteAction;
	}
	public void setCutAction(AbstractActionListener cutAction) {
		this.cutAction=cutAction;
	}
	public void setDeleteAction(AbstractActionListener deleteAction) {
		this.deleteAction=deleteAction;
	}
	public void setPrintAction(AbstractActionListener printAction) {
		this.printAction=printAction;
	}
	public void setRunAction(AbstractActionListener runAction){
		this.runAction=runAction;
	}
	public void setClearAction(AbstractActionListener clearAction) {
		this.clearAction=clearAction;
	}
	public void setSelectAllAction(AbstractActionListener selectAllAction) {
		this.selectAllAction=selectAllAction;
	}
	public void setHelpAction(AbstractActionListener helpAction) {
		this.helpAction=helpAction;
	}
	public void setContinueAction(AbstractActionListener continueAction) {
		this.continueAction=continueAction;
	}
	public void setDebugAction(AbstractActionListener debugAction){
		this.debugAction = debugAction;
	}
	public void setSerialAction(AbstractActionListener serialAction){
		this.serialAction = serialAction;
	}
	public void setSaveTemplateAction(AbstractActionListener saveTemplateAction){
		this.saveTemplateAction = saveTemplateAction;
	}
}

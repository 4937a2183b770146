/*
 * Builds the main SWT window and keeps its widgets, actions and run objects in static fields, so
 * that listener classes and the static helpers here can reach them. The constructor runs in a
 * fixed order: it loads the language map, settings and controller list, draws the button images,
 * then creates the toolbar, the five tabs, the apply-macro wiring, the actions, the tool item
 * listeners and the menu bar, and finally opens the shell. Tool items and menu items call the same
 * action objects, and createMenu is static so the menu bar can be rebuilt. Jobs of the maintenance
 * and clock tabs go through startWizard, which clears the run state shared in CommonUtil and
 * starts DoController.doProcess.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.ClearAction;
import com.quadefen.configcenter.actionListener.ContinueAction;
import com.quadefen.configcenter.actionListener.CopyAction;
import com.quadefen.configcenter.actionListener.CutAction;
import com.quadefen.configcenter.actionListener.DebugAction;
import com.quadefen.configcenter.actionListener.DeleteAction;
import com.quadefen.configcenter.actionListener.ExitAction;
import com.quadefen.configcenter.actionListener.InputTextAction;
import com.quadefen.configcenter.actionListener.NewFileAction;
import com.quadefen.configcenter.actionListener.OpenFileAction;
import com.quadefen.configcenter.actionListener.PasteAction;
import com.quadefen.configcenter.actionListener.PrintAction;
import com.quadefen.configcenter.actionListener.RedoAction;
import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.actionListener.RunAction;
import com.quadefen.configcenter.actionListener.SaveFileAction;
import com.quadefen.configcenter.actionListener.SaveFileAsAction;
import com.quadefen.configcenter.actionListener.SaveTemplateAction;
import com.quadefen.configcenter.actionListener.SelectAllAction;
import com.quadefen.configcenter.actionListener.StepByAction;
import com.quadefen.configcenter.actionListener.StopAction;
import com.quadefen.configcenter.actionListener.UndoAction;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.DrawButtonPic;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;
import com.quadefen.configcenter.util.LoadXMLUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The main window: the toolbar, the menu bar and five tabs (0 devices and macros, 1 maintenance,
 * 2 clock, 3 script editor, 4 disks). The widgets are static so that the listener classes reach
 * them.
 */
public class CreateContents {
	/**
	 * Set by the constructor; createPicButton's paint listeners load their images on it.
	 */
	public static Display display;
	public static Shell shell, waitShell;
	/**
	 * tabFolder holds the five main tabs; deviceRs_tabFolder holds the device tab's result table
	 * and its detail tabs.
	 */
	public static CTabFolder tabFolder, deviceRs_tabFolder;
	public static SourceViewer sourceViewer;
	public static StyledText inputText;
	public static CompositeRuler ruler;
	public static LineNumberRulerColumn lineNumberRulerColumn;
	public static TextViewerUndoManager undoManager;
	/**
	 * deviceTable shows the results of a macro run, diskTable the disks (with check boxes),
	 * macroTable the macros read from XML.
	 */
	public static Table deviceTable, diskTable, macroTable;
	public static Text statusText, diskStatus, deviceStatus;
	// the status and result texts of tabs 1 and 2, which the result display fills
	public static Text updownStatus, updownText, clickStatus, clickText;
	/**
	 * The buttons that listener classes enable and disable; the stop, detail, close and save
	 * groups come in an editor version and a device version.
	 */
	public static Button applyButton, deleteButton, clickOkButton, downloadsubmitButton, uploadsubmitButton, startButton, selectfirmwarebutton, selectPathButton, stopButton, detailButton, closedetailButton, saveButton, deviceStopButton, deviceDetailButton, deviceCloseButton, deviceSaveButton;
	/**
	 * Kept static so that CommonUtil.changeMenuAndToolEnabled and the Stop handler can enable or
	 * disable them.
	 */
	public static MenuItem newnMenuItem, openoMenuItem, savesMenuItem, saveAsMenuItem, saveToTemplateItem, printpMenuItem, undoyMenuItem, redoMenuItem, cutxMenuItem, copycMenuItem, pastevMenuItem, deleteMenuItem, selectAllaMenuItem, clearMenuItem, runMenuItem, runrMenuItem, debugMenuItem, continueMenuItem, stepByMenuItem, stopMenuItem;
	/**
	 * The tool items of createToolBar; the constructor hands each of them to AddToolItemListener.
	 */
	public static ToolItem newfileToolItem, openfileToolItem, saveToolItem, saveasToolItem, printToolItem, undoToolItem, redoToolItem, cutToolItem, copyToolItem, pasteToolItem, deleteToolItem, selectallToolItem, clearToolItem, runToolItem, debugToolItem, continueToolItem, stepByToolItem, stopToolItem;

	// The actions of the tool items, kept for the menu bar, which createMenu rebuilds.
	private static AbstractActionListener newFileAction, openFileAction, saveFileAction, saveFileAsAction, saveTemplateAction, printAction, copyAction, cutAction, pasteAction, deleteAction, selectAllAction, clearAction, exitAction, runAction, debugAction, continueAction, stepByAction, stopAction;
	/**
	 * Undo and redo are typed apart from the other actions, and the menu calls their run methods
	 * instead of doAction.
	 */
	private static UndoAction undoAction;
	private static RedoAction redoAction;
	// The editor's result tab folder and the help text, handed to run, debug and stop.
	private static CTabFolder result_tabFolder;
	private static StyledText helpShowText;
	// the help tabs and the copy button beside the editor
	private static Composite helpComposite;
	// runs the jobs of tabs 1 and 2
	private static DoController doController;
	/**
	 * The results of all runs; startWizard clears run "1" before each job.
	 */
	private static ResultBuffer resultBuffer;

	/**
	 * Builds and opens the main window. The listener objects must have their parts already
	 * (AddShellListener its DoController, ResultBuffer and AddDeviceButtonListener).
	 */
	public CreateContents(Display display, AddShellListener addShellListener,
			AddToolItemListener addToolItemListener, AddDUCButtonListener addDUCButtonListener,
			DoController doController, ResultBuffer resultBuffer) throws DocumentException {
		// The static fields are set before anything else because static helpers such as
		// startWizard read them later.
		CreateContents.display = display;
		CreateContents.doController = doController;
		CreateContents.resultBuffer = resultBuffer;
		// The language map is loaded before the first I18N lookup, since every label below comes
		// from it.
		CommonUtil.initLanguageMap();
		String cliType = CommonUtil.getPropertyValue("cliType");
		// A missing cliType setting leaves CommonUtil.cliType as it was.
		if (cliType != null) {
			CommonUtil.cliType = cliType;
		}
		// Fills CommonUtil.controllerInfo, which createDeviceTab reads to make one check box per
		// controller.
		CommonUtil.initControllerInfo();
		// The images are drawn into icons/ before any picture button is created, because the
		// buttons load them from there when they paint.
		drawButtonPics();

		shell = new Shell(display);
		shell.setText(I18N.getMessageByKeyword("shellText"));
		shell.setImage(SWTResourceManager.getImage(CreateContents.class, "/icons/log.gif"));
		shell.setSize(1024, 768);
		shell.setLayout(new GridLayout());

		// The toolbar is created before the tab folder so that the shell's GridLayout puts it on
		// top.
		ToolBar toolBar = createToolBar();
		tabFolder = new CTabFolder(shell, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setSelectionBackground(SWTResourceManager.getColor(199, 211, 220));
		// The order in which the tabs are created gives their indexes 0 to 4; openTemplate selects
		// the editor as index 3.
		createDeviceTab(addShellListener);
		createMaintenanceTab(addShellListener);
		createClickTab(addShellListener);
		createEditorTab(addShellListener, addDUCButtonListener, resultBuffer);
		createDiskTab(addShellListener);
		// Applying a macro runs it through the editor's viewer, so it is wired once that exists.
		addShellListener.addApplyMacroButtonListener(applyButton, deleteButton, deviceTable, macroTable,
				deviceTable, sourceViewer, deviceRs_tabFolder, helpShowText);

		// The actions must exist before the tool item listeners and the menu bar are given them or
		// call them.
		createActions(addShellListener, addToolItemListener);
		addToolItemListener.addNewFileListener(shell, sourceViewer, newfileToolItem);
		addToolItemListener.addOpenFileListener(shell, sourceViewer, openfileToolItem);
		addToolItemListener.addSaveFileListener(shell, sourceViewer, saveToolItem);
		addToolItemListener.addSaveAsListener(shell, sourceViewer, saveasToolItem);
		addToolItemListener.addPrintListener(shell, sourceViewer, printToolItem);
		addToolItemListener.addUndoListener(undoToolItem, undoAction);
		addToolItemListener.addRedoListener(redoToolItem, redoAction);
		addToolItemListener.addCutListener(shell, sourceViewer, cutToolItem);
		addToolItemListener.addCopyListener(shell, sourceViewer, copyToolItem);
		addToolItemListener.addPasteListener(shell, sourceViewer, pasteToolItem);
		addToolItemListener.addDeleteListener(shell, sourceViewer, deleteToolItem);
		addToolItemListener.addSelectAllListener(shell, sourceViewer, selectallToolItem);
		addToolItemListener.addClearListener(shell, sourceViewer, clearToolItem);
		// Run, debug and stop receive the editor's result folder; continue and step-by receive the
		// shell, since they only resume a held run.
		addToolItemListener.addRunListener(result_tabFolder, sourceViewer, runToolItem, display, helpShowText);
		addToolItemListener.addDebugListener(result_tabFolder, sourceViewer, debugToolItem, display, helpShowText);
		addToolItemListener.addContinueListener(shell, sourceViewer, continueToolItem, display, helpShowText);
		addToolItemListener.addStepByListener(shell, sourceViewer, stepByToolItem, display, helpShowText);
		addToolItemListener.addStopListener(shell, sourceViewer, stopToolItem, display, helpShowText, result_tabFolder);
		addShellListener.addFocusForToolBarListener(toolBar, tabFolder);

		// The menu bar is built after the actions, and createMenu itself updates the enabled
		// states of the tab on show.
		shell.setMenuBar(createMenu(shell));
		// Tab 0 is selected first so that the menu and tool states below match the device tab.
		tabFolder.setSelection(0);
		CommonUtil.changeMenuAndToolEnabled(tabFolder);

		addShellListener.addSelectionListener(shell, waitShell, tabFolder, diskTable, sourceViewer, helpShowText);
		addShellListener.addControllSizeListener(shell);
		addShellListener.addShellListener(shell, sourceViewer);
		// The shell is centred before it opens, so it appears in place with no visible jump.
		CommonUtil.center(display, shell);
		shell.open();
	}

	/**
	 * The menu bar: File, Edit, Run, Template (the templates of templateMenu.xml and More
	 * templates), System and Help. Its items call the same actions as the tool items.
	 */
	public static Menu createMenu(final Shell shell) throws DocumentException {
		// A new bar each call; the caller installs it with setMenuBar.
		Menu menuBar = new Menu(shell, SWT.BAR);

		Menu fileMenu = createMenu(menuBar, "fileMenu");
		// MOD1 is the platform's primary modifier key, Ctrl or Command.
		newnMenuItem = createMenuItem(fileMenu, "newnMenuItem", SWT.MOD1 + 'N');
		newnMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The third argument is null for the file and edit actions.
				newFileAction.doAction(sourceViewer, shell, null);
			}
		});
		openoMenuItem = createMenuItem(fileMenu, "openoMenuItem", SWT.MOD1 + 'O');
		openoMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openFileAction.doAction(sourceViewer, shell, null);
			}
		});
		savesMenuItem = createMenuItem(fileMenu, "savesMenuItem", SWT.MOD1 + 'S');
		savesMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// As the Save tool item: an open template is saved as a template.
				if (AbstractActionListener.isTemplate) {
					saveTemplateAction.doAction(sourceViewer, shell, null);
				} else {
					saveFileAction.doAction(sourceViewer, shell, null);
				}
			}
		});
		// An accelerator of 0 leaves the item without one (createMenuItem skips it).
		saveAsMenuItem = createMenuItem(fileMenu, "saveAsMenuItem", 0);
		saveAsMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveFileAsAction.doAction(sourceViewer, shell, null);
			}
		});
		saveToTemplateItem = createMenuItem(fileMenu, "saveToTemplateItem", 0);
		saveToTemplateItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveTemplateAction.doAction(sourceViewer, shell, null);
			}
		});
		new MenuItem(fileMenu, SWT.SEPARATOR);
		printpMenuItem = createMenuItem(fileMenu, "printpMenuItem", SWT.MOD1 + 'P');
		printpMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				printAction.doAction(sourceViewer, shell, null);
			}
		});
		new MenuItem(fileMenu, SWT.SEPARATOR);
		MenuItem exitMenuItem = createMenuItem(fileMenu, "exiteMenuItem", 0);
		exitMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Exit takes an extra argument that the other file actions do not have.
				exitAction.doAction(sourceViewer, shell, null, null);
			}
		});

		Menu editMenu = createMenu(menuBar, "editMenu");
		undoyMenuItem = createMenuItem(editMenu, "undoyMenuItem", SWT.MOD1 + 'Z');
		undoyMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				undoAction.run();
			}
		});
		redoMenuItem = createMenuItem(editMenu, "redoMenuItem", SWT.MOD1 + 'Y');
		redoMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				redoAction.run();
			}
		});
		new MenuItem(editMenu, SWT.SEPARATOR);
		cutxMenuItem = createMenuItem(editMenu, "cutxMenuItem", SWT.MOD1 + 'X');
		cutxMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cutAction.doAction(sourceViewer, shell, null);
			}
		});
		copycMenuItem = createMenuItem(editMenu, "copycMenuItem", SWT.MOD1 + 'C');
		copycMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyAction.doAction(sourceViewer, shell, null);
			}
		});
		pastevMenuItem = createMenuItem(editMenu, "pastevMenuItem", SWT.MOD1 + 'V');
		pastevMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pasteAction.doAction(sourceViewer, shell, null);
			}
		});
		deleteMenuItem = createMenuItem(editMenu, "deleteMenuItem", 0);
		deleteMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteAction.doAction(sourceViewer, shell, null);
			}
		});
		selectAllaMenuItem = createMenuItem(editMenu, "selectAllaMenuItem", SWT.MOD1 + 'A');
		selectAllaMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectAllAction.doAction(sourceViewer, shell, null);
			}
		});
		clearMenuItem = createMenuItem(editMenu, "clearMenuItem", 0);
		clearMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clearAction.doAction(sourceViewer, shell, null);
			}
		});

		// runrMenuItem is the Run menu itself, runMenuItem its Run item.
		runrMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		runrMenuItem.setText(I18N.getMessageByKeyword("runrMenuItem"));
		Menu runMenu = new Menu(runrMenuItem);
		runrMenuItem.setMenu(runMenu);
		runMenuItem = createMenuItem(runMenu, "runMenuItem", SWT.MOD1 + 'R');
		runMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The mode is recorded before the run starts, because Stop later passes
				// CommonUtil.mode to its action.
				CommonUtil.mode = "parallel";
				runAction.doAction(sourceViewer, result_tabFolder, null, "parallel", display, helpShowText);
			}
		});
		debugMenuItem = createMenuItem(runMenu, "debugMenuItem", 0);
		debugMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Debug records "debug", so a later Stop acts on a debug run.
				CommonUtil.mode = "debug";
				debugAction.doAction(sourceViewer, result_tabFolder, null, "debug", display, helpShowText);
			}
		});
		continueMenuItem = createMenuItem(runMenu, "continueMenuItem", 0);
		continueMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Continue and step-by get no result folder; they resume the held run.
				continueAction.doAction(sourceViewer, null, null, null, display, helpShowText);
			}
		});
		stepByMenuItem = createMenuItem(runMenu, "stepByMenuItem", 0);
		stepByMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				stepByAction.doAction(sourceViewer, null, null, null, display, helpShowText);
			}
		});
		stopMenuItem = createMenuItem(runMenu, "stopMenuItem", 0);
		stopMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The mode comes from the last Run or Debug chosen from the menu or the toolbar.
				stopAction.doAction(sourceViewer, result_tabFolder, null, CommonUtil.mode, display, helpShowText);
				// When CommonUtil.isdocess is false after the stop, both the menu's and the
				// toolbar's Stop are disabled; otherwise they stay enabled.
				if (!CommonUtil.isdocess) {
					stopMenuItem.setEnabled(false);
					stopToolItem.setEnabled(false);
				}
			}
		});

		Menu templateMenu = createMenu(menuBar, "templateMenu");
		// Each template node supplies its name in @name; its text uses "&" where the script has
		// line breaks.
		List<?> templates = LoadXMLUtil.getTemplate();
		for (int i = 0; i < templates.size(); i++) {
			// The node is final because the listener reads it again when the item is chosen.
			final Node node = (Node) templates.get(i);
			MenuItem templateItem = new MenuItem(templateMenu, SWT.PUSH);
			templateItem.setText(node.valueOf("@name"));
			templateItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// For example, a template text "#device a&show&#end" opens as three lines.
					openTemplate(node.valueOf("@name"), node.getText().trim().replaceAll("&", "\r\n"));
				}
			});
		}
		new MenuItem(templateMenu, SWT.SEPARATOR);
		MenuItem moreTemplateItem = createMenuItem(templateMenu, "moreTemplateMenuItem", 0);
		moreTemplateItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// OK returns "name&script".
					Object result = new MoreTemplateWindow(shell).open();
					if (result != null) {
						String template = result.toString();
						// The string is split at the first "&": "raid&#device a&#end" gives the
						// name "raid" and the script "#device a&#end".
						int index = template.indexOf("&");
						openTemplate(template.substring(0, index), template.substring(index + 1));
					}
				} catch (DocumentException ex) {
					ex.printStackTrace();
				}
			}
		});

		Menu systemMenu = createMenu(menuBar, "systemMenu");
		MenuItem systemMenuItem = createMenuItem(systemMenu, "systemMenuItem", 0);
		systemMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new SystemConfigWindow(shell).open();
				// The configuration window may change isUseHelp, so the help area is shown or
				// hidden again afterwards.
				showHelp();
			}
		});

		Menu helpMenu = createMenu(menuBar, "helpMenu");
		MenuItem aboutMenuItem = createMenuItem(helpMenu, "about", 0);
		aboutMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new AboutWindow(shell).open();
			}
		});

		// A rebuilt menu bar takes the enabled states of the tab on show.
		if (tabFolder != null && tabFolder.getSelectionIndex() >= 0) {
			CommonUtil.changeMenuAndToolEnabled(tabFolder);
		}
		return menuBar;
	}

	/**
	 * Adds a cascade entry to the bar, labelled through I18N, and returns its drop-down menu.
	 */
	private static Menu createMenu(Menu menuBar, String key) {
		MenuItem menuItem = new MenuItem(menuBar, SWT.CASCADE);
		menuItem.setText(I18N.getMessageByKeyword(key));
		Menu menu = new Menu(menuItem);
		menuItem.setMenu(menu);
		return menu;
	}

	/**
	 * A push item labelled through I18N; an accelerator of 0 means none.
	 */
	private static MenuItem createMenuItem(Menu menu, String key, int accelerator) {
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(I18N.getMessageByKeyword(key));
		if (accelerator != 0) {
			menuItem.setAccelerator(accelerator);
		}
		return menuItem;
	}

	/**
	 * Shows a template in the editor, as More templates' Modify does: refused while the editor's
	 * script runs, and unsaved changes are offered for saving first.
	 */
	private static void openTemplate(String name, String script) {
		// A template is refused only while the editor's own script runs; a job of the other tabs
		// does not block it.
		if (CommonUtil.isExecuting && CommonUtil.isRunEditorScript) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.YES);
			box.setText(I18N.getMessageByKeyword("error"));
			box.setMessage(I18N.getMessageByKeyword("noOperate"));
			box.open();
			return;
		}
		// Unsaved changes are offered for saving first, with the question worded for a template or
		// for a file.
		if (AbstractActionListener.hasChanged) {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setText(I18N.getMessageByKeyword("warn"));
			if (AbstractActionListener.isTemplate) {
				box.setMessage(I18N.getMessageByKeyword("templateIsSave"));
			} else {
				box.setMessage(I18N.getMessageByKeyword("isSave"));
			}
			// CANCEL leaves the editor untouched, NO discards the changes, and YES saves them
			// before the template replaces the text.
			int choice = box.open();
			if (choice == SWT.CANCEL) {
				return;
			}
			if (choice == SWT.YES) {
				// A template is saved as a template, a named file is saved in place, and an
				// unnamed text goes through Save As.
				String filename = AbstractActionListener.filename;
				if (AbstractActionListener.isTemplate) {
					saveTemplateAction.doAction(sourceViewer, shell, null);
				} else if (filename != null && !filename.equals("")) {
					saveFileAction.doAction(sourceViewer, shell, null);
				} else {
					saveFileAsAction.doAction(sourceViewer, shell, null);
				}
			}
		}
		// The editor tab is chosen without its selection event, which would write the #device
		// header over the template.
		tabFolder.setSelection(3);
		// The title becomes the shell text followed by " -- " and the template's name, and
		// CommonUtil.shelltext keeps a copy of it.
		shell.setText(I18N.getMessageByKeyword("shellText") + " -- " + name);
		CommonUtil.shelltext = shell.getText();
		// Setting the text fires the editor's modify listeners before the flags below are reset.
		inputText.setText(script);
		// From here on the editor holds an unchanged template, so Save stores it under
		// templateName.
		AbstractActionListener.isTemplate = true;
		AbstractActionListener.hasChanged = false;
		AbstractActionListener.templateName = name;
		KeyWordManage.setKeyWordColor();
		// The undo history is reset so that undo cannot bring back the previous text.
		undoManager.reset();
		// Breakpoint marks belong to the previous text's lines, so they are cleared.
		RulerAction.clearAll();
		CommonUtil.changeMenuAndToolEnabled(tabFolder);
		inputText.setFocus();
	}

	private ToolBar createToolBar() {
		// WRAP lets the items move onto a second row when the window is narrow.
		ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		newfileToolItem = createToolItem(toolBar, "newfileToolItem");
		openfileToolItem = createToolItem(toolBar, "openfileToolItem");
		saveToolItem = createToolItem(toolBar, "saveToolItem");
		saveasToolItem = createToolItem(toolBar, "saveasToolItem");
		printToolItem = createToolItem(toolBar, "printToolItem");
		// Separators split the items into file, undo, edit and run groups.
		new ToolItem(toolBar, SWT.SEPARATOR);
		undoToolItem = createToolItem(toolBar, "undoToolItem");
		redoToolItem = createToolItem(toolBar, "redoToolItem");
		new ToolItem(toolBar, SWT.SEPARATOR);
		cutToolItem = createToolItem(toolBar, "cutToolItem");
		copyToolItem = createToolItem(toolBar, "copyToolItem");
		pasteToolItem = createToolItem(toolBar, "pasteToolItem");
		deleteToolItem = createToolItem(toolBar, "deleteToolItem");
		selectallToolItem = createToolItem(toolBar, "selectallToolItem");
		clearToolItem = createToolItem(toolBar, "clearToolItem");
		new ToolItem(toolBar, SWT.SEPARATOR);
		runToolItem = createToolItem(toolBar, "runToolItem");
		debugToolItem = createToolItem(toolBar, "debugToolItem");
		continueToolItem = createToolItem(toolBar, "continueToolItem");
		stepByToolItem = createToolItem(toolBar, "stepByToolItem");
		stopToolItem = createToolItem(toolBar, "stopToolItem");
		return toolBar;
	}

	/**
	 * A text-only item; its label comes from I18N under the same key as its field name.
	 */
	private ToolItem createToolItem(ToolBar toolBar, String key) {
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText(I18N.getMessageByKeyword(key));
		return toolItem;
	}

	/**
	 * Creates the editor's actions and hands them to the tool item listeners; the menu bar calls
	 * the same objects.
	 */
	private void createActions(AddShellListener addShellListener, AddToolItemListener addToolItemListener) {
		// One object per action, shared by the tool items and the menu bar.
		newFileAction = new NewFileAction();
		openFileAction = new OpenFileAction();
		saveFileAction = new SaveFileAction();
		saveFileAsAction = new SaveFileAsAction();
		saveTemplateAction = new SaveTemplateAction();
		printAction = new PrintAction();
		copyAction = new CopyAction();
		cutAction = new CutAction();
		pasteAction = new PasteAction();
		deleteAction = new DeleteAction();
		selectAllAction = new SelectAllAction();
		clearAction = new ClearAction();
		exitAction = new ExitAction();
		runAction = new RunAction();
		debugAction = new DebugAction();
		continueAction = new ContinueAction();
		stepByAction = new StepByAction();
		stopAction = new StopAction();
		undoAction = new UndoAction();
		redoAction = new RedoAction();
		addToolItemListener.setNewFileAction(newFileAction);
		addToolItemListener.setOpenFileAction(openFileAction);
		addToolItemListener.setSaveFileAction(saveFileAction);
		addToolItemListener.setSaveFileAsAction(saveFileAsAction);
		addToolItemListener.setSaveTemplateAction(saveTemplateAction);
		addToolItemListener.setPrintAction(printAction);
		addToolItemListener.setCopyAction(copyAction);
		addToolItemListener.setCutAction(cutAction);
		addToolItemListener.setPasteAction(pasteAction);
		addToolItemListener.setDeleteAction(deleteAction);
		addToolItemListener.setSelectAllAction(selectAllAction);
		addToolItemListener.setClearAction(clearAction);
		addToolItemListener.setExitAction(exitAction);
		addToolItemListener.setRunAction(runAction);
		addToolItemListener.setDebugAction(debugAction);
		addToolItemListener.setContinueAction(continueAction);
		addToolItemListener.setStepByAction(stepByAction);
		addToolItemListener.setStopAction(stopAction);
		// The shell listener gets the same ExitAction object as the menu's Exit.
		addShellListener.setExitAction(exitAction);
	}

	/**
	 * Draws the image buttons into icons/: each result and macro button has an enabled look
	 * "name" and a disabled look "nameGrey", swapped by CommonUtil.setButtonStatus.
	 */
	private void drawButtonPics() {
		// Each pair is an image name and the I18N key of its label. The "r" names are the editor's
		// result buttons, the plain names are the device tab's, and apply and delete belong to the
		// macro group.
		String[][] buttons = { { "rstop", "stopButton" }, { "rdetail", "detailButton" },
				{ "rclose", "closeButton" }, { "rsave", "saveButton" }, { "stop", "stopButton" },
				{ "detail", "detailButton" }, { "close", "closeButton" }, { "save", "saveButton" },
				{ "apply", "applyButton" }, { "delete", "deleteButton" } };
		for (int i = 0; i < buttons.length; i++) {
			String text = I18N.getMessageByKeyword(buttons[i][1]);
			// Draws the enabled look under the plain name and the disabled look under the name
			// plus "Grey".
			DrawButtonPic.DrawPicType(buttons[i][0], text);
			DrawButtonPic.DrawPicType3(buttons[i][0] + "Grey", text);
		}
		// Add is created enabled and never greyed, so only its enabled look is drawn.
		DrawButtonPic.DrawPicType("add", I18N.getMessageByKeyword("addButton"));
	}

	/**
	 * A button painted with the drawn image named by its data. Buttons with a status start
	 * disabled, in their grey look, which CommonUtil.setButtonStatus swaps later.
	 */
	private Button createPicButton(Composite parent, String name, boolean status) {
		final Button button = new Button(parent, SWT.NONE);
		// A fixed 78 by 21 size to fit the drawn images.
		button.setLayoutData(new GridData(78, 21));
		// The button's data is the image name that the paint listener loads, so changing the data
		// changes the look.
		button.setData(name);
		if (status) {
			button.setEnabled(false);
			button.setData(name + "Grey");
		}
		button.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// The image is loaded from icons/<data>.png, relative to the working directory, on
				// each paint and disposed right after, so no image is held between paints.
				Image image = new Image(display, "icons/" + button.getData() + ".png");
				e.gc.drawImage(image, 0, 0);
				image.dispose();
			}
		});
		return button;
	}

	private Text createStatusText(Composite parent, int columns) {
		// Read-only and spanning the given number of grid columns.
		Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1));
		return text;
	}

	private Table createTable(Composite parent, int style, String[] keys, int[] widths) {
		// One column per key, with its width from the same position in widths.
		Table table = new Table(parent, style | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (int i = 0; i < keys.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(I18N.getMessageByKeyword(keys[i]));
			column.setWidth(widths[i]);
		}
		return table;
	}

	/**
	 * Tab 0: a check button per controller, the macros and the results of a macro run.
	 */
	private void createDeviceTab(AddShellListener addShellListener) {
		CTabItem deviceTabItem = new CTabItem(tabFolder, SWT.NONE);
		deviceTabItem.setText(I18N.getMessageByKeyword("deviceTab"));
		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		deviceTabItem.setControl(composite);

		// RowLayout places the check boxes one after another, wrapping as needed.
		Group controllerGroup = new Group(composite, SWT.NONE);
		controllerGroup.setText(I18N.getMessageByKeyword("controllerGroup"));
		controllerGroup.setLayout(new RowLayout());
		controllerGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		List<Map<String, String>> controllerInfo = CommonUtil.controllerInfo;
		for (int i = 0; i < controllerInfo.size(); i++) {
			// One check box per controller, labelled with its "ip" value; the listener receives
			// the controller's index in controllerInfo.
			Button checkBoxButton = new Button(controllerGroup, SWT.CHECK);
			checkBoxButton.setText(controllerInfo.get(i).get("ip"));
			addShellListener.addCheckBoxListener(checkBoxButton, i);
		}

		Group macroGroup = new Group(composite, SWT.NONE);
		macroGroup.setText(I18N.getMessageByKeyword("macroGroup"));
		macroGroup.setLayout(new GridLayout(2, false));
		macroGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		macroTable = createTable(macroGroup, SWT.SINGLE, new String[] { "macroColumn0", "macroColumn1" },
				new int[] { 200, 400 });
		// The table spans three rows of the two-column grid, so the add, delete and apply buttons
		// stack beside it.
		GridData macroData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3);
		macroData.heightHint = 90;
		macroTable.setLayoutData(macroData);
		List<?> macros = LoadXMLUtil.getMacros();
		Color color = SWTResourceManager.getColor(199, 211, 220);
		// Each macro node supplies its name and description from the @name and @description
		// attributes.
		for (int i = 0; i < macros.size(); i++) {
			Node node = (Node) macros.get(i);
			TableItem macroLineItem = new TableItem(macroTable, SWT.BORDER);
			macroLineItem.setText(0, node.valueOf("@name"));
			macroLineItem.setText(1, node.valueOf("@description"));
			macroLineItem.setBackground(color);
		}
		// Add starts enabled; delete and apply start greyed until a macro row is selected.
		Button addButton = createPicButton(macroGroup, "add", false);
		deleteButton = createPicButton(macroGroup, "delete", true);
		applyButton = createPicButton(macroGroup, "apply", true);

		deviceRs_tabFolder = new CTabFolder(composite, SWT.BORDER);
		deviceRs_tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		CTabItem deviceResultItem = new CTabItem(deviceRs_tabFolder, SWT.NONE);
		deviceResultItem.setText(I18N.getMessageByKeyword("resultTab"));
		// Columns 1 and 2 form a row's block key and column 3 its state, as AddDUCButtonListener
		// reads them.
		deviceTable = createTable(deviceRs_tabFolder, SWT.NONE, new String[] { "reslutColumn0",
				"reslutColumn1", "reslutColumn2", "reslutColumn3" }, new int[] { 100, 250, 100, 200 });
		deviceResultItem.setControl(deviceTable);
		deviceRs_tabFolder.setSelection(0);

		Composite buttons = new Composite(composite, SWT.NONE);
		// Four columns put the stop, detail, close and save buttons in one row.
		buttons.setLayout(new GridLayout(4, false));
		deviceStopButton = createPicButton(buttons, "stop", true);
		deviceDetailButton = createPicButton(buttons, "detail", true);
		deviceCloseButton = createPicButton(buttons, "close", true);
		deviceSaveButton = createPicButton(buttons, "save", true);
		deviceStatus = createStatusText(composite, 1);

		addShellListener.addSelectMacroLineListener(macroTable, deleteButton, applyButton);
		addShellListener.addAddMacroButtonListener(addButton, macroTable);
		addShellListener.addDeleteMacroButtonListener(deleteButton, applyButton, macroTable);
		// The device result folder listener receives all four buttons and the table, to set them
		// as its tabs change.
		addShellListener.addDeviceResultTabFolderListener(deviceRs_tabFolder, deviceCloseButton,
				deviceStopButton, deviceDetailButton, deviceSaveButton, deviceTable);
	}

	/**
	 * Tab 1: update firmware, firmware and boot record, or import configuration from a file, and
	 * export configuration to it.
	 */
	private void createMaintenanceTab(AddShellListener addShellListener) {
		CTabItem maintenanceTab = new CTabItem(tabFolder, SWT.NONE);
		maintenanceTab.setText(I18N.getMessageByKeyword("maintenanceTab"));
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// Three columns: a label, a text field and a button on each path row; the groups span all
		// three.
		composite.setLayout(new GridLayout(3, false));
		maintenanceTab.setControl(composite);

		new Label(composite, SWT.NONE).setText(I18N.getMessageByKeyword("filePath"));
		// Final because the submit listeners read the path when they run.
		final Text pathFile = new Text(composite, SWT.BORDER);
		pathFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		selectPathButton = new Button(composite, SWT.NONE);
		selectPathButton.setText(I18N.getMessageByKeyword("selectPathButton"));
		// the boot record file of "firmware and boot record"
		new Label(composite, SWT.NONE).setText(I18N.getMessageByKeyword("bootRecordPath"));
		final Text bootFile = new Text(composite, SWT.BORDER);
		bootFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button selectBootButton = new Button(composite, SWT.NONE);
		selectBootButton.setText(I18N.getMessageByKeyword("selectPathButton"));

		Group downloadGroup = new Group(composite, SWT.NONE);
		downloadGroup.setText(I18N.getMessageByKeyword("downloadGroup"));
		downloadGroup.setLayout(new GridLayout());
		downloadGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		final Button updateFirmware = new Button(downloadGroup, SWT.RADIO);
		updateFirmware.setText(I18N.getMessageByKeyword("updateFirmware"));
		updateFirmware.setSelection(true);
		final Button updateFirmwareBoot = new Button(downloadGroup, SWT.RADIO);
		updateFirmwareBoot.setText(I18N.getMessageByKeyword("updateFirmwareBoot"));
		// The third radio is not kept; it counts as selected when neither of the first two is.
		new Button(downloadGroup, SWT.RADIO).setText(I18N.getMessageByKeyword("importConfig"));
		downloadsubmitButton = new Button(downloadGroup, SWT.NONE);
		downloadsubmitButton.setText(I18N.getMessageByKeyword("downloadsubmitButton"));
		downloadsubmitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// download flags: 1 firmware, 2 firmware and boot record, 3 import configuration
				int flag = updateFirmware.getSelection() ? 1 : updateFirmwareBoot.getSelection() ? 2 : 3;
				String file = pathFile.getText().trim();
				String boot = bootFile.getText().trim();
				// noFile is true when the path is empty, or when flag is 2 and the boot record
				// path is empty; with flag 1, an empty boot path does not matter.
				if (canRun(file.equals("") || (flag == 2 && boot.equals("")))) {
					// The flag is stored before the job starts, since the run reads it from
					// CommonUtil.
					CommonUtil.setDownloadFlag(flag);
					startWizard("download", file, boot, updownStatus, updownText);
				}
			}
		});

		Group uploadGroup = new Group(composite, SWT.NONE);
		uploadGroup.setText(I18N.getMessageByKeyword("uploadGroup"));
		uploadGroup.setLayout(new GridLayout());
		uploadGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		uploadsubmitButton = new Button(uploadGroup, SWT.NONE);
		uploadsubmitButton.setText(I18N.getMessageByKeyword("uploadsubmitButton"));
		uploadsubmitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String file = pathFile.getText().trim();
				// Export needs only the target path, so the second argument is null.
				if (canRun(file.equals(""))) {
					startWizard("upload", file, null, updownStatus, updownText);
				}
			}
		});

		new Label(composite, SWT.NONE).setText(I18N.getMessageByKeyword("status"));
		// The status text fills the two columns after its label; the result text below spans all
		// three.
		updownStatus = createStatusText(composite, 2);
		updownText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		updownText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		addShellListener.addSelectPathButtonListener(selectPathButton, pathFile);
		addShellListener.addSelectPathButtonListener(selectBootButton, bootFile);
		addShellListener.addFocusForUpdownStatusListener(updownStatus, updownText, maintenanceTab);
	}

	/**
	 * Warns when no controller is checked, or when noFile (the job's file is not chosen).
	 */
	private static boolean canRun(boolean noFile) {
		// The controller check comes first, so with no controller checked the file is not asked
		// about.
		String key = null;
		// getRunDevice returns null when no controller is checked.
		if (CommonUtil.getRunDevice() == null) {
			key = "alertcontent";
		} else if (noFile) {
			key = "nofile";
		}
		if (key == null) {
			return true;
		}
		MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		box.setText(I18N.getMessageByKeyword("alert"));
		box.setMessage(I18N.getMessageByKeyword(key));
		box.open();
		return false;
	}

	/**
	 * Runs a job of tab 1 or 2 on the checked controllers, as the editor's run does; the result
	 * display fills the tab's status and result texts and gives the buttons back at the end.
	 */
	private static void startWizard(String mainTab, String string1, String string2, Text status, Text result) {
		// Result run "1", the block results, the stopped keys and the command map are all cleared,
		// so that entries left by the last run do not make stopBlock or the result receiver treat
		// a new block as stopped or ended.
		resultBuffer.removeResultbuffer("1");
		CommonUtil.blockResults.clear();
		CommonUtil.stopblock.clear();
		CommonUtil.removeMap();
		CommonUtil.setHasStop(false);
		// The job is not the editor's script, so openTemplate stays allowed while it runs.
		CommonUtil.setRunEditorScript(false);
		CommonUtil.setExecuting(true);
		// The three job buttons stay disabled until the job ends, or until the refusal below
		// re-enables them.
		downloadsubmitButton.setEnabled(false);
		uploadsubmitButton.setEnabled(false);
		clickOkButton.setEnabled(false);
		status.setText("");
		result.setText("");
		// Every job of tabs 1 and 2 runs in "parallel" mode with no extra arguments.
		doController.doProcess(sourceViewer, tabFolder, string1, string2, mainTab, "parallel", display, helpShowText,
				resultBuffer, new String[] {});
		// DoController.runScript stays null when doProcess refused the job.
		if (DoController.runScript != null) {
			status.setText(I18N.getMessageByKeyword("runstart"));
		} else {
			// DoController refused the job (an empty NTP server or date)
			CommonUtil.setExecuting(false);
			downloadsubmitButton.setEnabled(true);
			uploadsubmitButton.setEnabled(true);
			clickOkButton.setEnabled(true);
		}
	}

	/**
	 * Tab 2: set the controllers' clock from an NTP server or to a date.
	 */
	private void createClickTab(AddShellListener addShellListener) {
		CTabItem clickSychTabItem = new CTabItem(tabFolder, SWT.NONE);
		clickSychTabItem.setText(I18N.getMessageByKeyword("clickTab"));
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// Three columns: a radio, its input and, for the date, a select button; OK spans the row.
		composite.setLayout(new GridLayout(3, false));
		clickSychTabItem.setControl(composite);

		final Button ntpButton = new Button(composite, SWT.RADIO);
		ntpButton.setText(I18N.getMessageByKeyword("ntpServer"));
		// The NTP source is chosen at start.
		ntpButton.setSelection(true);
		final Text ntpText = new Text(composite, SWT.BORDER);
		ntpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Button(composite, SWT.RADIO).setText(I18N.getMessageByKeyword("raidDate"));
		// Read-only: the date is filled in by the select-date listener.
		final Text dateInput = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		dateInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button selectDateButton = new Button(composite, SWT.NONE);
		selectDateButton.setText(I18N.getMessageByKeyword("selectDateButton"));
		clickOkButton = new Button(composite, SWT.NONE);
		clickOkButton.setText(I18N.getMessageByKeyword("clickOkButton"));
		clickOkButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		clickOkButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// canRun(false) checks only that a controller is checked.
				if (!canRun(false)) {
					return;
				}
				// DoController asks for an empty NTP server itself
				if (ntpButton.getSelection()) {
					// The second argument tells DoController the source: "NTP" with a server name,
					// "Raid" with a date.
					startWizard("clickSyn", ntpText.getText().trim(), "NTP", clickStatus, clickText);
				} else {
					startWizard("clickSyn", dateInput.getText(), "Raid", clickStatus, clickText);
				}
			}
		});

		new Label(composite, SWT.NONE).setText(I18N.getMessageByKeyword("status"));
		clickStatus = createStatusText(composite, 2);
		clickText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		clickText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		addShellListener.addSelectDateTimeListener(selectDateButton, dateInput);
		addShellListener.addFocusForClickSynStatusListener(clickStatus, clickText, clickSychTabItem);
	}

	/**
	 * Tab 3: the script editor with its line numbers and breakpoint column, the help and template
	 * tabs beside it, and the results of a run below.
	 */
	private void createEditorTab(AddShellListener addShellListener, AddDUCButtonListener addDUCButtonListener,
			ResultBuffer resultBuffer) throws DocumentException {
		CTabItem editorTabItem = new CTabItem(tabFolder, SWT.NONE);
		editorTabItem.setText(I18N.getMessageByKeyword("editorTab"));
		SashForm editorSash = new SashForm(tabFolder, SWT.VERTICAL);
		editorTabItem.setControl(editorSash);
		SashForm inputSash = new SashForm(editorSash, SWT.HORIZONTAL);

		// The ruler holds the breakpoint column (16 pixels wide) at position 0 and the line
		// numbers at 1.
		ruler = new CompositeRuler();
		// Kept in CommonUtil so that other classes can reach the breakpoint column.
		CommonUtil.annotationRulerColumn = new AnnotationRulerColumn(16);
		ruler.addDecorator(0, CommonUtil.annotationRulerColumn);
		lineNumberRulerColumn = new LineNumberRulerColumn();
		lineNumberRulerColumn.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
		ruler.addDecorator(1, lineNumberRulerColumn);
		sourceViewer = new SourceViewer(inputSash, ruler, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// An annotation model is given with the document because the ruler's annotation column
		// draws from it.
		sourceViewer.setDocument(new Document(), new AnnotationModel());
		inputText = sourceViewer.getTextWidget();
		inputText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
		// Undo keeps up to 100 steps.
		undoManager = new TextViewerUndoManager(100);
		sourceViewer.setUndoManager(undoManager);
		// The undo manager starts recording only once connected to the viewer.
		undoManager.connect(sourceViewer);
		inputText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// After each key, the menu and tool states are updated for the editor's new text
				// and selection.
				new InputTextAction().setEnableToMenuAndTools(inputText);
			}
		});
		// Each edit moves the breakpoint marks with their lines (InputTextAction).
		InputTextAction inputTextAction = new InputTextAction();
		inputText.addVerifyListener(inputTextAction);
		inputText.addModifyListener(inputTextAction);
		// A click in the breakpoint column marks a command line, or takes its mark away.
		CommonUtil.annotationRulerColumn.getControl().addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Integer line = Integer.valueOf(CommonUtil.annotationRulerColumn.toDocumentLineNumber(e.y));
				if (line.intValue() < 0 || line.intValue() >= inputText.getLineCount()) {
					return;
				}
				// A mark can always be removed, but a new one goes only on a line with text that
				// does not start with "//".
				String command = inputText.getLine(line.intValue()).trim();
				// RulerAction holds the marks the run uses, while BreakPoint holds the ones it
				// draws; both are updated together.
				if (RulerAction.getLineImage().containsKey(line)) {
					RulerAction.removeLineImage(line);
					BreakPoint.newbreakPoint(ruler, CommonUtil.annotationRulerColumn, inputText, line, null);
				} else if (!command.equals("") && !command.startsWith("//")) {
					RulerAction.putLineImage(line);
					BreakPoint.newbreakPoint(ruler, CommonUtil.annotationRulerColumn, inputText, null, line);
				}
				// CommonUtil receives the marks as they are now.
				CommonUtil.setLineImage(RulerAction.getLineImage());
				// The marks of the text as it is, for undo.
				List<Map<Integer, Integer>> history = RulerAction.getBreakHistorList();
				// A click replaces the last history entry instead of adding one: with history [A,
				// B], a click leaves [A, B'], where B' is the marks after the click.
				if (history.size() > 0) {
					history.remove(history.size() - 1);
				}
				RulerAction.addBreakHistorList(new HashMap<Integer, Integer>(RulerAction.getLineImage()));
			}
		});

		helpComposite = new Composite(inputSash, SWT.NONE);
		helpComposite.setLayout(new GridLayout());
		final CTabFolder help_tabFodler = new CTabFolder(helpComposite, SWT.BORDER);
		help_tabFodler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		CTabItem helpItem = new CTabItem(help_tabFodler, SWT.NONE);
		helpItem.setText(I18N.getMessageByKeyword("helpTab"));
		// Read-only help text, shown in the first help tab.
		helpShowText = new StyledText(help_tabFodler, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		helpShowText.setText(I18N.getMessageByKeyword("helpContent"));
		helpItem.setControl(helpShowText);
		final Button copyTempButton = new Button(helpComposite, SWT.NONE);
		copyTempButton.setText(I18N.getMessageByKeyword("copyTempButton"));
		// Copy stays disabled until text is selected in a template tab.
		copyTempButton.setEnabled(false);
		// One tab per template, to copy lines from into the editor.
		List<?> templates = LoadXMLUtil.getTemplate();
		for (int i = 0; i < templates.size(); i++) {
			Node node = (Node) templates.get(i);
			CTabItem templateItem = new CTabItem(help_tabFodler, SWT.NONE);
			templateItem.setText(node.valueOf("@name"));
			final StyledText template = new StyledText(help_tabFodler, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
			template.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
			// "&" marks line breaks, as in the menu's templates.
			template.setText(node.getText().trim().replaceAll("&", "\r\n"));
			template.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Copy follows the selection: enabled while any text is selected.
					copyTempButton.setEnabled(template.getSelectionCount() > 0);
				}
			});
			templateItem.setControl(template);
		}
		help_tabFodler.setSelection(0);
		// The editor takes three parts of the width and the help area one.
		inputSash.setWeights(new int[] { 3, 1 });
		// The help area is shown only when the isUseHelp setting asks for it.
		showHelp();

		Composite resultComposite = new Composite(editorSash, SWT.NONE);
		// Five columns: the result folder spans all five, then the four buttons and the status
		// text share one row.
		resultComposite.setLayout(new GridLayout(5, false));
		result_tabFolder = new CTabFolder(resultComposite, SWT.BORDER);
		result_tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		CTabItem resultItem = new CTabItem(result_tabFolder, SWT.NONE);
		resultItem.setText(I18N.getMessageByKeyword("resultTab"));
		// Tab 0 of the result folder; detail tabs open after it.
		StyledText resultText = new StyledText(result_tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
		resultItem.setControl(resultText);
		result_tabFolder.setSelection(0);
		// The "r" images mark these as the editor's buttons, which setButton in
		// AddDUCButtonListener enables.
		stopButton = createPicButton(resultComposite, "rstop", true);
		detailButton = createPicButton(resultComposite, "rdetail", true);
		closedetailButton = createPicButton(resultComposite, "rclose", true);
		saveButton = createPicButton(resultComposite, "rsave", true);
		statusText = createStatusText(resultComposite, 1);
		// The editor takes three parts of the height and the results two.
		editorSash.setWeights(new int[] { 3, 2 });

		addShellListener.addInputTextMouseListener(inputText);
		addShellListener.addHelpTabFolderListener(help_tabFodler, copyTempButton);
		addShellListener.addCopyTempButtonListener(copyTempButton, help_tabFodler, inputText);
		// The result table comes with each run (DoController.setReslutTable).
		addDUCButtonListener.stopButtonListener(stopButton, null, display, resultBuffer);
		addDUCButtonListener.detailButtonListener(detailButton, null, display);
		addDUCButtonListener.closedetailButtonListener(closedetailButton, null, display);
		addDUCButtonListener.saveButtonListener(saveButton, null, display);
	}

	/**
	 * Shows the help tabs and the copy button beside the editor only when the isUseHelp setting is
	 * "true"; otherwise the editor takes their room.
	 */
	private static void showHelp() {
		// Any value other than "true", or no value, hides the help area.
		helpComposite.setVisible("true".equals(CommonUtil.getPropertyValue("isUseHelp")));
		// Laying out the sash again gives the editor the hidden area's room, or takes it back.
		helpComposite.getParent().layout();
	}

	/**
	 * Tab 4: the disks of the checked controllers, whose firmware is updated from firmware/tool.
	 */
	private void createDiskTab(AddShellListener addShellListener) {
		CTabItem diskTabItem = new CTabItem(tabFolder, SWT.NONE);
		diskTabItem.setText(I18N.getMessageByKeyword("diskTab"));
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// Two columns: the table and the progress bar span both, and the two buttons share one
		// row.
		composite.setLayout(new GridLayout(2, false));
		diskTabItem.setControl(composite);

		// SWT.CHECK gives each disk row a check box.
		diskTable = createTable(composite, SWT.CHECK, new String[] { "diskColumn0", "diskColumn1",
				"diskColumn2", "diskColumn3", "diskColumn4" }, new int[] { 150, 80, 120, 120, 200 });
		diskTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		startButton = new Button(composite, SWT.NONE);
		startButton.setText(I18N.getMessageByKeyword("startButton"));
		selectfirmwarebutton = new Button(composite, SWT.NONE);
		selectfirmwarebutton.setText(I18N.getMessageByKeyword("selectfirmwarebutton"));
		// The progress bar is not kept in a field; only the start listener receives it.
		ProgressBar diskProgressBar = new ProgressBar(composite, SWT.HORIZONTAL);
		diskProgressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		diskStatus = createStatusText(composite, 2);

		// The start listener also receives the new, save and save-as tool items and the editor, so
		// it can change them during an update.
		addShellListener.addStartButtonListener(shell, startButton, newfileToolItem, saveToolItem,
				saveasToolItem, diskTable, diskProgressBar, sourceViewer, tabFolder, helpShowText);
		addShellListener.addSelectFirmwarePathButtonListener(selectfirmwarebutton);
	}
}

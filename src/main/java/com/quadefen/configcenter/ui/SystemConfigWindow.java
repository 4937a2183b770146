/*
 * Shows a modal settings dialog for the client count, timeout and help-input mode, which are read
 * from and written back to properties through CommonUtil. The one-argument constructor loads the
 * three values first. open then builds the widgets, centres the shell and runs the event loop
 * until the shell is disposed, and returns result. The OK handler validates both text fields with
 * checkInputText and asks isModify whether anything differs from the loaded values. It writes the
 * properties only after both checks pass and only while CommonUtil.isExecuting is not set.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.DrawButtonPic;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SystemConfigWindow extends Dialog {

	private Text overTime_Text;
	private Text cliNum_Text;
	/**
	 * Values as loaded by the constructor; they fill the text fields and are the baseline isModify
	 * compares against.
	 */
	private String overTime_value;
	private String cliNum_value;
	/**
	 * Null while the dialog is open; Cancel and the close listener set Boolean false, while OK
	 * sets the String "true" or "false".
	 */
	protected Object result;
	protected Shell shell;
	protected boolean useHelp;
	/**
	 * useHelp as it was at load time; useHelp itself follows the radio buttons afterwards.
	 */
	private boolean loadedUseHelp;
	/**
	 * Starts empty and is not assigned in this class, so an unchanged OK takes the "false" branch
	 * unless it is set.
	 */
	private String filePath = "";
	/**
	 * @wbp.parser.constructor
	 */
	public SystemConfigWindow(Shell parent, int style) {
		// Loads no property values; the one-argument constructor calls this and then reads them,
		// and createContents needs them set before it fills the text fields.
		super(parent, style);
	}
	/**
	 * Reads the current settings before any widget exists, so the values are ready when open calls
	 * createContents.
	 */
	public SystemConfigWindow(Shell parent) {
		this(parent, SWT.NONE);
		overTime_value = CommonUtil.getPropertyValue("overtime");
		cliNum_value = CommonUtil.getPropertyValue("maxConnectNumber");
		// A missing isUseHelp or the exact text "true" turns help on, as the radios show it; any
		// other value leaves both false.
		String ishelp = CommonUtil.getPropertyValue("isUseHelp");
		if(ishelp == null || ishelp.equals("true")){
			useHelp = true;
			loadedUseHelp = true;
		}else{
			useHelp = false;
			loadedUseHelp = false;
		}
	}
	/**
	 * Blocks in its own dispatch loop until OK, Cancel or the close box disposes the shell, then
	 * returns whatever result was set.
	 */
	public Object open() {
		createContents();
		CommonUtil.center(shell.getDisplay(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(217, 226, 230));
		shell.setImage(SWTResourceManager.getImage(SystemConfigWindow.class,
				"/icons/log.gif"));
		// shell.close() fires this listener as well as the close box, so it also covers OK's
		// running-system branch: a result still null there becomes false.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				if (result == null) {
					result = false;
				}
			}
		});
		shell.setLayout(new FormLayout());
		shell.setSize(356, 275);
		shell.setText(I18N.getMessageByKeyword("systemMenuItem"));

		// Light panel over the top 195 pixels holding the labels, fields and radios; the OK and
		// Cancel buttons sit below it, from 210 to 231.
		Composite group = new Composite(shell, SWT.NONE);
		group.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_group = new FormData();
		fd_group.right = new FormAttachment(100, 0);
		fd_group.bottom = new FormAttachment(0, 195);
		fd_group.top = new FormAttachment(0, 0);
		fd_group.left = new FormAttachment(0, 0);
		group.setLayoutData(fd_group);
		group.setLayout(new FormLayout());

		final Label overTime = new Label(group, SWT.NONE);
		overTime.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_overTime = new FormData();
		fd_overTime.top = new FormAttachment(0, 58);
		fd_overTime.bottom = new FormAttachment(0, 70);
		overTime.setLayoutData(fd_overTime);
		overTime.setText(I18N.getMessageByKeyword("overTime"));
		overTime.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NONE));

		final Label cliNumber = new Label(group, SWT.NONE);
		cliNumber.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_cliNumber = new FormData();
		fd_cliNumber.right = new FormAttachment(0, 115);
		fd_cliNumber.left = new FormAttachment(0, 3);
		fd_cliNumber.top = new FormAttachment(0, 5);
		cliNumber.setLayoutData(fd_cliNumber);
		cliNumber.setText(I18N.getMessageByKeyword("cliNumber"));
		cliNumber.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NONE));

		final Label inputMode = new Label(group, SWT.NONE);
		inputMode.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_inputMode = new FormData();
		fd_inputMode.left = new FormAttachment(0, 6);
		fd_inputMode.right = new FormAttachment(0, 210);
		fd_inputMode.top = new FormAttachment(0, 105);
		inputMode.setLayoutData(fd_inputMode);
		inputMode.setText(I18N.getMessageByKeyword("inputMode"));
		inputMode.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NONE));

		// Selecting a radio updates useHelp, which OK later writes and isModify compares with
		// loadedUseHelp.
		Button yesUse = new Button(group, SWT.RADIO);
		yesUse.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				useHelp = true;
			}
		});
        FormData fd_yesUse = new FormData();
        fd_yesUse.right = new FormAttachment(0, 123);
        fd_yesUse.left = new FormAttachment(0, 78);
        fd_yesUse.top = new FormAttachment(0, 135);
        yesUse.setLayoutData(fd_yesUse);
		yesUse.setText(I18N.getMessageByKeyword("yesUse"));
		yesUse.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NONE));
		yesUse.setBackground(SWTResourceManager.getColor(240, 240, 240));

		Button noUse = new Button(group, SWT.RADIO);
		noUse.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				useHelp = false;
			}
		});
		// Picks the starting radio by reading the property again with the same rule the
		// constructor used, so the shown radio matches useHelp.
		String ishelp = CommonUtil.getPropertyValue("isUseHelp");
		if(ishelp == null){
			ishelp = "true";
		}
		if(ishelp.equals("true")){
			yesUse.setSelection(true);
		}else{
			noUse.setSelection(true);
		}
		
		
		
		
		FormData fd_noUse = new FormData();
		fd_noUse.top = new FormAttachment(yesUse, 0, SWT.TOP);
		// No sits level with Yes, starting at the inputMode label's right edge (x 210).
		fd_noUse.left = new FormAttachment(inputMode, 0, SWT.RIGHT);
		noUse.setLayoutData(fd_noUse);
		noUse.setText(I18N.getMessageByKeyword("noUse"));
		noUse.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NONE));
		noUse.setBackground(SWTResourceManager.getColor(240, 240, 240));

		cliNum_Text = new Text(group, SWT.BORDER);
		cliNum_Text.setText(cliNum_value);
		FormData fd_cliNum_Text = new FormData();
		fd_cliNum_Text.right = new FormAttachment(noUse, 0, SWT.RIGHT);
		fd_cliNum_Text.top = new FormAttachment(cliNumber, 0, SWT.TOP);
		fd_cliNum_Text.left = new FormAttachment(0, 120);
		cliNum_Text.setLayoutData(fd_cliNum_Text);

		overTime_Text = new Text(group, SWT.BORDER);
		// The overTime label is placed horizontally only now that overTime_Text exists: it spans
		// from 117 to 5 pixels left of that field.
		fd_overTime.left = new FormAttachment(overTime_Text, -117, SWT.LEFT);
		fd_overTime.right = new FormAttachment(overTime_Text, -5, SWT.LEFT);
		overTime_Text.setText(overTime_value);
		FormData fd_overTime_Text = new FormData();
		fd_overTime_Text.right = new FormAttachment(noUse, 0, SWT.RIGHT);
		fd_overTime_Text.top = new FormAttachment(overTime, 0, SWT.TOP);
		// Aligning its left edge to cliNum_Text makes both fields start at x 120 and end at No's
		// right edge.
		fd_overTime_Text.left = new FormAttachment(cliNum_Text, 0,
				SWT.LEFT);
		overTime_Text.setLayoutData(fd_overTime_Text);
		
		final Label unit_clinum = new Label(group, SWT.NONE);
		unit_clinum.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_unit_clinum = new FormData();
		fd_unit_clinum.left = new FormAttachment(cliNum_Text, 5,SWT.RIGHT);
		fd_unit_clinum.right = new FormAttachment(100, -5);
		fd_unit_clinum.bottom = new FormAttachment(cliNum_Text, 12, SWT.TOP);
		fd_unit_clinum.top = new FormAttachment(cliNum_Text, 0, SWT.TOP);
		unit_clinum.setLayoutData(fd_unit_clinum);
		unit_clinum.setText(I18N.getMessageByKeyword("unit_clinum"));
		unit_clinum.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NONE));
		
		
		final Label unit_overtime = new Label(group, SWT.NONE);
		unit_overtime.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_unit_overtime = new FormData();
		fd_unit_overtime.left = new FormAttachment(overTime_Text, 5,SWT.RIGHT);
		fd_unit_overtime.right = new FormAttachment(100, -5);
		fd_unit_overtime.top = new FormAttachment(overTime_Text, 0, SWT.TOP);
		unit_overtime.setLayoutData(fd_unit_overtime);
		unit_overtime.setText(I18N.getMessageByKeyword("unit_overtime"));
		unit_overtime.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NONE));
		
		
		
		
		
		final Button button_ok = new Button(shell,SWT.NONE);
		button_ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Order matters: validation first, then change detection, then the running check;
				// invalid input returns with the dialog still open for correction.
				String cliNum = cliNum_Text.getText();
				String timeOut = overTime_Text.getText();
				if (checkInputText(cliNum, timeOut)) {
					if (isModify(cliNum, timeOut, loadedUseHelp)) {

						// While CommonUtil.isExecuting is set, nothing is written: the warning is
						// shown and the dialog closes, leaving the close listener to set result to
						// false.
						if (CommonUtil.isExecuting) {

							MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION
									| SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("systemRunning"));
							box.open();
							shell.close();
							return;
						} else {
							CommonUtil.writeProperties("maxConnectNumber",
									cliNum);

							CommonUtil
									.writeProperties("overtime", timeOut);
							// isUseHelp is stored as the exact text "true" or "false", the form
							// both readers of the property accept.
							if(useHelp){
								CommonUtil.writeProperties("isUseHelp","true");
							}else{
								CommonUtil.writeProperties("isUseHelp","false");
							}
							result = "true";
						}
					} else {
						// Nothing changed: result is "true" only when filePath is non-empty and
						// nothing is executing, otherwise "false"; while executing, the same
						// warn-and-close path as above applies.
						if (filePath != null && !filePath.equals("")) {
							if (CommonUtil.isExecuting) {
								MessageBox box = new MessageBox(shell,
										SWT.ICON_QUESTION | SWT.YES);
								box
										.setText(I18N
												.getMessageByKeyword("warn"));
								box
										.setMessage(I18N
												.getMessageByKeyword("systemRunning"));
								box.open();
								shell.close();
								return;
							} 
							else {
								result = "true";
							}

						} else {
							result = "false";
						}

					}
				} else {
					return;
				}
				// Reached only after a result string was set; initLanguageMap runs before the
				// shell closes.
				CommonUtil.initLanguageMap();
				shell.close();
			}
		});

		FormData fd_button_ok = new FormData();
		fd_button_ok.bottom = new FormAttachment(0, 231);
		fd_button_ok.top = new FormAttachment(0, 210);
		fd_button_ok.right = new FormAttachment(0, 213);
		fd_button_ok.left = new FormAttachment(0, 135);
		button_ok.setLayoutData(fd_button_ok);
		String SystemConfigButton = I18N.getMessageByKeyword("okButton");
		// Each paint loads icons/SystemConfigButton.png on CreateContents.display, draws it at the
		// button's top-left, and then disposes both the image and the GC.
		DrawButtonPic.DrawPicType("SystemConfigButton", SystemConfigButton);
		button_ok.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Image image = new Image(CreateContents.display,
						"icons/SystemConfigButton.png");
				GC gc = new GC(button_ok);
				gc.drawImage(image, 0, 0);
				image.dispose();
				gc.dispose();
			}
		});

		
		final Button button_cancel = new Button(shell,SWT.NONE);
		button_cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Set before close, so the close listener finds a non-null result and leaves it
				// alone.
				result = false;
				shell.close();
			}
		});

		FormData fd_button_cancel = new FormData();
		fd_button_cancel.left = new FormAttachment(0, 257);
		fd_button_cancel.right = new FormAttachment(0, 335);
		// Cancel shares OK's top and is 21 pixels tall, the same height as OK.
		fd_button_cancel.bottom = new FormAttachment(button_ok, 21, SWT.TOP);
		fd_button_cancel.top = new FormAttachment(button_ok, 0, SWT.TOP);
		button_cancel.setLayoutData(fd_button_cancel);
		String SystemCancleButton = I18N.getMessageByKeyword("cancleButton");
		DrawButtonPic.DrawPicType("SystemCancleButton", SystemCancleButton);
		button_cancel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Image image = new Image(CreateContents.display,
						"icons/SystemCancleButton.png");
				GC gc = new GC(button_cancel);
				gc.drawImage(image, 0, 0);
				image.dispose();
				gc.dispose();
			}
		});

	}

	/**
	 * Returns true when any of the three values differs from the loaded ones, comparing the
	 * strings exactly, so "010" differs from "10". As a side effect it sets the sysconfig-change
	 * flag only when the client count differs. Example: loaded 10 and 600, entered 10 and 900
	 * gives true with the flag false; 12 and 600 gives true with the flag true.
	 */
	private boolean isModify(String cliNum, String timeOut, boolean loadedUseHelp) {

		if (overTime_value.equals(timeOut) && cliNum_value.equals(cliNum) && useHelp == loadedUseHelp) {
			return false;
		} else {
			if(!cliNum_value.equals(cliNum)){
				CommonUtil.setSysconfigChange(true);
			}else{
				CommonUtil.setSysconfigChange(false);
			}
			return true;
		}

	}
	/**
	 * Checks, in order, that neither field is empty, that the client count is 1 to 32 and that the
	 * timeout is 180 to 18000. The first failure shows one warning and focuses the field to fix.
	 * Example: "33" fails the range and "3a" fails parsing with its own message. A timeout of
	 * "179" fails the range, and a non-numeric timeout gets the same message as an out-of-range
	 * one.
	 */
	private boolean checkInputText(String cliNum, String timeOut) {
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
		box.setText(I18N.getMessageByKeyword("warn"));
		// Either field being empty focuses the client field, even when only the timeout is empty.
		if (cliNum.equals("") || timeOut.equals("")) {
			box.setMessage(I18N.getMessageByKeyword("validateParamSetting"));
			box.open();
			cliNum_Text.setFocus();
			return false;
		}
		try {
			int cli = Integer.parseInt(cliNum);
			if(cli <= 0 || cli > 32){
				box.setMessage(I18N.getMessageByKeyword("validateCliNum"));
				box.open();
				cliNum_Text.setFocus();
				return false;
			}
		} catch (Exception e) {
			box.setMessage(I18N.getMessageByKeyword("validateCliNumType"));
			box.open();
			cliNum_Text.setFocus();
			return false;
		}
		try {
			int time = Integer.parseInt(timeOut);
			if(time < 180 || time > 18000){
				box.setMessage(I18N.getMessageByKeyword("validateOverTime"));
				box.open();
				overTime_Text.setFocus();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			box.setMessage(I18N.getMessageByKeyword("validateOverTime"));
			box.open();
			overTime_Text.setFocus();
			return false;
		}
		return true;

	}
}

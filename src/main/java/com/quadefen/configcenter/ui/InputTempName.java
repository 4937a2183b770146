/*
 * Shows a modal dialog that asks for a template name and a description and hands them back to the
 * caller. open builds the widgets, runs the SWT event loop until the shell is disposed, and
 * returns result. The OK handler sets result to name, "&", description (for example "Alpha" and
 * "first" give "Alpha&first"), and cancel sets it to null. When an arg array is given, arg[0]
 * fills the name box and makes it read-only, and arg[1], if present, fills the description; in
 * that case a name already in the template XML is accepted, while with no arg such a name is
 * refused.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.DrawButtonPic;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.LoadXMLUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * Swt get a tempname dialog.
 * 
 */

public class InputTempName extends Dialog {

	/**
	 * Public and static, so other classes can reach the most recent dialog's text boxes, and each
	 * new dialog replaces them.
	 */
	public static Text descBox;
	public static Text nameBox;
	/**
	 * Stays null unless OK succeeds, so closing from the title bar also yields null.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Null means a new template; a non-null array fixes the name and lets it match an existing
	 * template.
	 */
	private String[] arg = null;
	/**
	 * Used only to name the file in the read-error message.
	 */
	String templateXml = "resource/templateMenu.xml";

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public InputTempName(Shell parent, int style) {
		super(parent, style);
	}

	public InputTempName(Shell parent) {
		this(parent, SWT.NONE);
	}

	public InputTempName(Shell parent, String[] arg) {
		this(parent, SWT.NONE);
		this.arg = arg;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// open returns only after the shell is disposed, so the caller waits here while
		// readAndDispatch keeps the dialog responsive.
		Display display = getParent().getDisplay();
		createContents();
		CommonUtil.center(display, shell);
		shell.open();
		shell.layout();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(217, 226, 230));
		shell.setImage(SWTResourceManager.getImage(InputTempName.class,
				"/icons/log.gif"));
		shell.setLayout(new FormLayout());
		shell.setSize(328, 238);
		shell.setText(I18N.getMessageByKeyword("inputTemplateName"));

		// The group covers the top 165 pixels; the buttons are placed on the shell below it, from
		// 175 to 196.
		Composite group = new Composite(shell, SWT.SHADOW_ETCHED_IN);
		group.setBackground(SWTResourceManager.getColor(240, 240, 240));
		group.setLayout(new FormLayout());
		FormData fd_group = new FormData();
		fd_group.right = new FormAttachment(100, 0);
		fd_group.bottom = new FormAttachment(0, 165);
		fd_group.top = new FormAttachment(0, 0);
		fd_group.left = new FormAttachment(0, 0);
		group.setLayoutData(fd_group);
		group.setForeground(SWTResourceManager.getColor(255, 0, 0));

		Label label = new Label(group, SWT.NONE);
		label.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(0, 20);
		fd_label.top = new FormAttachment(0, 8);
		fd_label.right = new FormAttachment(0, 101);
		fd_label.left = new FormAttachment(0, 5);
		label.setLayoutData(fd_label);
		label.setText(I18N.getMessageByKeyword("label"));
		label.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		nameBox = new Text(group, SWT.BORDER);
		FormData fd_nameBox = new FormData();
		fd_nameBox.bottom = new FormAttachment(0, 23);
		fd_nameBox.top = new FormAttachment(0, 5);
		fd_nameBox.left = new FormAttachment(0, 106);
		nameBox.setLayoutData(fd_nameBox);
		if (arg != null) {
			nameBox.setText(arg[0]);
			nameBox.setEditable(false);
		}

		Label descLabel = new Label(group, SWT.NONE);
		descLabel.setBackground(SWTResourceManager.getColor(240, 240, 240));
		FormData fd_descLabel = new FormData();
		// The label ends 5 pixels before the name box, which begins at 106, so the label's right
		// edge is at 101.
		fd_descLabel.right = new FormAttachment(nameBox, -5, SWT.LEFT);
		fd_descLabel.left = new FormAttachment(0, 5);
		fd_descLabel.top = new FormAttachment(0, 35);
		descLabel.setLayoutData(fd_descLabel);
		descLabel.setText(I18N.getMessageByKeyword("descLabel"));
		descLabel.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));

		descBox = new Text(group, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL
				| SWT.MULTI);
		// The name box's right edge is set only here, once descBox exists, so both boxes end at
		// descBox's right edge of 305.
		fd_nameBox.right = new FormAttachment(descBox, 0, SWT.RIGHT);
		FormData fd_descBox = new FormData();
		fd_descBox.left = new FormAttachment(0, 50);
		fd_descBox.right = new FormAttachment(0, 305);
		fd_descBox.bottom = new FormAttachment(descLabel, 83, SWT.BOTTOM);
		// The description box runs from 5 to 83 pixels below the label's bottom, which gives it 78
		// pixels of height.
		fd_descBox.top = new FormAttachment(descLabel, 5, SWT.BOTTOM);
		descBox.setLayoutData(fd_descBox);
		if (arg != null) {
			// The description is optional in arg; a one-element array leaves the box empty.
			if (arg.length > 1) {
				descBox.setText(arg[1]);
				descBox.setFocus();
			}
		}

		final Button okButton = new Button(shell, SWT.NONE);
		FormData fd_okButton = new FormData();
		fd_okButton.right = new FormAttachment(0, 198);
		fd_okButton.bottom = new FormAttachment(0, 196);
		fd_okButton.top = new FormAttachment(0, 175);
		fd_okButton.left = new FormAttachment(0, 120);
		okButton.setLayoutData(fd_okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {

				// Trimming makes a name of only spaces count as empty.
				String temText = nameBox.getText().trim();
				Document doc;
				// If the name of template is empty.
				if (temText.equals("") || temText == null) {
					MessageBox box2 = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					box2.setText(I18N.getMessageByKeyword("alert"));
					box2.setMessage(I18N.getMessageByKeyword("templateNameBox"));
					box2.open();
					nameBox.setFocus();
					return;

				} else {
					// If the name of template is exist.
					try {
						doc = LoadXMLUtil.getTemplateXml();

						// Each /root/template element is a stored template, and its name attribute
						// is compared with the entered name below.
						List<Node> list = doc.selectNodes("/root/template");
						String desc = descBox.getText().trim();
						// With no stored templates, any non-empty name is accepted.
						if (list.size() == 0) {
							result = temText + "&" + desc;
						} else {
							for (int i = 0; i < list.size(); i++) {
								Node node = list.get(i);
								// The comparison ignores case, so "Alpha" clashes with a stored
								// "ALPHA".
								if (node.valueOf("@name").equalsIgnoreCase(
										temText)) {
									if (arg == null) {
										MessageBox box2 = new MessageBox(shell,
												SWT.ICON_WARNING | SWT.YES);
										box2.setText(I18N
												.getMessageByKeyword("alert"));
										box2.setMessage(I18N
												.getMessageByKeyword("templatemessage"));
										box2.open();
										nameBox.setFocus();
										return;

									} else {
										// When editing, the matching entry is the template being
										// edited, so its own name is accepted.
										result = temText + "&" + desc;
									}
								} else {
									result = temText + "&" + desc;
								}
							}
						}
					} catch (DocumentException e) {
						// If the template XML cannot be read, the dialog says so and stays open,
						// so the entered name is not lost.
						e.printStackTrace();
						MessageBox box2 = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box2.setText(I18N.getMessageByKeyword("error"));
						box2.setMessage(I18N.getMessageByKeyword("openFileFail") + " " + templateXml);
						box2.open();
						return;
					}
				}
				// Reached only after result is set; disposing the shell ends the loop in open.
				shell.close();
				shell.dispose();
			}
		});
		String InputOKButton = I18N.getMessageByKeyword("okButton");
		// The paint listener below reads its image from icons/InputOKButton.png, a path relative
		// to the working directory.
		DrawButtonPic.DrawPicType("InputOKButton", InputOKButton);
		okButton.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Each paint loads the PNG again and draws it at the button's top-left corner; the
				// Image and GC are disposed right away because SWT graphics objects hold
				// operating-system resources that garbage collection does not free.
				GC gc = new GC(okButton);
				Image image = new Image(CreateContents.display,
						"icons/InputOKButton.png");
				gc.drawImage(image, 0, 0);
				image.dispose();
				gc.dispose();
			}
		});
		final Button cancleButton = new Button(shell, SWT.NONE);
		FormData fd_cancleButton = new FormData();
		fd_cancleButton.left = new FormAttachment(0, 235);
		// Cancel uses OK's top and bottom edges, so both buttons stay on one row.
		fd_cancleButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancleButton.right = new FormAttachment(0, 313);
		fd_cancleButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		cancleButton.setLayoutData(fd_cancleButton);
		cancleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {

				// Set to null explicitly so the caller can tell a cancel from an accepted name.
				result = null;
				shell.close();
				shell.dispose();

			}
		});
		String InputCancleButton = I18N.getMessageByKeyword("cancleButton");
		DrawButtonPic.DrawPicType("InputCancleButton", InputCancleButton);
		cancleButton.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Same load, draw and dispose on every paint as the OK button, using
				// icons/InputCancleButton.png.
				GC gc = new GC(cancleButton);
				Image image = new Image(CreateContents.display,
						"icons/InputCancleButton.png");
				gc.drawImage(image, 0, 0);
				image.dispose();
				gc.dispose();
			}
		});
	}
}

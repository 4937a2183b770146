/*
 * A modal About dialog that shows an image, the localized product name, the version and the
 * company text from properties, with one custom-painted close button. open builds the contents,
 * centers the shell and runs a local event loop until the shell is disposed. A key listener on the
 * button swaps in a longer version string.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.DrawButtonPic;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AboutWindow extends Dialog {

	private Text version;

	protected Object result;
	protected Shell shell;
	final int keyCode = 'c';
	Button button;
	
	int state=1;
	
	public AboutWindow(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * @wbp.parser.constructor
	 */
	public AboutWindow(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Blocks the caller until the dialog closes. Focus goes to the button because the key listener
	 * for the long version string is attached there.
	 */
	public Object open() {
		createContents(); 
		CommonUtil.center(shell.getDisplay(), shell);
		shell.open();
		shell.layout();
		button.setFocus();

		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open, and the shell has a fixed size of 366 by 223 pixels.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(SWTResourceManager.getColor(217, 226, 230));
		shell.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		shell.setSize(366, 223);
		shell.setText(I18N.getMessageByKeyword("about"));

		// The group fills the full width and the top 145 pixels. Inside it the image spans 0 to 70
		// pixels down and stops 5 pixels short of the right edge.
		Composite group = new Composite(shell, SWT.NONE);
		FormData fd_group = new FormData();
		fd_group.bottom = new FormAttachment(0, 145);
		fd_group.right = new FormAttachment(100, 0);
		fd_group.top = new FormAttachment(0, 0);
		fd_group.left = new FormAttachment(0, 0);
		group.setLayoutData(fd_group);
		group.setLayout(new FormLayout());

		CLabel label_P = new CLabel(group, SWT.NONE);
		label_P.setImage(SWTResourceManager.getImage(AboutWindow.class, "/icons/about.jpg"));
		FormData fd_label_P = new FormData();
		fd_label_P.right = new FormAttachment(100, -5);
		fd_label_P.bottom = new FormAttachment(0, 70);
		fd_label_P.left = new FormAttachment(0, 0);
		fd_label_P.top = new FormAttachment(0, 0);
		label_P.setLayoutData(fd_label_P);

		Label systemName = new Label(group, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.right = new FormAttachment(label_P, 0, SWT.RIGHT);
		fd_label.left = new FormAttachment(label_P, 0, SWT.LEFT);
		fd_label.top = new FormAttachment(label_P, 5, SWT.BOTTOM);
		systemName.setLayoutData(fd_label);
		systemName.setFont(SWTResourceManager.getFont("Sans", 9, SWT.NORMAL));
		systemName.setText(" "+ I18N.getMessageByKeyword("shellText"));

		// A read-only Text rather than a Label, so the version can be selected. Its bottom is
		// pinned 110 pixels from the top.
		version = new Text(group, SWT.READ_ONLY | SWT.WRAP);
		FormData fd_text = new FormData();
		fd_text.right = new FormAttachment(systemName, 0, SWT.RIGHT);
		fd_text.bottom = new FormAttachment(0, 110);
		fd_text.top = new FormAttachment(systemName, 5, SWT.BOTTOM);
		fd_text.left = new FormAttachment(systemName, 0, SWT.LEFT);
		version.setLayoutData(fd_text);
		version.setFont(SWTResourceManager.getFont("Sans", 9, SWT.NORMAL));
		version.setText(" "+ CommonUtil.getPropertyValue("version"));

		Label label_1 = new Label(group, SWT.NONE);
		FormData fd_label_1 = new FormData();
		fd_label_1.right = new FormAttachment(version, 0, SWT.RIGHT);
		fd_label_1.top = new FormAttachment(version, 5, SWT.BOTTOM);
		fd_label_1.left = new FormAttachment(version, 0, SWT.LEFT);
		label_1.setLayoutData(fd_label_1);
		label_1.setFont(SWTResourceManager.getFont("Sans", 9, SWT.NORMAL));
		label_1.setText(" "+ CommonUtil.getPropertyValue("companyInfo"));

		// Absolute placement: x from 135 to 213 (78 px wide), y from 160 to 181 (21 px tall).
		button = new Button(shell, SWT.NONE);
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(0, 181);
		fd_button.top = new FormAttachment(0, 160);
		fd_button.right = new FormAttachment(0, 213);
		fd_button.left = new FormAttachment(0, 135);
		button.setLayoutData(fd_button);
		String btnNmae = I18N.getMessageByKeyword("aboutButton");
		// Receives the same "aboutWindowButton" name as the image file that the paint listener
		// loads.
		DrawButtonPic.DrawPicType("aboutWindowButton",btnNmae);

		button.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				// GC and Image are created and disposed on every paint, so no native handles
				// outlive a repaint. The image path is relative to the working directory; the image
				// is loaded first, so a failed load leaves no GC behind.
				Image image = new Image(CreateContents.display,"icons/"+"aboutWindowButton"+".png");
				GC gc = new GC(button);
				gc.drawImage(image, 0, 0);
				image.dispose();
				gc.dispose();
			}
		});

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Closing disposes the shell, which ends the event loop in open.
				shell.close();
			}
		});

		// Ctrl+Shift+C shows the full version with build date
		button.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent arg0) {

				// stateMask must equal exactly Ctrl+Shift, so an extra modifier such as Alt does
				// not match. SWT reports the letter key as lowercase 'c' even with Shift held.
				if(arg0.stateMask==(SWT.CTRL|SWT.SHIFT) && arg0.keyCode == 'c'){
					// For example, version "2.1", version1 "5" and submitDate "D" give " 2.1.5.D".
					String ss = " "+ CommonUtil.getPropertyValue("version") + "."+CommonUtil.getPropertyValue("version1") +"."+ CommonUtil.getPropertyValue("submitDate");
					version.setText(ss);
				}
			}

		});
	}
}

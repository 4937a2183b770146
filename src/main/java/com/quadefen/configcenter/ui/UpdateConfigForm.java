/*
 * Shows a small modal dialog for importing a configuration XML chosen through a file browser. OK
 * checks that a path is chosen and that its file name contains "xml", then calls importConfigXml.
 * That copies the file to ./resource/DiskConfig.xml, reads the config table through LoadConfigXml
 * and copies the firmware files it names into ./firmware/tool/. The buttons and text field are
 * static, so they refer to the widgets of the latest dialog built. OK and Exit are disabled while
 * the handler runs and re-enabled on each of its return paths.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.DrawButtonPic;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.ImportConfigXml;
import com.quadefen.configcenter.util.LoadConfigXml;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UpdateConfigForm extends Dialog{
	protected Object result;
	protected Shell shell;
	public static Display display = null;
	public static Text comfigXmlTxt;
	public static Button browsBtn;
	public static Button okBtn;
	public static Button exitBtn;
	public UpdateConfigForm(Shell parent, int style) {
		super(parent, style);
	}
	public UpdateConfigForm(Shell parent) {
		this(parent, SWT.NONE);
	}
	/**
	 * Places the shell at the fixed screen point 450,400 and dispatches events until it is
	 * disposed; nothing in this class sets result, so this returns null.
	 */
	public Object open() {
		createContents();
		shell.setLocation(450, 400);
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
		shell.setBackground(SWTResourceManager.getColor(217, 226,230));
		shell.setSize(302, 120);
		shell.setText(I18N.getMessageByKeyword("shellText"));

		okBtn = new Button(shell, SWT.NONE);
		String updateConfigButton = I18N.getMessageByKeyword("aboutButton");
		DrawButtonPic.DrawPicType("updateConfigButton", updateConfigButton);
		okBtn.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Image image = new Image(CreateContents.display,"icons/updateConfigButton.png");
				GC gc = new GC(okBtn);
				gc.drawImage(image, 0, 0);
				image.dispose();
				gc.dispose();
			}
		});
		okBtn.setBounds(104, 56, 78, 21);
		okBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both buttons are disabled first, so every return below must enable them again.
				okBtn.setEnabled(false);
				exitBtn.setEnabled(false);
				if (comfigXmlTxt.getText().trim().equals("")) {
					MessageBox box2 = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
					box2.setText(I18N.getMessageByKeyword("alert"));
					box2.setMessage(I18N.getMessageByKeyword("selectConfigWarnning"));
					box2.open();
					okBtn.setEnabled(true);
					exitBtn.setEnabled(true);
					return;
				}
				String path = comfigXmlTxt.getText().trim();
				// The system's separator splits the path. With none, index is -1 and the whole
				// path is the file name. The test is a case-insensitive substring match, so
				// "a.XML" passes.
				int index = path.lastIndexOf(File.separator);
				String fileName = path.substring(index + 1);
				if (!fileName.toLowerCase().contains("xml")) {
					MessageBox box2 = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
					box2.setText(I18N.getMessageByKeyword("alert"));
					box2.setMessage(I18N.getMessageByKeyword("configfiletypeerror"));
					box2.open();
					okBtn.setEnabled(true);
					exitBtn.setEnabled(true);
					return;
				}
				
				importConfigXml(comfigXmlTxt.getText().trim());
			}
		});

		exitBtn = new Button(shell, SWT.NONE);
		String updateExitButton = I18N.getMessageByKeyword("exiteMenuItem");
		DrawButtonPic.DrawPicType("updateExitButton", updateExitButton);
		exitBtn.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Image image = new Image(CreateContents.display,"icons/updateExitButton.png");
				GC gc = new GC(exitBtn);
				gc.drawImage(image, 0, 0);
				image.dispose();
				gc.dispose();
			}
		});
		exitBtn.setImage(new Image(CreateContents.display,"icons/updateExitButton.png"));
		exitBtn.setBounds(208, 56, 78, 21);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// dispose ends open's loop directly, without a close event.
				shell.dispose();
			}
		});

		Composite group = new Composite(shell, SWT.NONE);
		group.setBounds(0, 0, 296, 50);
		group.setBackground(new Color(null, 240, 240, 240));

		comfigXmlTxt = new Text(group, SWT.BORDER | SWT.READ_ONLY);
		comfigXmlTxt.setBounds(10, 18, 230, 22);

		browsBtn = new Button(group, SWT.NONE);
		browsBtn.setBounds(246, 20, 40, 21);
		browsBtn.setText("...");
		browsBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
				fileDialog.setText(I18N.getMessageByKeyword("nopenfile"));
				// Browsing starts at C:\ with all files shown; cancelling keeps any earlier choice
				// in the field.
				fileDialog.setFilterPath("C:\\");
				String[] filterExt = { "*.*" };
				fileDialog.setFilterExtensions(filterExt);
				String pathfile = fileDialog.open();
				if (pathfile != null) {
					comfigXmlTxt.setText(pathfile);
				} else {
					if (comfigXmlTxt.getText().equals("")) {
						comfigXmlTxt.setText("");
					}
				}
			}
		});
	}

	protected void checkSubclass() {
	}

	/**
	 * Resolves both paths to canonical form, which removes "." and ".." segments. It appends a
	 * separator to the base so that a prefix match means real containment: base /x/tool becomes
	 * /x/tool/, so /x/toolbox/a is rejected. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The XML copy must succeed before any firmware is considered; if it fails, only the failure
	 * message appears. The table's values serve as firmware file names relative to both the source
	 * and the target folder.
	 */
	private void importConfigXml(String path){
		String toPath = "./resource/DiskConfig.xml";
		String toPath2 = "./firmware/tool/";
		boolean isok = ImportConfigXml.saveFileToFile(path, toPath);
		if(isok){
			Hashtable talbe = LoadConfigXml.GetConfigSetting();
			int index=path.lastIndexOf(File.separator);
			// Firmware is taken from a "firmware" folder beside the XML; for example
			// "/cfg/a.xml" gives "/cfg/firmware/".
			String fromPath = path.substring(0,index) + File.separator + "firmware" + File.separator;
			// copy every firmware file listed in the config that is not present yet; the names
			// of those that fail are shown instead of the success
			String failed = "";
			Iterator it = talbe.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = talbe.get(key).toString();
				String realFromPath = fromPath + value;
				String realToPath = toPath2 + value;
				File file = new File(realToPath);
				// Entries that resolve outside ./firmware/tool/ or outside the source firmware
				// folder are skipped silently and are not listed as failures.
				if (!isInsideFolder(new File(toPath2), file)
						|| !isInsideFolder(new File(fromPath), new File(realFromPath))) {
					continue;
				}
				if(!file.exists()){
					if(!ImportConfigXml.saveFileToFile(realFromPath, realToPath)){
						failed += " " + value;
					}
				}
			}
			MessageBox box2 = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
			// An empty failure list gives the success title and message; otherwise the alert title
			// and firmwareCopyFail followed by the space-separated names.
			box2.setText(I18N.getMessageByKeyword(failed.equals("") ? "messagetop" : "alert"));
			box2.setMessage(failed.equals("") ? I18N.getMessageByKeyword("updateConfigfilesuc")
					: I18N.getMessageByKeyword("firmwareCopyFail") + failed);
			box2.open();
			okBtn.setEnabled(true);
			exitBtn.setEnabled(true);
		}else{
			MessageBox box2 = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
			box2.setText(I18N.getMessageByKeyword("alert"));
			box2.setMessage(I18N.getMessageByKeyword("updateConfigfilefail"));
			box2.open();
			okBtn.setEnabled(true);
			exitBtn.setEnabled(true);
		}
	}

}

/*
 * A modal SWT dialog that lists the templates returned by LoadXMLUtil.getTemplate(), previews the
 * content and description of the selected one, and then deletes it from the template XML, loads it
 * into the main editor, or hands it back to the caller. open() builds the widgets with
 * createContents() and then runs the event loop until a handler disposes the shell, after which it
 * returns result. Selecting an entry runs doPrecess(), which fills the preview and enables the
 * buttons. setButtonStatus() keeps each button's drawn image in step with its enabled state. The
 * handlers read and write static state in CreateContents, AbstractActionListener and CommonUtil.
 * In addMacro mode the list holds only templates whose isMacro is "false", and only OK stays
 * usable.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.actionListener.SaveFileAction;
import com.quadefen.configcenter.actionListener.SaveFileAsAction;
import com.quadefen.configcenter.actionListener.SaveTemplateAction;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.DrawButtonPic;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;
import com.quadefen.configcenter.util.LoadXMLUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MoreTemplateWindow extends Dialog {

	private Text descTemplateText;
	private Text previewTemplateText;
	private List list;
	/**
	 * Null when Cancel is pressed or the window is closed; otherwise the "&"-joined string built
	 * by the OK handler.
	 */
	protected Object result;
	Button cancleButton;
	Button deleteButton;
	Button modifyButton;
	Button okButton;
	/**
	 * When true, loadData() filters the list to non-macro templates, doPrecess() keeps Modify and
	 * Delete disabled, and OK also returns the description.
	 */
	boolean addMacro=false;
	protected Shell shell;
	/**
	 * Set only by the one-argument constructor. The Delete and Modify handlers use it, and both
	 * buttons stay disabled in addMacro mode.
	 */
	private Shell parent;
	/**
	 * Path that the Delete handler saves the edited template document to; it also appears in the
	 * error messages.
	 */
	String templateXml="resource/templateMenu.xml";
	
	public MoreTemplateWindow(Shell parent, int style) {
		super(parent, style);
	}
	public MoreTemplateWindow(Shell parent) {
		this(parent, SWT.NONE); 
		this.parent=parent;
	}
	public MoreTemplateWindow(Shell parent,boolean addMacro) {
		this(parent, SWT.NONE); 
		this.addMacro=addMacro;
	}
	
	/**
	 * Blocks the caller until the dialog's shell is disposed. A DocumentException from loading the
	 * template list in createContents() is thrown before the shell is opened.
	 */
	public Object open() throws DocumentException {
		createContents();
		Display display=getParent().getDisplay();
		CommonUtil.center(display,shell);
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
	 * Builds the whole dialog. Template loading happens here through loadData(), so a
	 * DocumentException aborts construction.
	 */
	protected void createContents() throws DocumentException {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		//设置整个弹出框的布局
		shell.setLayout(new FormLayout());
		shell.setBackground(SWTResourceManager.getColor(217, 226, 230));
		shell.setImage(SWTResourceManager.getImage(MoreTemplateWindow.class, "/icons/log.gif"));
		shell.setSize(490, 469);
		shell.setText(I18N.getMessageByKeyword("moreTemplateWindow"));
		
		//命令框的’删除‘按钮
		final String TemplageDeleteButton = I18N.getMessageByKeyword("deleteTemplateButton");
		// Prepares the disabled-look images for Delete, Modify and OK, which start disabled.
		// Cancel gets DrawPicType because it is never disabled. Each button's paint listener loads
		// icons/<name>.png, so these calls must run before the first paint.
		DrawButtonPic.DrawPicType3("TemplageDeleteButton",TemplageDeleteButton);
		//命令框的’修改‘按钮
		final String TemplageModifyButton = I18N.getMessageByKeyword("modifyTemplate");
		DrawButtonPic.DrawPicType3("TemplageModifyButton",TemplageModifyButton);
		//命令框的’确定‘按钮
		final String TemplageOKButton = I18N.getMessageByKeyword("okButton");
		DrawButtonPic.DrawPicType3("TemplageOKButton",TemplageOKButton);
		//命令框的’取消‘按钮
		final String TemplageCancleButton = I18N.getMessageByKeyword("cancleButton");
		DrawButtonPic.DrawPicType("TemplageCancleButton",TemplageCancleButton);
		
		//主要Group
		Composite group = new Composite(shell, SWT.NONE);
		// The main area spans the full shell width and is 350 pixels tall; the buttons sit below
		// it at y 360 to 412.
		FormData fd_group = new FormData();
		fd_group.right = new FormAttachment(100, 0);
		fd_group.bottom = new FormAttachment(0, 350);
		fd_group.left = new FormAttachment(0, 0);
		fd_group.top = new FormAttachment(0, 0);
		group.setLayoutData(fd_group);
		group.setBackground(SWTResourceManager.getColor(240, 240, 240));
		group.setLayout(new FormLayout());
		
		//allTemplateGroup
		Composite allTemplateGroup = new Composite(group, SWT.NONE);
		allTemplateGroup.setLayout(new FormLayout());
		FormData fd_allTemplateGroup = new FormData();
		fd_allTemplateGroup.bottom = new FormAttachment(0, 333);
		fd_allTemplateGroup.right = new FormAttachment(0, 160);
		fd_allTemplateGroup.left = new FormAttachment(0, 5);
		fd_allTemplateGroup.top = new FormAttachment(0, 0);
		allTemplateGroup.setLayoutData(fd_allTemplateGroup);
		allTemplateGroup.setBackground(SWTResourceManager.getColor(240, 240, 240));
		
		//allTemplateGroup标题
		final CLabel allTemplateGroupTitle = new CLabel(allTemplateGroup, SWT.NONE);
		allTemplateGroupTitle.setAlignment(SWT.LEFT);
		FormData fd_allTemplateGroupTitle = new FormData();
		fd_allTemplateGroupTitle.bottom = new FormAttachment(0, 27);
		fd_allTemplateGroupTitle.right = new FormAttachment(0, 149);
		fd_allTemplateGroupTitle.top = new FormAttachment(0, 0);
		fd_allTemplateGroupTitle.left = new FormAttachment(0, 0);
		allTemplateGroupTitle.setLayoutData(fd_allTemplateGroupTitle);
		// One background image serves the three titles and is disposed with the dialog.
		final Image titleImage = new Image(CreateContents.display, new ImageData(
				"icons/ConfigurationManager_20100310_r2_c2.png").scaledTo(149, 27));
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				titleImage.dispose();
			}
		});
		allTemplateGroupTitle.setBackgroundImage(titleImage);
		// Paints the localized title in white over the scaled background image, 5,9 from the
		// top-left. The GC and font are created and disposed on each paint.
		allTemplateGroupTitle.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = new GC(allTemplateGroupTitle);

				gc.setForeground(SWTResourceManager.getColor(255, 255, 255));
				Font font = new Font(CreateContents.display, "Arial", 12, SWT.BOLD);
				gc.setFont(font);
				gc.drawString(I18N.getMessageByKeyword("allTemplateGroup"), 5, 9, true);

				font.dispose();
				gc.dispose();
			}
		});
		
		list = new List(allTemplateGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_list = new FormData();
		fd_list.bottom = new FormAttachment(0, 315);
		fd_list.top = new FormAttachment(0, 27);
		fd_list.right = new FormAttachment(0, 149);
		fd_list.left = new FormAttachment(0, 0);
		list.setLayoutData(fd_list);
		// Key releases (for example, arrow keys moving the selection) and mouse clicks both
		// refresh the preview and the button states from the current selection.
		list.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent arg0) {
				doPrecess();
			}
		});
		list.setBackground(SWTResourceManager.getColor(240, 240, 240));
		list.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDown(MouseEvent arg0) {
				doPrecess();
			}
		});
		// Must run after list is created and before any selection can happen; doPrecess() relies
		// on the list order matching the order of the template data.
		loadData(list);
		
		//Template内容group
		Composite templatesContentGroup = new Composite(group, SWT.NONE);
		templatesContentGroup.setLayout(new FormLayout());
		FormData fd_templatesContentGroup = new FormData();
		// Replaces the earlier fixed top of the left column so that it follows the top edge of the
		// content column.
		fd_allTemplateGroup.top = new FormAttachment(templatesContentGroup, 0, SWT.TOP);
		fd_templatesContentGroup.right = new FormAttachment(0, 475);
		fd_templatesContentGroup.bottom = new FormAttachment(0, 205);
		// The content column starts 5 pixels right of the list column and is 205 pixels tall; the
		// description group below it fills down to the list column's bottom.
		fd_templatesContentGroup.left = new FormAttachment(allTemplateGroup, 5, SWT.RIGHT);
		fd_templatesContentGroup.top = new FormAttachment(0, 0);
		templatesContentGroup.setLayoutData(fd_templatesContentGroup);
		templatesContentGroup.setBackground(SWTResourceManager.getColor(240, 240, 240));
		
		//Template内容groupTitle
		final CLabel templatesContentGroupTitleLabel = new CLabel(templatesContentGroup, SWT.NONE);
		templatesContentGroupTitleLabel.setAlignment(SWT.LEFT);
		FormData fd_templatesContentGroupTitleLabel = new FormData();
		fd_templatesContentGroupTitleLabel.bottom = new FormAttachment(0, 27);
		fd_templatesContentGroupTitleLabel.right = new FormAttachment(0, 304);
		fd_templatesContentGroupTitleLabel.top = new FormAttachment(0, 0);
		fd_templatesContentGroupTitleLabel.left = new FormAttachment(0, 0);
		templatesContentGroupTitleLabel.setLayoutData(fd_templatesContentGroupTitleLabel);
		templatesContentGroupTitleLabel.setBackgroundImage(titleImage);
		templatesContentGroupTitleLabel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = new GC(templatesContentGroupTitleLabel);

				gc.setForeground(SWTResourceManager.getColor(255, 255, 255));
				Font font = new Font(CreateContents.display, "Arial", 12, SWT.BOLD);
				gc.setFont(font);
				gc.drawString(I18N.getMessageByKeyword("templatesContentGroup"), 5, 9, true);

				font.dispose();
				gc.dispose();
			}
		});
		
		//Preview Template内容Text Area
		previewTemplateText = new Text(templatesContentGroup, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
		FormData fd_previewTemplateText = new FormData();
		fd_previewTemplateText.bottom = new FormAttachment(0, 185);		
		fd_previewTemplateText.top = new FormAttachment(0, 27);
		fd_previewTemplateText.right = new FormAttachment(0, 304);
		fd_previewTemplateText.left = new FormAttachment(0, 0);
		previewTemplateText.setLayoutData(fd_previewTemplateText);
		previewTemplateText.setBackground(SWTResourceManager.getColor(240, 240, 240));
		
		//删除按钮
		deleteButton = new Button(shell, SWT.NONE);
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.top = new FormAttachment(0, 360);
		fd_deleteButton.right = new FormAttachment(0, 158);
		fd_deleteButton.bottom = new FormAttachment(0, 381);
		fd_deleteButton.left = new FormAttachment(0, 80);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				
				//当前打开的模板名字
				String shellText=CreateContents.shell.getText();
				// The title is written as "<shellText> -- <name>" when a template is loaded, so
				// the text after the first " -- " is the open template's name, e.g. "Editor --
				// Show disks" gives "Show disks".
				shellText=shellText.substring(shellText.indexOf(" -- ")+4);
				
				//选中的模板名字
				String[] selectData=list.getSelection();
				if(selectData!=null&&selectData.length>0){
					// Deleting is refused only when the selected template is the one currently
					// open and the editor is in template mode.
					if(selectData[0].equals(shellText)&&AbstractActionListener.isTemplate){
						MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK);
						box.setText(I18N.getMessageByKeyword("error"));
						box.setMessage(I18N.getMessageByKeyword("canNotDelete"));
						box.open();
						return;
					}
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					box.setText(I18N.getMessageByKeyword("warn"));
					box.setMessage(I18N.getMessageByKeyword("deleteTemplate"));
	               	int choice=box.open();
	               	if(choice==SWT.YES){
		               	Document doc;
		            	try {
		            		// The list is loaded fresh so that index i lines up with the list
		            		// widget's items. This holds when every template is listed, which is
		            		// the only case where Delete is enabled.
		            		ArrayList<?> listdata = LoadXMLUtil.getTemplate();
		       	        	
		       	        	//得到xml文档对象及文档根节点
		       	        	doc=LoadXMLUtil.getTemplateXml();
		       	        	Element rootEl = doc.getRootElement();
		       	        	
		       	        	for(int i=0;i<listdata.size();i++){
		       	    			Element node = (Element) listdata.get(i);
		       	    			if (selectData[0].equals(node.valueOf("@name"))) {
		       	    				//按名称查找要删除的模板节点
		       	    				Element deleteNode = null;
		       	    				// Looks up the element to remove in the freshly loaded
		       	    				// document by name, because listdata and doc are separate
		       	    				// loads.
		       	    				for (Node candidate : doc.selectNodes("//template")) {
		       	    					if (selectData[0].equals(candidate.valueOf("@name"))) {
		       	    						deleteNode = (Element) candidate;
		       	    						break;
		       	    					}
		       	    				}
		       	    				// The document is saved to templateXml right after the element
		       	    				// is removed. Then the list item at the same index and both
		       	    				// text areas are cleared, so the dialog matches the file.
		       	    				rootEl.remove(deleteNode);
		       	    				list.remove(i);
		       	    				LoadXMLUtil.saveTemplateXML(templateXml,doc);
		       	    				previewTemplateText.setText("");
		       	    				descTemplateText.setText("");
		       	    				break;
		       	    			}
		       	        	}
		            	}catch(DocumentException e){
		            		e.printStackTrace();
		            		// Nothing was deleted: say so and leave the dialog as it is.
		            		box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		            		box.setText(I18N.getMessageByKeyword("error"));
		            		box.setMessage(I18N.getMessageByKeyword("openFileFail") + " " + templateXml);
		            		box.open();
		            		return;
		            	}
		            	// After a delete there is no selection, so all three selection-dependent
		            	// buttons go back to disabled. Each setEnabled call is paired with the
		            	// matching image refresh.
		            	deleteButton.setEnabled(false);
		            	setButtonStatus("delete",false);
		            	modifyButton.setEnabled(false);
		            	setButtonStatus("modify",false);
		            	okButton.setEnabled(false);
		            	setButtonStatus("OK",false);
		            	try {
							// Rebuilds the parent shell's menu bar from the template file that has
							// just changed.
							parent.setMenuBar(CreateContents.createMenu(parent));
						} catch (DocumentException e) {
							e.printStackTrace();
						}
	               	}
				}
			}
		});
		// Each paint loads the button image from disk, draws it over the whole button at 0,0, and
		// disposes both the image and the GC. setButtonStatus() must therefore rewrite the file
		// before redraw() for a new look to show.
		deleteButton.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {	
				Image image = new Image(CreateContents.display,
                        "icons/TemplageDeleteButton.png");
				GC gc = new GC(deleteButton);
                gc.drawImage(image, 0, 0);
                image.dispose();
                gc.dispose();
			}
        });
		
		//修改按钮
		modifyButton = new Button(shell, SWT.NONE);
		FormData fd_modifyButton = new FormData();
		fd_modifyButton.right = new FormAttachment(0,377);
		fd_modifyButton.top = new FormAttachment(deleteButton, 0, SWT.TOP);
		fd_modifyButton.bottom = new FormAttachment(deleteButton, 0, SWT.BOTTOM);
		fd_modifyButton.left = new FormAttachment(0,299);
		modifyButton.setLayoutData(fd_modifyButton);
		modifyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				
				// Loading a template is refused while an editor script is executing.
				if (CommonUtil.isExecuting&&CommonUtil.isRunEditorScript) {
					MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N.getMessageByKeyword("noOperate"));
					box.open();
					return;
				}
				
				//选中的模板名字
				String[] selectData=list.getSelection();
				
				String textString=previewTemplateText.getText().trim();
				String shellText = I18N.getMessageByKeyword("shellText");
				// For example, a shellText of "Editor" with "Show disks" selected gives the title
				// "Editor -- Show disks". The Delete handler later parses that format.
				String showText = shellText + " -- " + selectData[0]; 
				
				// The dialog closes before the save prompt, so the prompt and any save dialogs are
				// parented to the main window.
				shell.close();
				shell.dispose();
				
				// With unsaved changes, Yes saves and then loads the template, No loads it without
				// saving, and Cancel returns, leaving the editor untouched and the dialog already
				// closed.
				if (AbstractActionListener.hasChanged){
					MessageBox box = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
	               	box.setText(I18N.getMessageByKeyword("warn"));
	               	if(AbstractActionListener.isTemplate)
	               		box.setMessage(I18N.getMessageByKeyword("templateIsSave"));
	               	else
	               		box.setMessage(I18N.getMessageByKeyword("isSave"));
	               	
	               	int choice=box.open();
	               	// Yes saves the current content first; No discards it.
	               	if(choice==SWT.YES){
	               		// The save path depends on what is open. A template is saved as a
	               		// template, a file with a name is saved in place, and an unnamed file goes
	               		// through Save As.
	               		if(AbstractActionListener.isTemplate){
	               			SaveTemplateAction savefile = new SaveTemplateAction();
				    		savefile.doAction(CreateContents.sourceViewer, CreateContents.shell, null);
	               		}else{
	               			String filename=AbstractActionListener.filename;
	               			if(filename!=null&&!filename.equals("")){
	               				SaveFileAction savefile=new SaveFileAction();
	               				savefile.doAction(CreateContents.sourceViewer, CreateContents.shell, null);
	               			}else{
	               				SaveFileAsAction savefile=new SaveFileAsAction();
	               				savefile.doAction(CreateContents.sourceViewer, CreateContents.shell, null);
	               			}
	               		}
	               		CreateContents.shell.setText(showText);
						CommonUtil.shelltext = CreateContents.shell.getText();
						CreateContents.inputText.setText(textString);
	               	}else if(choice==SWT.NO){
	               		CreateContents.shell.setText(showText);
						CommonUtil.shelltext = CreateContents.shell.getText();
						CreateContents.inputText.setText(textString);
	               	}else if(choice==SWT.CANCEL){
	               		return;
	               	}
				}else{
					CreateContents.shell.setText(showText);
					CommonUtil.shelltext = CreateContents.shell.getText();
					CreateContents.inputText.setText(textString);
				}
				
				// From here on the editor counts as an unmodified template named after the
				// selection. The Delete guard and later save prompts depend on these flags.
				AbstractActionListener.isTemplate = true;
				AbstractActionListener.hasChanged = false;
				AbstractActionListener.templateName = selectData[0];
				
				CreateContents.inputText.setFocus();
				KeyWordManage.setKeyWordColor();
				// Undo history is reset after the text is replaced, so undo cannot step back into
				// the previous document.
				CreateContents.undoManager.reset();
				setEnable(CreateContents.inputText);
				CommonUtil.getCurrentMenuToolsEnabledStatus();
				
				// Ruler state from the previous document is cleared after the menu and tool states
				// are recomputed.
				RulerAction.clearAll();
			}
        });
		modifyButton.setEnabled(false);
		modifyButton.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				Image image = new Image(CreateContents.display,
                        "icons/TemplageModifyButton.png");
				GC gc = new GC(modifyButton);
                gc.drawImage(image, 0, 0);
                image.dispose();
                gc.dispose();
			}
        });
		
		//确定按钮
		okButton = new Button(shell, SWT.NONE);
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(0, 412);
		fd_okButton.top = new FormAttachment(0, 391);
		fd_okButton.left = new FormAttachment(deleteButton, 0, SWT.LEFT);
		fd_okButton.right = new FormAttachment(deleteButton, 0, SWT.RIGHT);
		okButton.setLayoutData(fd_okButton);
		okButton.setEnabled(false);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// In addMacro mode the result is "name&description&content". An empty description
				// becomes a single space, so the middle field is never empty: name "A", no
				// description, content "x" gives "A& &x".
				if(addMacro){
					try {
						ArrayList<?> listdata = LoadXMLUtil.getTemplate();
						// With no selection the handler returns and leaves the dialog open. If no
						// template matches the name, result keeps its previous value and the
						// dialog closes.
						String[] selectData=list.getSelection();
						
						String nodeName="";
		   				String descStr="";
						if(selectData!=null&&selectData.length>0){
							
							for(int i=0;i<listdata.size();i++){
						    	Element node = (Element) listdata.get(i);
						    	if (selectData[0].equals(node.valueOf("@name"))) {
						    		nodeName=node.valueOf("@name");
						    		descStr=node.valueOf("@description")==null?" " : node.valueOf("@description");
						    		if(descStr.equals("")) descStr=" ";
									result=nodeName+"&"+descStr+"&"+previewTemplateText.getText().trim();
									break;
						    	}
							}	
						}else{
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The dialog stays open, so the failure is not taken for Cancel.
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setText(I18N.getMessageByKeyword("error"));
						box.setMessage(I18N.getMessageByKeyword("openFileFail") + " " + templateXml);
						box.open();
						return;
					}
		    	} else {
		    		// Otherwise the result is "name&content". The content is the preview text,
		    		// where doPrecess() has already turned each "&" into a line break: stored text
		    		// "a&b" under name "T" yields "T&a\r\nb".
		    		String[] NodeName=list.getSelection();
					result=NodeName[0]+"&"+previewTemplateText.getText().trim();
		    	}
				
				// Disposing the shell ends the event loop in open(), which then returns result.
				shell.close();
				shell.dispose();
			}
		});
		okButton.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {	
				Image image = new Image(CreateContents.display,
                        "icons/TemplageOKButton.png");
				GC gc = new GC(okButton);
                gc.drawImage(image, 0, 0);
                image.dispose();
                gc.dispose();
			}
        });
		
		//取消按钮
		cancleButton = new Button(shell, SWT.NONE);
		FormData fd_cancleButton = new FormData();
		fd_cancleButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancleButton.right = new FormAttachment(modifyButton, 0, SWT.RIGHT);
		fd_cancleButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancleButton.left = new FormAttachment(modifyButton, 0, SWT.LEFT);
		cancleButton.setLayoutData(fd_cancleButton);
		cancleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Cancel always makes open() return null.
				result=null;
				shell.close();
				shell.dispose();
			}
		});
		cancleButton.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {	
				Image image = new Image(CreateContents.display,
                "icons/TemplageCancleButton.png");
				GC gc = new GC(cancleButton);
                gc.drawImage(image, 0, 0);
                image.dispose();
                gc.dispose();
			}
        });
		
		//DescTemplate内容group
		Composite descTemplateGroup = new Composite(group, SWT.NONE);
		descTemplateGroup.setLayout(new FormLayout());
		FormData fd_descTemplateGroup = new FormData();
		fd_descTemplateGroup.bottom = new FormAttachment(allTemplateGroup, 0, SWT.BOTTOM);
		fd_descTemplateGroup.right = new FormAttachment(templatesContentGroup, 0, SWT.RIGHT);
		fd_descTemplateGroup.top = new FormAttachment(templatesContentGroup, 0, SWT.BOTTOM);
		fd_descTemplateGroup.left = new FormAttachment(templatesContentGroup, 0, SWT.LEFT);
		descTemplateGroup.setLayoutData(fd_descTemplateGroup);
		descTemplateGroup.setBackground(SWTResourceManager.getColor(240, 240, 240));
		//DescTemplate内容标题
		final CLabel descTemplateGroupTitle = new CLabel(descTemplateGroup, SWT.NONE);
		descTemplateGroupTitle.setAlignment(SWT.LEFT);
		FormData fd_descTemplateGroupTitle = new FormData();
		fd_descTemplateGroupTitle.bottom = new FormAttachment(0, 27);
		fd_descTemplateGroupTitle.right = new FormAttachment(0, 304);
		fd_descTemplateGroupTitle.top = new FormAttachment(0, 0);
		fd_descTemplateGroupTitle.left = new FormAttachment(0, 0);
		descTemplateGroupTitle.setLayoutData(fd_descTemplateGroupTitle);
		descTemplateGroupTitle.setBackgroundImage(titleImage);
		descTemplateGroupTitle.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = new GC(descTemplateGroupTitle);

				gc.setForeground(SWTResourceManager.getColor(255, 255, 255));
				Font font = new Font(CreateContents.display, "Arial", 12, SWT.BOLD);
				gc.setFont(font);
				gc.drawString(I18N.getMessageByKeyword("descTemplateGroup"), 5, 9, true);

				font.dispose();
				gc.dispose();
			}
		});
		//DescTemplate内容Text Area
		descTemplateText = new Text(descTemplateGroup, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
		FormData fd_descTemplateText = new FormData();
		fd_descTemplateText.bottom = new FormAttachment(0, 109);
		fd_descTemplateText.top = new FormAttachment(0, 27);
		fd_descTemplateText.right = new FormAttachment(0, 304);
		fd_descTemplateText.left = new FormAttachment(0, 0);
		descTemplateText.setLayoutData(fd_descTemplateText);
		descTemplateText.setBackground(SWTResourceManager.getColor(240, 240, 240));
	}
	/**
	 * Recomputes the main window's menu and tool item states after a template is loaded into the
	 * editor. Redo and Save are always disabled. The other file, undo, print and select-all items
	 * are enabled only when hasChanged is set.
	 */
	private void setEnable(
			StyledText styledText) {
		CreateContents.redoMenuItem.setEnabled(false);
		CreateContents.redoToolItem.setEnabled(false);
		CreateContents.savesMenuItem.setEnabled(false);
		CreateContents.saveToolItem.setEnabled(false);
		if(AbstractActionListener.hasChanged){
			CreateContents.clearMenuItem.setEnabled(true);
			CreateContents.clearToolItem.setEnabled(true);
			CreateContents.undoToolItem.setEnabled(true);
			CreateContents.undoyMenuItem.setEnabled(true);
			CreateContents.saveAsMenuItem.setEnabled(true);
			CreateContents.saveasToolItem.setEnabled(true);
			CreateContents.saveToTemplateItem.setEnabled(true);
			CreateContents.printToolItem.setEnabled(true);
			CreateContents.printpMenuItem.setEnabled(true);	
			CreateContents.selectAllaMenuItem.setEnabled(true);
			CreateContents.selectallToolItem.setEnabled(true);
		}	
		// Run and Debug are enabled only on the tab at index 3, when the input is non-empty,
		// nothing is executing, and the input differs from CommonUtil.initInputStr; every other
		// case disables them.
		if (CreateContents.tabFolder.getSelectionIndex() == 3) {
			String inputStr=CreateContents.inputText.getText();
			if(inputStr.equals("")){
				CreateContents.debugMenuItem.setEnabled(false);
				CreateContents.debugToolItem.setEnabled(false);
				CreateContents.runMenuItem.setEnabled(false);
				CreateContents.runToolItem.setEnabled(false);
			}else if(CommonUtil.isExecuting||inputStr.equals(CommonUtil.initInputStr)){
				CreateContents.debugMenuItem.setEnabled(false);
				CreateContents.debugToolItem.setEnabled(false);	
				CreateContents.runMenuItem.setEnabled(false);
				CreateContents.runToolItem.setEnabled(false);
			}else{	
				CreateContents.debugMenuItem.setEnabled(true);
				CreateContents.debugToolItem.setEnabled(true);	
				CreateContents.runMenuItem.setEnabled(true);
				CreateContents.runToolItem.setEnabled(true);
			}
		}else{
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.debugToolItem.setEnabled(false);	
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}
		
		//’编辑‘菜单栏的enable设置
		if(styledText.getSelectionCount()>0){
			CreateContents.copyToolItem.setEnabled(true);
			CreateContents.cutToolItem.setEnabled(true);
			CreateContents.deleteToolItem.setEnabled(true);
			CreateContents.cutxMenuItem.setEnabled(true);
			CreateContents.copycMenuItem.setEnabled(true);
			CreateContents.deleteMenuItem.setEnabled(true);
		}else{
			CreateContents.copyToolItem.setEnabled(false);
			CreateContents.cutToolItem.setEnabled(false);
			CreateContents.deleteToolItem.setEnabled(false);
			CreateContents.cutxMenuItem.setEnabled(false);
			CreateContents.copycMenuItem.setEnabled(false);
			CreateContents.deleteMenuItem.setEnabled(false);
		}
	}
	
	/**
	 * Refreshes the dialog from the current list selection. The template data is reloaded on every
	 * call, and a load failure returns without changing anything. With no selection nothing
	 * changes, so buttons keep their previous state.
	 */
	private void doPrecess(){
		ArrayList<?> listdata = null;
		try {
			listdata = LoadXMLUtil.getTemplate();
		} catch (DocumentException e) {
			return ;
		}
		String[] selectData=list.getSelection();
		if(selectData!=null&&selectData.length>0){
			for(int i=0;i<listdata.size();i++){
	        	Node node = (Node)listdata.get(i);
	        	// Each "&" in the stored template text is shown as a line break, so "a&b" previews
	        	// as two lines. The description attribute fills the lower text area.
	        	if(selectData[0].equals(node.valueOf( "@name" ))){
	        		previewTemplateText.setText(node.getText().trim().replaceAll("&","\r\n"));
	        		descTemplateText.setText(node.valueOf( "@description" ));
	        	}
	        }
			// OK is enabled for any selection; Modify and Delete are enabled only outside addMacro
			// mode.
			okButton.setEnabled(true);
			setButtonStatus("OK",true);
			if(addMacro){
				modifyButton.setEnabled(false);
				deleteButton.setEnabled(false);
				setButtonStatus("modify",false);
				setButtonStatus("delete",false);
			}else{
				modifyButton.setEnabled(true);
				deleteButton.setEnabled(true);
				setButtonStatus("modify",true);
				setButtonStatus("delete",true);
			}
		}
		return;
	}
	
	/**
	 * Fills the list with template names in document order. Names are joined with ";" and then
	 * split, so A and B give "A;B;", trimmed to "A;B" and split to ["A","B"].
	 */
	private void loadData(List templateList) throws DocumentException{
        ArrayList<?> listdata = LoadXMLUtil.getTemplate();
		int lenth= listdata.size();
		if(lenth>0){
			String dataStr="";
	        for(int i=0;i<lenth;i++){
	        	Node node = (Node)listdata.get(i);
	        	if(addMacro){
	        		// In addMacro mode only templates whose isMacro attribute is exactly "false"
	        		// are listed; a missing attribute gives "" and is skipped.
	        		if(node.valueOf("@isMacro").equals("false"))
	        			dataStr+=node.valueOf( "@name" )+";";
	        	}else{
	        		dataStr+=node.valueOf( "@name" )+";";
	        	}
	        }
	        // If there are no templates, or every one is filtered out, the list is left empty.
	        if(!dataStr.equals("")){
	        	templateList.setItems(dataStr.substring(0,dataStr.lastIndexOf(";")).split(";"));
	        	return;
	        }
		}
	}
	
	/**
	 * Regenerates a button's image and redraws the button, whose paint listener loads that image
	 * again. enabled true uses DrawPicType; false uses DrawPicType3, the disabled
	 * look. Callers pass the same flag they pass to setEnabled.
	 */
	private void setButtonStatus(String btnName,boolean enabled){
		if(btnName.equals("delete")){
			if(enabled){
				//命令框的’删除‘按钮
				final String TemplageDeleteButton = I18N.getMessageByKeyword("deleteTemplateButton");
				DrawButtonPic.DrawPicType("TemplageDeleteButton",TemplageDeleteButton);
				deleteButton.redraw();
			}else{
				//命令框的’删除‘按钮
				final String TemplageDeleteButton = I18N.getMessageByKeyword("deleteTemplateButton");
				DrawButtonPic.DrawPicType3("TemplageDeleteButton",TemplageDeleteButton);
				deleteButton.redraw();
			}
		}else if(btnName.equals("modify")){
			if(enabled){
				//命令框的’修改‘按钮
				final String TemplageModifyButton = I18N.getMessageByKeyword("modifyTemplate");
				DrawButtonPic.DrawPicType("TemplageModifyButton",TemplageModifyButton);
				modifyButton.redraw();
			}else{
				//命令框的’修改‘按钮
				final String TemplageModifyButton = I18N.getMessageByKeyword("modifyTemplate");
				DrawButtonPic.DrawPicType3("TemplageModifyButton",TemplageModifyButton);
				modifyButton.redraw();
			}
		}else if(btnName.equals("OK")){
			if(enabled){
				//命令框的’确定‘按钮
				final String TemplageOKButton = I18N.getMessageByKeyword("okButton");
				DrawButtonPic.DrawPicType("TemplageOKButton",TemplageOKButton);
				okButton.redraw();
			}else{
				//命令框的’确定‘按钮
				final String TemplageOKButton = I18N.getMessageByKeyword("okButton");
				DrawButtonPic.DrawPicType3("TemplageOKButton",TemplageOKButton);
				okButton.redraw();
			}
		}	
	}	
}

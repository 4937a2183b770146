/*
 * Wires SWT event handlers onto widgets built elsewhere: a start button that maps each checked
 * disk's model to a firmware tool and starts or queues a run, main-tab switching that lists disks
 * or writes a script header, a template paste that keeps the editor's line markers in place, and
 * buttons that add, delete and apply macros stored in the template XML. The handlers share state
 * through static fields of CommonUtil, CreateContents, DoController and RulerAction, chiefly
 * isExecuting and isdocess. Every run starts through doController.doProcess. The setters must run
 * before their handlers fire, and setAddDeviceButtonListener before
 * addDeviceResultTabFolderListener, which uses that listener while registering.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.InputTextAction;
import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;
import com.quadefen.configcenter.util.LoadConfigXml;
import com.quadefen.configcenter.util.LoadXMLUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jaxen.SimpleVariableContext;

/**
 * Keeps no widgets of its own. Each add...Listener method registers an anonymous listener that
 * closes over its arguments. The four collaborators below are read only when an event arrives,
 * except addDeviceButtonListener, which is also used during registration.
 */
public class AddShellListener {
	/**
	 * Used by the shell-close handler, so it must be set through setExitAction before the window
	 * can be closed, or the close event throws a NullPointerException.
	 */
	private AbstractActionListener exitAction;//退出
	/**
	 * Starts every run begun in this class (firmware update, disk listing, macro apply) through
	 * doProcess, so it must be set by setDoController before any of those controls is used.
	 */
	private DoController doController;
	/**
	 * Handed to each doProcess call. Its entry under key "1" is dropped before a macro is applied.
	 */
	private ResultBuffer resultBuffer;
	/**
	 * Receives the selected device row index and wires the stop, detail, close and save buttons.
	 * It must be set before addDeviceResultTabFolderListener runs.
	 */
	private AddDeviceButtonListener addDeviceButtonListener;
	/**
	 * Relative path that the edited template document is written back to after a macro is added or
	 * deleted.
	 */
	String templateXml = "resource/templateMenu.xml";
	public void setExitAction(AbstractActionListener exitAction) {
		this.exitAction = exitAction;
	}

	/**
	 * Fills dateInput from a DateControll dialog opened on the text's shell. A null result leaves
	 * the text unchanged.
	 */
	public void addSelectDateTimeListener(final Button selectDateButton,
			final Text dateInput) {
		selectDateButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				DateControll dlg = new DateControll(dateInput.getShell());
				String date = dlg.open();
				if (date != null) {
					dateInput.setText(date);
				}
			}
		});
	}
	
	/**
	 * Routes the window's close event to exitAction together with the viewer and the shell. The
	 * event object is passed on as the last argument.
	 */
	public void addShellListener(final Shell shell,final TextViewer sourceViewer){
		shell.addShellListener(new ShellAdapter(){

			public void shellClosed(ShellEvent e) {
				exitAction.doAction(sourceViewer, shell,null, e);				
			}
			
		});
	}
	
	/**
	 * Handles the start button. Each checked disk row is confirmed one by one and its model is
	 * mapped to a firmware tool. The first accepted row is started at once while isdocess is
	 * false, and every later accepted row is queued in CommonUtil.listarray. After the loop the
	 * handler alerts when nothing was checked, starts the status thread when a run is under way,
	 * and re-enables the controls when nothing runs or the update has ended.
	 */
	public void addStartButtonListener(final Shell shell,final Button button,final ToolItem newfileToolItem,final ToolItem saveToolItem,final ToolItem saveasToolItem,final Table diskTable ,final ProgressBar diskProgressBar,final TextViewer sourceViewer,final CTabFolder tabFolder,final StyledText text ){
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Overwritten from column 4 of each checked row before that row's lookup key is
				// derived.
				String model = "";
				// Both start controls are disabled first, so a second click cannot re-enter this
				// handler while its dialogs are open. The final block re-enables them when nothing
				// started.
				button.setEnabled(false);
				CreateContents.selectfirmwarebutton.setEnabled(false);
				// Counts checked rows whatever the user answers. Zero is what triggers the alert
				// after the loop.
				int checknum=0;

				for (int i = 0; i < diskTable.getItemCount(); i++) {
					if (diskTable.getItems()[i].getChecked()) {
						model=diskTable.getItems()[i].getText(4).trim();
						checknum++;
						MessageBox box = new MessageBox(CreateContents.shell,
								SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						box.setText(I18N.getMessageByKeyword("messagetop"));
						box.setMessage(I18N.getMessageByKeyword("issuer")+" "+diskTable.getItems()[i].getText(4));
						// One confirmation dialog per checked row, naming the row's column 4 text.
						// A No answer skips only this row, and the loop goes on to the next
						// checked row.
						int choice = box.open();
						if (choice == SWT.YES) {															
							//匹配型号对应的固件工具路径
							Hashtable table = LoadConfigXml.GetConfigSetting();
							String key="";						
							// The lookup key is the second space-separated word of the model when
							// the model contains a space, else the whole model. Example: "Vendor
							// X200" gives "X200", and "X200" stays "X200". With two spaces in a
							// row, as in "Vendor  X200", words[1] is empty, so the key is "".
							if(model.contains(" ")){
								String[] words=model.split(" ");						
								key=words[1].trim();
							}else{
								key=model;
							}
							
							// A model with no entry in the config table takes the error branch
							// below, and nothing is started or queued for this row.
							if(table.get(key)!=null ){
								// A static field, so each accepted row overwrites the tool path
								// set by the previous one.
								CommonUtil.firmwarepath="./firmware/tool/"+table.get(key).toString();
																						
								// Column 1 gives the disk text, which is passed as the command to
								// doProcess. Column 0 gives the controller text, used for the
								// diskarray entry and for the address lookup below.
								String disk = diskTable.getItems()[i].getText(1).trim();
								CommonUtil.getRunDevice();
								// A one-element array, because doProcess takes its targets as a
								// String array. Its only entry starts as the controller text and
								// may be replaced by the lookup loop that follows.
								String[] buffread = new String[1];
								buffread[0] = diskTable.getItems()[i].getText(0).trim();
								String controller = buffread[0];
                               // Any listpwdip entry that contains the column 0 text replaces
                               // buffread[0]. Matching is by substring and the last match wins.
                               // controller keeps the original text for the diskarray key.
                               for(int c=0;c<CommonUtil.listpwdip.size();c++){
								   String ip1=CommonUtil.listpwdip.get(c);                      								
								   if(ip1.contains(buffread[0])){
									   buffread[0]=ip1;
								   }
							    }
								// These four buttons are disabled for both the started and the
								// queued case, before the isdocess check.
								CreateContents.startButton.setEnabled(false);
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);
							
							// isdocess false means no run has been started yet. This row starts
							// one and sets isdocess, so every later accepted row in this loop goes
							// to the queue branch instead.
							if (CommonUtil.isdocess == false) {
								CommonUtil.isdocess = true;								
								// diskarray entries have the form "controller:disk", for example
								// "ctl1:disk2" for column 0 "ctl1" and column 1 "disk2". The queue
								// branch adds entries in the same form.
								String disknumber=controller+":"+disk;
								CommonUtil.diskarray.add(disknumber);
								CommonUtil.hasStop=false;
								CommonUtil.isfirewareupdateend=false;
								CreateContents.diskStatus						
										.setText(I18N
												.getMessageByKeyword("runstart"));
								CommonUtil.setAllEnableClose();
								CreateContents.stopMenuItem.setEnabled(true);
								CreateContents.stopToolItem
										.setEnabled(true);

								// The disk text is the command string, and the three string
								// literals are passed as given. doProcess also gets the button's
								// display, the text widget for output, the shared resultBuffer and
								// the resolved target array.
								doController.doProcess(sourceViewer,
										tabFolder, disk, "Sega",
										"passthrough", "parallel", button
												.getDisplay(), text,
										resultBuffer, buffread);
							} else {
								
								// A queued row gets the same diskarray entry plus a five-element
								// array in CommonUtil.listarray. That array holds, in order, the
								// disk, the same three literals doProcess receives above, and the
								// resolved target address.
								String disknumber=controller+":"+disk;
									CommonUtil.diskarray.add(disknumber);
									CommonUtil.isfirewareupdateend=false;
								String[] str = new String[5];
								str[0] = disk;
								str[1] = "Sega";
								str[2] = "passthrough";
								str[3] = "parallel";
								str[4] =buffread[0];
								CommonUtil.listarray.add(str);
								CommonUtil.isfirewareupdateend=false;
							}
											}else{
											// No tool is mapped for this model. After the error
											// box, a run already started keeps its status text;
											// otherwise isfirewareupdateend is set, so the closing
											// check re-enables the controls.
											MessageBox msg = new MessageBox(
													CreateContents.shell,
													SWT.ICON_INFORMATION | SWT.OK );
											msg.setText(I18N
												.getMessageByKeyword("error"));
										msg.setMessage(I18N
												.getMessageByKeyword("modelerror"));
												msg.open();
												
												if(CommonUtil.isdocess==true){
													CreateContents.diskStatus.setText(I18N
															.getMessageByKeyword("runstart"));
												}else{
													CommonUtil.isfirewareupdateend=true;}
										}
						} else {
							// The user answered No. As with an unmapped model, a started run keeps
							// its status text; otherwise the status text is cleared and
							// isfirewareupdateend is set for the closing check.
							if(CommonUtil.isdocess==true){
								CreateContents.diskStatus.setText(I18N
										.getMessageByKeyword("runstart"));
							}else{
								CommonUtil.isfirewareupdateend=true;
								CreateContents.diskStatus.setText("");
							}
						}
					}
				}
				

			
				// No row was checked at all. After the alert, the editor-script and executing
				// flags are cleared, the progress bar goes back to 0, and both start controls are
				// enabled again.
				if (checknum == 0) {
					MessageBox msg = new MessageBox(CreateContents.shell,
							SWT.ICON_INFORMATION | SWT.OK );
					msg.setText(I18N.getMessageByKeyword("alert"));
					msg
							.setMessage(I18N
									.getMessageByKeyword("alertcontent2"));
					msg.open();
					
					CommonUtil.setRunEditorScript(false);
					CommonUtil.isExecuting=false;
					diskProgressBar.setSelection(0);
					button.setEnabled(true);
					CreateContents.selectfirmwarebutton.setEnabled(true);
					CreateContents.diskStatus.setText("");
				}
				else{
				// The status thread starts only when isdocess is set. It gets the "click" string
				// and the display, and it runs on its own Thread rather than on the UI thread.
				if (CommonUtil.isdocess) {
					CommonUtil.setRunEditorScript(false);
					CommonUtil.setExecuting(true);
					Thread h1 = new Thread(new SetStatusForSelectAndClick(
							"click", button
							.getDisplay()));
					h1.start();
				}
				}
				// Re-enables the controls when DoController.runScript is null or
				// isfirewareupdateend is set. Example: one checked row, answered No, with nothing
				// running before, sets isfirewareupdateend to true, so the button is usable again
				// at once.
				if (DoController.runScript == null||CommonUtil.isfirewareupdateend==true) {					
					CommonUtil.setRunEditorScript(false);
					CommonUtil.isExecuting=false;
					diskProgressBar.setSelection(0);
					CreateContents.diskStatus.setText("");
					button.setEnabled(true);
					CreateContents.selectfirmwarebutton.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Enforces a minimum window size of 800 x 600. When either side is too small, both are reset,
	 * so a 1000 x 500 shell becomes 800 x 600.
	 */
	public void addControllSizeListener(final Shell shell){
		shell.addControlListener(new ControlAdapter(){

			public void controlResized(ControlEvent arg0) {
				int width = shell.getSize().x;
				int heigth = shell.getSize().y;
				if (width < 800 || heigth < 600) {
					shell.setSize(800, 600);
				}			
			}
			
		});
	}
	
	/**
	 * Handles a switch between the main tabs. When CommonUtil.getClickTime() is 1 the first branch
	 * runs; otherwise a chain keyed on isExecuting, isdocess and the tab index runs. Tab 3 fills
	 * the script editor with a #device header built from the chosen devices. Tab 4 clears the
	 * device and result views and, when allowed, starts a "show disk" listing behind a wait shell.
	 * Other tabs only adjust menus and submit buttons. Any exception is printed, and the rest of
	 * the handler is skipped.
	 */
	public void addSelectionListener(final Shell shell,final Shell waitShell,final CTabFolder tabFolder,final Table diskTable,final TextViewer sourceViewer ,final StyledText text){	
		tabFolder.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				// An empty target array is passed to every disk-listing doProcess call that this
				// handler starts.
				String buffread[] = new String[]{};
				
				try{					
					CreateContents.inputText.setFocus();
				if(CommonUtil.getClickTime()==1){
				// In this branch tab 3 also falls through to the shared tail after its text is
				// set, because only the tab 4 cases return.
				if (tabFolder.getSelectionIndex() == 3) {
					// With isdocess set, the alert is shown first, but the header is still
					// written. Menus are then handled by setAllEnableClose rather than
					// changeMenuAndToolEnabled.
					if (CommonUtil.isdocess==true) {						
						MessageBox box = new MessageBox(CreateContents.shell,
								SWT.ICON_INFORMATION | SWT.OK );
						box.setText(I18N.getMessageByKeyword("alert"));
						box.setMessage(I18N
								.getMessageByKeyword("alertcontent3"));
						box.open();
					
					CommonUtil.shelltext = tabFolder.getShell().getText();
					// 获取选中的设备
					String[] ip = CommonUtil.getRunDevice();
					// 有选中的设备
					if (ip != null && ip.length > 0) {
						// Builds the comma-separated device list. An entry ending in "/" loses
						// every "/", while other entries keep theirs, and the kept ones later
						// become " -p ". Example: "devA/" and "devB" give ips "devA,devB," and the
						// text "#device devA,devB\r\n\r\n#end". The caret offset is 19, the start
						// of the blank line between the header and #end.
						String ips = "";
						for (int i = 0; i < ip.length; i++) {
							String dealStr = "";
							if (ip[i].endsWith("/")) {
								dealStr = ip[i].replaceAll("/", "");
							} else {
								dealStr = ip[i];
							}
							ips += dealStr + ",";
						}
						// The trailing comma is cut at lastIndexOf(","), which needs at least one
						// entry. The enclosing length check guarantees that.
						String temStr = "#device "
								+ ips.substring(0, ips.lastIndexOf(","))
								+ "\r\n\r\n#end";
						CreateContents.inputText.setText(temStr.replaceAll(
								"/", " -p "));
						CreateContents.inputText
								.setCaretOffset(("#device " + ips.substring(0,
										ips.lastIndexOf(","))+"\r\n")
										.length());
					}
					// 没有选中设备
					else {
						// With no device chosen the header is bare, and the caret goes to offset
						// 9, just after "#device\r\n".
						CreateContents.inputText
								.setText("#device\r\n\r\n#end");
						CreateContents.inputText
						.setCaretOffset("#device\r\n".length());
					}			
					// Keywords are recoloured after the text is replaced. The undo history is
					// reset, so the generated header cannot be undone back to the previous script.
					KeyWordManage.setKeyWordColor();					
					CommonUtil.setAllEnableClose();
					CreateContents.undoManager.reset();
					} else {
						// The isdocess-false case writes the same header text. Here menu state
						// comes from changeMenuAndToolEnabled before the text is set, and
						// setAllEnableClose is not called.
						CommonUtil.shelltext = tabFolder.getShell()
								.getText();
						
						CommonUtil.changeMenuAndToolEnabled(tabFolder);
						//获取选中的设备
						String[] ip = CommonUtil.getRunDevice();
						//有选中的设备
						if (ip != null && ip.length > 0) {
							String ips = "";
							for (int i = 0; i < ip.length; i++) {
								String dealStr = "";
								if (ip[i].endsWith("/")) {
									dealStr=ip[i].replaceAll("/", "");							
								}else{
									dealStr=ip[i];
								}
								ips += dealStr + ",";
							}
							String temStr = "#device "
									+ ips.substring(0, ips.lastIndexOf(","))
									+"\r\n\r\n#end";
							CreateContents.inputText.setText(temStr.replaceAll(
									"/", " -p "));
							CreateContents.inputText
									.setCaretOffset(("#device " + ips
											.substring(0, ips.lastIndexOf(",")) + "\r\n").length());
						}
						//没有选中设备
						else{
							CreateContents.inputText
							.setText("#device\r\n\r\n#end");
							CreateContents.inputText
							.setCaretOffset("#device\r\n".length());
						}
						

						KeyWordManage.setKeyWordColor();
						CreateContents.undoManager.reset();						
					}					
				}

				// Tab 4 with no update running. The handler clears the device list, the disk
				// table, the extra result tabs and the shared result table, and turns off every
				// device and result button. It then starts a disk listing unless a run is
				// executing or no device is chosen. This case always returns before the shared
				// tail.
				if (tabFolder.getSelectionIndex() == 4 && CommonUtil.isdocess==false) {

					CreateContents.deviceTable.removeAll();
					CreateContents.deviceCloseButton.setEnabled(false);
					CreateContents.deviceDetailButton.setEnabled(false);
					CreateContents.deviceSaveButton.setEnabled(false);
					CreateContents.deviceStopButton.setEnabled(false);	
					CommonUtil.setButtonStatus("stop", false);
					CommonUtil.setButtonStatus("detail", false);
					CommonUtil.setButtonStatus("close", false);
					CommonUtil.setButtonStatus("save", false);
					CreateContents.diskTable.removeAll();
					int items = CreateContents.deviceRs_tabFolder.getItemCount();
					// Disposing index 1 repeatedly removes every tab but the first, because later
					// tabs shift down. With 4 tabs the loop runs 3 times and leaves tab 0. The
					// count is read once, before the loop.
					for (int k = 1; k < items; k++) {
						CreateContents.deviceRs_tabFolder.getItems()[1]
								.dispose();
					}					
				// Rows of DoController.reslutTable are disposed at index 0, itemsNum times, so the
				// table ends empty. This is skipped when the table is null or disposed, or when
				// forwardstate is "debug".
				if (DoController.reslutTable != null&&!DoController.reslutTable.isDisposed()&&!CommonUtil.forwardstate.equals( "debug")) {
					int itemsNum = DoController.reslutTable.getItems().length;
					if (itemsNum > 0) {
						for (int i = 0; i < itemsNum; i++) {
							DoController.reslutTable.getItem(0).dispose();
						}						
					}
				}		
				// Extra tabs of DoController.tabFoler are removed the same way. This is skipped in
				// debug state and when that folder is the main tab folder, so the main tabs are
				// never disposed here.
				if (DoController.tabFoler != null && !CommonUtil.forwardstate.equals("debug")&&DoController.tabFoler !=CreateContents.tabFolder) {
					int number = DoController.tabFoler.getItemCount();
					if (number > 0) {
						for (int i = 1; i < number; i++) {
							DoController.tabFoler.getItem(1).dispose();
						}												
					}
				}					
				CreateContents.closedetailButton.setEnabled(false);
				CreateContents.saveButton.setEnabled(false);
				CreateContents.detailButton.setEnabled(false);
								
				CommonUtil.setButtonStatus("rclose", false);
				CommonUtil.setButtonStatus("rsave", false);
				CommonUtil.setButtonStatus("rdetail", false);	
				
				CreateContents.deviceCloseButton.setEnabled(false);
				CreateContents.deviceDetailButton.setEnabled(false);
				CreateContents.deviceSaveButton.setEnabled(false);				
				
				CommonUtil.setButtonStatus("detail", false);
				CommonUtil.setButtonStatus("close", false);
				CommonUtil.setButtonStatus("save", false);
					
					CreateContents.diskStatus.setText("");
					
				// A run is executing. After the alert the handler returns at once, so the shell
				// title is not reset and no listing starts.
				if (CommonUtil.isExecuting == true) {										
					CreateContents.startButton.setEnabled(false);
					
					MessageBox box = new MessageBox(CreateContents.shell,
							SWT.ICON_INFORMATION | SWT.OK );
					box.setText(I18N.getMessageByKeyword("alert"));
					box.setMessage(I18N
							.getMessageByKeyword("alertcontent3"));
					box.open();
					return;

				} else{					
					// The whole window is disabled while the listing is prepared. This handler
					// re-enables it only when no device is chosen.
					CreateContents.shell.setEnabled(false);
					
					CreateContents.downloadsubmitButton.setEnabled(false);
					CreateContents.uploadsubmitButton.setEnabled(false);
					CreateContents.clickOkButton.setEnabled(false);
					
				if (CommonUtil.isdocess) {
					CreateContents.stopToolItem.setEnabled(true);
				}
				
				// Non-null and non-empty means at least one device is chosen; otherwise the alert
				// branch below runs.
				String[] ipBuffer=CommonUtil.getRunDevice();
				if(ipBuffer!=null&&ipBuffer.length!=0){
					// The wait shell is created only when the disk table is empty. Otherwise the
					// existing waitShell is shown again, so waitShell must already exist on that path.
					if(CreateContents.diskTable.getItemCount()==0)
					{						
					    CreateContents.diskTable.removeAll();

					    createWaitShell();
					    CreateContents.startButton.setEnabled(false);
					    CreateContents.startButton.setEnabled(true);					    
						CommonUtil.setDownloadFlag(4);	
						CommonUtil.hasStop=false;
						CommonUtil.changeMenuAndToolEnabled(tabFolder);
						// Delete and apply are enabled only when a macro row is selected and no
						// run is executing. isExecuting still holds its value from before this
						// listing, because it is set to true just after.
						Integer index = CreateContents.macroTable.getSelectionIndex();	
						if(index.intValue() < 0||CommonUtil.isExecuting){
							CreateContents.deleteButton.setEnabled(false);
							CreateContents.applyButton.setEnabled(false);	
							CommonUtil.setButtonStatus("delete", false);
							CommonUtil.setButtonStatus("apply", false);
						}else{
							CreateContents.deleteButton.setEnabled(true);
							CreateContents.applyButton.setEnabled(true);	
							CommonUtil.setButtonStatus("delete", true);
							CommonUtil.setButtonStatus("apply", true);
						}
						// Set before doProcess, so a tab switch while the listing runs takes the
						// executing branches of this handler.
						CommonUtil.isExecuting = true;
						
						doController.doProcess(sourceViewer, tabFolder,
								"show disk", null, "download", "parallel",
								tabFolder.getDisplay(), text, resultBuffer,
								buffread);
					    						
					}
					else{					
						// Here the disk table already had rows. They are removed, and the start
						// button ends disabled while the listing runs.
						CreateContents.diskTable.removeAll();
						CreateContents.startButton.setEnabled(true);
						
						waitShell.setVisible(true);
						waitShell.setFocus();
						CreateContents.startButton.setEnabled(false);
						Integer index = CreateContents.macroTable.getSelectionIndex();
						
						if(index.intValue() < 0||CommonUtil.isExecuting){
							CreateContents.deleteButton.setEnabled(false);
							CreateContents.applyButton.setEnabled(false);	
							CommonUtil.setButtonStatus("delete", false);
							CommonUtil.setButtonStatus("apply", false);
						}else{
							CreateContents.deleteButton.setEnabled(true);
							CreateContents.applyButton.setEnabled(true);
							CommonUtil.setButtonStatus("delete", true);
							CommonUtil.setButtonStatus("apply", true);
						}						
						CommonUtil.changeMenuAndToolEnabled(tabFolder);
						CommonUtil.setDownloadFlag(4);	
						CommonUtil.hasStop=false;
												
						CommonUtil.isExecuting = true;
						doController.doProcess(sourceViewer, tabFolder,
								"show disk", null, "download", "parallel",
								tabFolder.getDisplay(), text, resultBuffer,
								buffread);						
					}
				}
				else{
					// No device is chosen. The shell is enabled again and an alert is shown;
					// nothing is started.
					CreateContents.diskTable.removeAll();					
					CreateContents.shell.setEnabled(true);												
					
					MessageBox box = new MessageBox(
							CreateContents.shell,
							SWT.ICON_INFORMATION | SWT.OK);
					box.setText(I18N
							.getMessageByKeyword("alert"));
					box.setMessage(I18N
							.getMessageByKeyword("alertcontent"));
					box.open();										
					
				}
					
				}
				// The title is reset to shellText plus " -- " plus noTitle. That title is cached
				// in CommonUtil.shelltext, which the tab 3 path reads later when it restores the
				// title.
				tabFolder.getShell().setText(I18N.getMessageByKeyword("shellText")+" -- "+I18N.getMessageByKeyword("noTitle"));
				CommonUtil.shelltext = tabFolder.getShell().getText();
				return;
				}
				// Tab 4 while an update runs (isdocess set). The device and result views and their
				// buttons are cleared the same way, but no listing is started, the disk table is
				// kept, and the handler returns.
				if (tabFolder.getSelectionIndex() == 4 && CommonUtil.isdocess) {
					
					CreateContents.deviceTable.removeAll();
					CreateContents.deviceCloseButton.setEnabled(false);
					CreateContents.deviceDetailButton.setEnabled(false);
					CreateContents.deviceSaveButton.setEnabled(false);
					CreateContents.deviceStopButton.setEnabled(false);
					CommonUtil.setButtonStatus("stop", false);
					CommonUtil.setButtonStatus("detail", false);
					CommonUtil.setButtonStatus("close", false);
					CommonUtil.setButtonStatus("save", false);

					int items = CreateContents.deviceRs_tabFolder
							.getItemCount();
					for (int k = 1; k < items; k++) {
						CreateContents.deviceRs_tabFolder.getItems()[1]
								.dispose();
					}

					if (DoController.reslutTable != null&&!DoController.reslutTable.isDisposed()&&!CommonUtil.forwardstate.equals("debug")) {
						int itemsNum = DoController.reslutTable.getItems().length;
						if (itemsNum > 0) {
							for (int i = 0; i < itemsNum; i++) {
								DoController.reslutTable.getItem(0).dispose();
							}
						}
					}

					if (DoController.tabFoler != null&&!CommonUtil.forwardstate.equals("debug")&&DoController.tabFoler !=CreateContents.tabFolder) {
						int number = DoController.tabFoler.getItemCount();
						if (number > 0) {
							for (int i = 1; i < number; i++) {
								DoController.tabFoler.getItem(1).dispose();
							}
						}
					}

					CreateContents.closedetailButton.setEnabled(false);
					CreateContents.saveButton.setEnabled(false);
					CreateContents.detailButton.setEnabled(false);

					CommonUtil.setButtonStatus("rclose", false);
					CommonUtil.setButtonStatus("rsave", false);
					CommonUtil.setButtonStatus("rdetail", false);

					CreateContents.deviceCloseButton.setEnabled(false);
					CreateContents.deviceDetailButton.setEnabled(false);
					CreateContents.deviceSaveButton.setEnabled(false);

					CommonUtil.setButtonStatus("detail", false);
					CommonUtil.setButtonStatus("close", false);
					CommonUtil.setButtonStatus("save", false);
									
					CreateContents.diskStatus.setText("");
					return;
				}
				
				// Reached for every tab other than 4 in the first-click branch. While a run
				// executes, the three submit buttons are turned off again after
				// changeMenuAndToolEnabled.
				CommonUtil.changeMenuAndToolEnabled(tabFolder);
				if(CommonUtil.isExecuting==true){
					CreateContents.downloadsubmitButton.setEnabled(false);
					CreateContents.uploadsubmitButton.setEnabled(false);
					CreateContents.clickOkButton.setEnabled(false);
				}
			}else{
				if (CommonUtil.isExecuting) {	
					if (CommonUtil.isdocess
							&& tabFolder.getSelectionIndex() == 4) {
							CommonUtil.changeMenuAndToolEnabled(tabFolder);
							CreateContents.stopMenuItem.setEnabled(true);
							CreateContents.stopToolItem.setEnabled(true);								
					} else if (CommonUtil.isdocess
							&& tabFolder.getSelectionIndex() == 3) {
							CommonUtil.changeMenuAndToolEnabled(tabFolder);	
							CreateContents.runToolItem.setEnabled(false);
							CreateContents.runrMenuItem.setEnabled(false);
							CreateContents.runMenuItem.setEnabled(false);
							CreateContents.debugToolItem.setEnabled(false);
							CreateContents.debugMenuItem.setEnabled(false);
							
							CreateContents.stopMenuItem.setEnabled(false);
							CreateContents.stopToolItem.setEnabled(false);
							
							MessageBox box = new MessageBox(CreateContents.shell,
									SWT.ICON_INFORMATION | SWT.OK );
							box.setText(I18N.getMessageByKeyword("alert"));
							box.setMessage(I18N
									.getMessageByKeyword("alertcontent3"));
							box.open();	
							} else if (CommonUtil.isdocess
								&& tabFolder.getSelectionIndex() == 2) {								
								CommonUtil.changeMenuAndToolEnabled(tabFolder);	

								CreateContents.stopMenuItem.setEnabled(false);
								CreateContents.stopToolItem.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);
								
								MessageBox box = new MessageBox(CreateContents.shell,
										SWT.ICON_INFORMATION | SWT.OK );
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N
										.getMessageByKeyword("alertcontent3"));
								box.open();	
								} else if (CommonUtil.isdocess
										&& tabFolder.getSelectionIndex() == 1) {

									CommonUtil.changeMenuAndToolEnabled(tabFolder);	
									
									CreateContents.stopMenuItem.setEnabled(false);
									CreateContents.stopToolItem.setEnabled(false);
									
									CreateContents.downloadsubmitButton.setEnabled(false);
									CreateContents.uploadsubmitButton.setEnabled(false);									
									MessageBox box = new MessageBox(
											CreateContents.shell,
											SWT.ICON_INFORMATION | SWT.OK );
									box.setText(I18N
											.getMessageByKeyword("alert"));
									box.setMessage(I18N
											.getMessageByKeyword("alertcontent3"));
									box.open();
									} else if (CommonUtil.isdocess
											&& tabFolder.getSelectionIndex() == 0) {

										CommonUtil.changeMenuAndToolEnabled(tabFolder);
										CreateContents.stopMenuItem.setEnabled(false);
										CreateContents.stopToolItem.setEnabled(false);										
										CreateContents.applyButton.setEnabled(false);
										CreateContents.deleteButton.setEnabled(false);
										CommonUtil.setButtonStatus("apply", false);
										CommonUtil.setButtonStatus("delete", false);										
										MessageBox box = new MessageBox(
												CreateContents.shell,
												SWT.ICON_INFORMATION | SWT.OK );
										box.setText(I18N
												.getMessageByKeyword("alert"));
										box.setMessage(I18N
												.getMessageByKeyword("alertcontent3"));
										box.open();
										} else if (CommonUtil.isdocess == false
										&& tabFolder.getSelectionIndex() == 4) {
												
											CreateContents.diskTable.removeAll();
											
											CommonUtil.changeMenuAndToolEnabled(tabFolder);
											CreateContents.startButton.setEnabled(false);
											CreateContents.stopMenuItem
											.setEnabled(false);
									CreateContents.stopToolItem
											.setEnabled(false);										
									
									MessageBox box = new MessageBox(
											CreateContents.shell,
											SWT.ICON_INFORMATION | SWT.OK );
									box.setText(I18N
											.getMessageByKeyword("alert"));
									box.setMessage(I18N
											.getMessageByKeyword("alertcontent3"));
									box.open();							
									} else if (CommonUtil.isdocess == false
											&& tabFolder.getSelectionIndex() == 3) {
										
										CommonUtil.changeMenuAndToolEnabled(tabFolder);		
										
										MessageBox box = new MessageBox(
												CreateContents.shell,
												SWT.ICON_INFORMATION | SWT.OK );
										box.setText(I18N.getMessageByKeyword("alert"));
										box.setMessage(I18N
												.getMessageByKeyword("alertcontent3"));
										box.open();							
										} else if (CommonUtil.isdocess == false
												&& tabFolder.getSelectionIndex() == 2) {																		
											
						
											CommonUtil.changeMenuAndToolEnabled(tabFolder);		
											CreateContents.downloadsubmitButton.setEnabled(false);
											CreateContents.uploadsubmitButton.setEnabled(false);
											CreateContents.clickOkButton.setEnabled(false);
											
											MessageBox box = new MessageBox(
													CreateContents.shell,
													SWT.ICON_INFORMATION | SWT.OK );
											box.setText(I18N
													.getMessageByKeyword("alert"));
											box.setMessage(I18N
													.getMessageByKeyword("alertcontent3"));
											box.open();							
											} else if (CommonUtil.isdocess == false
													&& tabFolder.getSelectionIndex() == 1) {		
												
												CommonUtil.changeMenuAndToolEnabled(tabFolder);												
												CreateContents.downloadsubmitButton.setEnabled(false);
												CreateContents.uploadsubmitButton.setEnabled(false);
												CreateContents.clickOkButton.setEnabled(false);			
												
												MessageBox box = new MessageBox(
														CreateContents.shell,
														SWT.ICON_INFORMATION | SWT.OK );
												box.setText(I18N
														.getMessageByKeyword("alert"));
												box.setMessage(I18N
														.getMessageByKeyword("alertcontent3"));
												box.open();							
												} else if (CommonUtil.isdocess == false
														&& tabFolder.getSelectionIndex() == 0) {
													
													CommonUtil.changeMenuAndToolEnabled(tabFolder);													
													CreateContents.downloadsubmitButton.setEnabled(false);
													CreateContents.uploadsubmitButton.setEnabled(false);
													CreateContents.clickOkButton.setEnabled(false);	
													
													MessageBox box = new MessageBox(
															CreateContents.shell,
															SWT.ICON_INFORMATION | SWT.OK );
													box.setText(I18N
															.getMessageByKeyword("alert"));
													box.setMessage(I18N
															.getMessageByKeyword("alertcontent3"));
													box.open();									 
												}
				}
				else if (tabFolder.getSelectionIndex() == 4 && CommonUtil.isdocess==false) {
					CreateContents.diskStatus.setText("");
					CreateContents.diskTable.removeAll();
					CreateContents.deviceTable.removeAll();
					CreateContents.deviceCloseButton.setEnabled(false);
					CreateContents.deviceDetailButton.setEnabled(false);
					CreateContents.deviceSaveButton.setEnabled(false);
					CreateContents.deviceStopButton.setEnabled(false);
	
					CommonUtil.setButtonStatus("stop", false);
					CommonUtil.setButtonStatus("detail", false);
					CommonUtil.setButtonStatus("close", false);
					CommonUtil.setButtonStatus("save", false);

					int items = CreateContents.deviceRs_tabFolder
							.getItemCount();
					for (int k = 1; k < items; k++) {
						CreateContents.deviceRs_tabFolder.getItems()[1]
								.dispose();
					}

					if (DoController.reslutTable != null&&!DoController.reslutTable.isDisposed()&&!CommonUtil.forwardstate.equals("debug")) {
						int itemsNum = DoController.reslutTable.getItems().length;
						if (itemsNum > 0) {
							for (int i = 0; i < itemsNum; i++) {
								DoController.reslutTable.getItem(0).dispose();
							}
						}
					}

					if (DoController.tabFoler != null&&!CommonUtil.forwardstate.equals("debug")&&DoController.tabFoler !=CreateContents.tabFolder) {
						int number = DoController.tabFoler.getItemCount();
						if (number > 0) {
							for (int i = 1; i < number; i++) {
								DoController.tabFoler.getItem(1).dispose();
							}
						}
					}

					CreateContents.closedetailButton.setEnabled(false);
					CreateContents.saveButton.setEnabled(false);
					CreateContents.detailButton.setEnabled(false);
						
					CommonUtil.setButtonStatus("rclose", false);
					CommonUtil.setButtonStatus("rsave", false);
					CommonUtil.setButtonStatus("rdetail", false);

					CreateContents.deviceCloseButton.setEnabled(false);
					CreateContents.deviceDetailButton.setEnabled(false);
					CreateContents.deviceSaveButton.setEnabled(false);

					CommonUtil.setButtonStatus("detail", false);
					CommonUtil.setButtonStatus("close", false);
					CommonUtil.setButtonStatus("save", false);							

					CreateContents.shell.setEnabled(false);
					
					CreateContents.downloadsubmitButton.setEnabled(false);
					CreateContents.uploadsubmitButton.setEnabled(false);
					CreateContents.clickOkButton.setEnabled(false);

					CreateContents.downloadsubmitButton.setEnabled(true);
					CreateContents.uploadsubmitButton.setEnabled(true);
					CreateContents.clickOkButton.setEnabled(true);
				
				String[] ipBuffer=CommonUtil.getRunDevice();
				if(ipBuffer==null){
					CommonUtil.changeMenuAndToolEnabled(tabFolder);
					CreateContents.diskTable
							.removeAll();					
					CreateContents.shell.setEnabled(true);
					CreateContents.startButton.setEnabled(false);					
					MessageBox box = new MessageBox(
							CreateContents.shell,
							SWT.ICON_INFORMATION | SWT.OK);
					box.setText(I18N
							.getMessageByKeyword("alert"));
					box.setMessage(I18N
							.getMessageByKeyword("alertcontent"));
					box.open();	
				}else {
					CommonUtil.changeMenuAndToolEnabled(tabFolder);
						// The wait shell is created before the disk table is cleared. Both
						// branches of the check that follows clear the table the same way.
						createWaitShell();
						CreateContents.startButton.setEnabled(false);		
							if (CreateContents.diskTable.getItemCount() == 0)
							{	
						    	CreateContents.diskTable.removeAll();
							}else {
								CreateContents.diskTable.removeAll();					
							}
					    
							Integer index = CreateContents.macroTable.getSelectionIndex();		
							if(index.intValue() < 0||CommonUtil.isExecuting){
								CreateContents.deleteButton.setEnabled(false);
								CreateContents.applyButton.setEnabled(false);	
								CommonUtil.setButtonStatus("apply", false);
								CommonUtil.setButtonStatus("delete", false);
							}else{
								CreateContents.deleteButton.setEnabled(true);
								CreateContents.applyButton.setEnabled(true);
								CommonUtil.setButtonStatus("apply", true);
								CommonUtil.setButtonStatus("delete", true);
							}								    			
							
						    CommonUtil.setDownloadFlag(4);	
							CommonUtil.hasStop=false;
							CommonUtil.isExecuting = true;						
							// The stop items stay off during a plain disk listing. They are turned
							// on only on the tab 4 paths taken while isdocess is set.
							CreateContents.stopMenuItem.setEnabled(false);
							CreateContents.stopToolItem.setEnabled(false);

							doController.doProcess(sourceViewer, tabFolder,
									"show disk", null, "download",
									"parallel", tabFolder.getDisplay(),
									text, resultBuffer, buffread);														
					}
				}
			else if (tabFolder.getSelectionIndex() == 4 && CommonUtil.isdocess) {								

				CreateContents.diskStatus.setText("");		
				CreateContents.deviceTable.removeAll();
				CreateContents.deviceCloseButton.setEnabled(false);
				CreateContents.deviceDetailButton.setEnabled(false);
				CreateContents.deviceSaveButton.setEnabled(false);
				CreateContents.deviceStopButton.setEnabled(false);
				CommonUtil.setButtonStatus("stop", false);
				CommonUtil.setButtonStatus("detail", false);
				CommonUtil.setButtonStatus("close", false);
				CommonUtil.setButtonStatus("save", false);

				int items = CreateContents.deviceRs_tabFolder.getItemCount();
				for (int k = 1; k < items; k++) {
					CreateContents.deviceRs_tabFolder.getItems()[1].dispose();
				}

				if (DoController.reslutTable != null&&!DoController.reslutTable.isDisposed()&&!CommonUtil.forwardstate.equals("debug") ) {
					int itemsNum = DoController.reslutTable.getItems().length;
					if (itemsNum > 0) {
						for (int i = 0; i < itemsNum; i++) {
							DoController.reslutTable.getItem(0).dispose();
						}
					}
				}
												
				if (DoController.tabFoler != null&&!CommonUtil.forwardstate.equals("debug")&&DoController.tabFoler !=CreateContents.tabFolder) {
					int number = DoController.tabFoler.getItemCount();
					if (number > 0) {
						for (int i = 1; i < number; i++) {
							DoController.tabFoler.getItem(1).dispose();
						}
					}
				}
				
				
				Integer index = CreateContents.macroTable.getSelectionIndex();		
				if(index.intValue() < 0||CommonUtil.isExecuting){
					CreateContents.deleteButton.setEnabled(false);
					CreateContents.applyButton.setEnabled(false);	
					CommonUtil.setButtonStatus("apply", false);
					CommonUtil.setButtonStatus("delete", false);
				}else{
					CreateContents.deleteButton.setEnabled(true);
					CreateContents.applyButton.setEnabled(true);
					CommonUtil.setButtonStatus("apply", true);
					CommonUtil.setButtonStatus("delete", true);
				}
				CreateContents.closedetailButton.setEnabled(false);
				CreateContents.saveButton.setEnabled(false);
				CreateContents.detailButton.setEnabled(false);
					
				CommonUtil.setButtonStatus("rclose", false);
				CommonUtil.setButtonStatus("rsave", false);
				CommonUtil.setButtonStatus("rdetail", false);
							
				CreateContents.deviceCloseButton.setEnabled(false);
				CreateContents.deviceDetailButton.setEnabled(false);
				CreateContents.deviceSaveButton.setEnabled(false);
				CommonUtil.setButtonStatus("detail", false);
				CommonUtil.setButtonStatus("close", false);
				CommonUtil.setButtonStatus("save", false);
				CommonUtil.changeMenuAndToolEnabled(tabFolder);
				CreateContents.downloadsubmitButton.setEnabled(false);
				CreateContents.uploadsubmitButton.setEnabled(false);
				CreateContents.clickOkButton.setEnabled(false);	
				
				CreateContents.stopToolItem.setEnabled(true);
				CreateContents.stopMenuItem.setEnabled(true);
			}
			else
			if (tabFolder.getSelectionIndex() == 3 && CommonUtil.isdocess == true) {	
				
					CommonUtil.shelltext = tabFolder.getShell().getText();
					// 获取选中的设备
					String[] ip = CommonUtil.getRunDevice();
					// 有选中的设备
					if (ip != null && ip.length > 0) {
						String ips = "";
						for (int i = 0; i < ip.length; i++) {
							String dealStr = "";
							if (ip[i].endsWith("/")) {
								dealStr=ip[i].replaceAll("/", "");							
							}else{
								dealStr=ip[i];
							}
							ips += dealStr + ",";
						}
						
						String temStr = "#device "
								+ ips.substring(0, ips.lastIndexOf(","))
								+"\r\n\r\n#end";
						CreateContents.inputText.setText(temStr.replaceAll(
								"/", " -p "));
						CreateContents.inputText
								.setCaretOffset(("#device " + ips
										.substring(0, ips.lastIndexOf(",")) + "\r\n").length());
					}
					//没有选中设备
					else{
						CreateContents.inputText
						.setText("#device\r\n\r\n#end");
						CreateContents.inputText
						.setCaretOffset("#device\r\n".length());
					}
					

					KeyWordManage.setKeyWordColor();
					CreateContents.pasteToolItem.setEnabled(true);	
					CreateContents.undoManager.reset();
			}else
			if (tabFolder.getSelectionIndex() == 3 && CommonUtil.isdocess == false) {			
				
				CommonUtil.changeMenuAndToolEnabled(tabFolder);
								
				CommonUtil.shelltext = tabFolder.getShell().getText();
				// 获取选中的设备
				String[] ip = CommonUtil.getRunDevice();
				// 有选中的设备
				if (ip != null && ip.length > 0) {
					String ips = "";
					for (int i = 0; i < ip.length; i++) {
						String dealStr = "";
						if (ip[i].endsWith("/")) {
							dealStr=ip[i].replaceAll("/", "");							
						}else{
							dealStr=ip[i];
						}
						ips += dealStr + ",";
					}
					String temStr = "#device "
							+ ips.substring(0, ips.lastIndexOf(","))
							+"\r\n\r\n#end";
					CreateContents.inputText.setText(temStr.replaceAll(
							"/", " -p "));
					CreateContents.inputText
							.setCaretOffset(("#device " + ips
									.substring(0, ips.lastIndexOf(",")) + "\r\n").length());
				}
				//没有选中设备
				else{
					CreateContents.inputText
					.setText("#device\r\n\r\n#end");							
					CreateContents.inputText
					.setCaretOffset("#device\r\n".length());					
				}
				

				KeyWordManage.setKeyWordColor();
				CreateContents.undoManager.reset();				
				CreateContents.openfileToolItem.setEnabled(true);
				CreateContents.openoMenuItem.setEnabled(true);
				CreateContents.newfileToolItem.setEnabled(true);
				CreateContents.newnMenuItem.setEnabled(true);
				CreateContents.pasteToolItem.setEnabled(true);
				CreateContents.pastevMenuItem.setEnabled(true);
				}else{
					
				// Any other tab. Two decisions run in turn, and the isExecuting one comes last, so
				// it settles the three submit buttons. Example: with isdocess true and isExecuting
				// false, the first block disables them and the second enables them again.
				if(CommonUtil.isdocess==true){
					CommonUtil.changeMenuAndToolEnabled(tabFolder);	
					CreateContents.downloadsubmitButton.setEnabled(false);
					CreateContents.uploadsubmitButton.setEnabled(false);
					CreateContents.clickOkButton.setEnabled(false);
				}else{
					CommonUtil.changeMenuAndToolEnabled(tabFolder);	
					CreateContents.downloadsubmitButton.setEnabled(true);
					CreateContents.uploadsubmitButton.setEnabled(true);
					CreateContents.clickOkButton.setEnabled(true);
				}
				
				if(CommonUtil.isExecuting==true){
					CommonUtil.changeMenuAndToolEnabled(tabFolder);	
					CreateContents.downloadsubmitButton.setEnabled(false);
					CreateContents.uploadsubmitButton.setEnabled(false);
					CreateContents.clickOkButton.setEnabled(false);
				}else{
					CommonUtil.changeMenuAndToolEnabled(tabFolder);	
					CreateContents.downloadsubmitButton.setEnabled(true);
					CreateContents.uploadsubmitButton.setEnabled(true);
					CreateContents.clickOkButton.setEnabled(true);
				}									
			}			
				
				KeyWordManage.setKeyWordColor();
				// Tab 3 restores the title cached in CommonUtil.shelltext when its header was
				// written. Every other tab shows the plain shellText title.
				if(tabFolder.getSelectionIndex()!=3){
					tabFolder.getShell().setText(I18N.getMessageByKeyword("shellText"));
				}else{
					tabFolder.getShell().setText(CommonUtil.shelltext);
				}
	}
								
				}catch(Exception  e){
					// Errors are only printed. Widget changes made before the exception stay in
					// place, and no dialog is shown.
					System.out.println(e.getMessage()); 
					e.printStackTrace();
				}
			}
			
		});
	}
		
	/**
	 * On mouse release in the script editor, records it as the focused control and sets the edit
	 * items. Select-all is off while AbstractActionListener.isNew is set. Copy, cut and delete are
	 * on only when the selection is non-empty. getCurrentMenuToolsEnabledStatus runs after these
	 * items are set.
	 */
	public void addInputTextMouseListener(final StyledText inputText) {
		inputText.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {
				try{	
					CommonUtil
							.setCurrentFouceControl(
									"inputBox");					
										
					if (AbstractActionListener.isNew) {						
						CreateContents.selectAllaMenuItem.setEnabled(false);
						CreateContents.selectallToolItem.setEnabled(false);
					} else {
						CreateContents.selectAllaMenuItem.setEnabled(true);
						CreateContents.selectallToolItem.setEnabled(true);
					}
					
					String temStr=inputText.getSelectionText();
					
					if (temStr==null||temStr.equals("")) {
						CreateContents.copyToolItem.setEnabled(false);
						CreateContents.copycMenuItem.setEnabled(false);
						CreateContents.cutToolItem
								.setEnabled(false);
						CreateContents.cutxMenuItem.setEnabled(false);
						CreateContents.deleteMenuItem.setEnabled(false);
						CreateContents.deleteToolItem
								.setEnabled(false);
					} else {
						CreateContents.copyToolItem.setEnabled(true);
						CreateContents.copycMenuItem.setEnabled(true);
						CreateContents.cutToolItem
								.setEnabled(true);
						CreateContents.cutxMenuItem.setEnabled(true);
						CreateContents.deleteMenuItem.setEnabled(true);
						CreateContents.deleteToolItem
								.setEnabled(true);
					}	

					CommonUtil.getCurrentMenuToolsEnabledStatus();
				}catch(Exception  e){  
					e.printStackTrace();
				}																										
			}
		});
	}
	
	/**
	 * Copies the selection of the active help tab and pastes it at the editor's caret. It then
	 * moves the line markers kept by RulerAction and BreakPoint so they follow the text, and
	 * stores a snapshot of them in the marker history. The marker code compares the editor's last
	 * line index before and after the paste, using the caret range RulerAction saved after the
	 * previous paste.
	 */
	public void addCopyTempButtonListener(final Button copyTempButton,final CTabFolder help_tabFodler,final StyledText inputText){
		copyTempButton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				// Only the combination of executing and running an editor script blocks the paste;
				// during any other run the paste goes ahead.
				if (CommonUtil.isExecuting == true&& CommonUtil.isRunEditorScript==true) {
					MessageBox box = new MessageBox(
							CreateContents.shell,
							SWT.ICON_ERROR
									| SWT.YES);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N
							.getMessageByKeyword("noOperate"));
					box.open();
					return;
				}		
				CreateContents.inputText.setFocus();
				CTabItem[] tempItem=help_tabFodler.getItems();
				int selectIndex=help_tabFodler.getSelectionIndex();
				// Needs a selected help tab whose control is a StyledText. copy() puts that
				// widget's selection on the clipboard, which the paste() calls below read.
				StyledText tempControl=(StyledText) tempItem[selectIndex].getControl();
				tempControl.copy();
				
				int currOfferset=inputText.getCaretOffset();
				String selectInputStr=inputText.getSelectionText();
				String inputStr=inputText.getText();
				// Every branch pastes at the caret, replacing any selection. Only an empty editor
				// first has its caret set to offset 0.
				if(inputStr.equals("")){
					inputText.setCaretOffset(0);
					inputText.paste();
				}else{
					if(selectInputStr.equals("")){
						int currline=inputText.getLineAtOffset(currOfferset);
						int currlineOffset=inputText.getOffsetAtLine(currline);
						String temp=inputText.getTextRange(currlineOffset,currOfferset-currlineOffset);
						if(temp.equals("")){						
							inputText.paste();					
						}else{
							inputText.paste();				
						}
					}else{
						inputText.paste();
					}
				}
				
				CommonUtil.isCopyButton=true;				
				CreateContents.ruler.getControl().redraw(); 
				CreateContents.lineNumberRulerColumn.redraw();
				KeyWordManage.setKeyWordColor();
				// Marks the script as changed and refreshes the edit items for the new text.
				AbstractActionListener.hasChanged=true;				
				InputTextAction ipt=new InputTextAction(); 
				ipt.setEnableToMenuAndTools(inputText);
				
				//修改描红区
				CommonUtil.oldinput = inputText.getText();
				String text1=inputText.getText();		
				
				// Splits the new text into lines for the blank and "//" checks below. Off Windows,
				// each "\r\n", "\n" and "\r" is first turned into ";", so "a\nb\r\nc" gives
				// ["a","b","c"]. String.split drops trailing empty parts, so blank lines at the
				// end do not count in temp.length.
				String[] temp = null;
				boolean windows= CommonUtil.isWindowsPlatform();					
				if(windows){
					temp = text1.split("\r\n");
				}else{
					text1 = text1.replaceAll("\r\n", ";");
					text1 = text1.replaceAll("\n", ";");
					text1 = text1.replaceAll("\r", ";");
					temp = text1.split(";");
				}				
													
				// The caret and its line after the paste. They become the new start and end of
				// RulerAction's range at the end of this handler.
				Integer nowoffset=inputText.getCaretOffset();
				Integer nowOffsetLine=inputText.getLineAtOffset(nowoffset);
				
				// Copies the marker line numbers from RulerAction's map values into a Vector
				// ordered by CommonUtil.quick_sort. Entries are removed from vals as their lines
				// are handled.
				Collection<Integer>  col=RulerAction.getLineImage().values();
				Iterator<Integer> iterator=col.iterator();
				Vector<Integer> tm=new Vector<Integer>();
				while(iterator.hasNext()){
					tm.add(iterator.next());
				}					
				Vector<Integer> vals=CommonUtil.quick_sort(tm);
						
				// No lines are left, as with a text made only of line separators, so every marker
				// is cleared.
				if (temp.length == 0) {
					RulerAction.clearAll();
				}
				//新旧输入的行数不一样
				else if(RulerAction.getInputLine() != inputText.getLineAtOffset(inputText.getCharCount())){
					if(RulerAction.getInputLine() > inputText.getLineAtOffset(inputText.getCharCount())){
						//减少
						int reduce = RulerAction.getInputLine()-inputText.getLineAtOffset(inputText.getCharCount());
						// The saved range ran upward (end before start), so the replaced text
						// spanned lines end to start. The end line keeps its marker unless it is
						// now blank or a "//" line. Markers after end through start are dropped,
						// and markers after start move up by reduce.
						if(RulerAction.getEnd() < RulerAction.getStart()){//向上选择
							if(RulerAction.getEnd() < temp.length){
								if(temp[RulerAction.getEnd()].trim().startsWith("//")){
									RulerAction.removeLineImage(RulerAction.getEnd());
									BreakPoint.removeLineImage(RulerAction.getEnd());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);
								}else if(temp[RulerAction.getEnd()].trim().equals("")){
									RulerAction.removeLineImage(RulerAction.getEnd());
									BreakPoint.removeLineImage(RulerAction.getEnd());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);
								}								
								// Removed from vals so that the shifting loop below leaves the end
								// line alone, whether its marker was kept or cleared.
								if(vals.contains(RulerAction.getEnd())){
									vals.removeElement(RulerAction.getEnd());
								}
							}
							int ls= vals.size();
							for(int i=0;i<ls;i++){
								Integer breakLine=vals.get(i);
									if(breakLine.intValue()>=RulerAction.getEnd()){ 										
										if(breakLine.intValue()<RulerAction.getStart()+1){
											RulerAction.removeLineImage(breakLine);
											BreakPoint.removeLineImage(breakLine);
											CommonUtil.setLineImage(RulerAction.getLineImage());
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,null);				
										}else{											
											Integer nline=breakLine.intValue()-reduce;
											RulerAction.removeLineImage(breakLine);
											BreakPoint.removeLineImage(breakLine);
											RulerAction.putLineImage(nline);																		
											BreakPoint.putLineImage(nline);
											CommonUtil.setLineImage(RulerAction.getLineImage());											
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,nline);
										}
									} 
								}
						}else if(RulerAction.getEnd() > RulerAction.getStart()){//向下选择
							if(RulerAction.getStart() < temp.length){
								if(temp[RulerAction.getStart()].trim().startsWith("//")){
									RulerAction.removeLineImage(RulerAction.getStart());
									BreakPoint.removeLineImage(RulerAction.getStart());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
								}else if(temp[RulerAction.getStart()].trim().equals("")){
									RulerAction.removeLineImage(RulerAction.getStart());
									BreakPoint.removeLineImage(RulerAction.getStart());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
								}								
								if(vals.contains(RulerAction.getStart())){
									vals.removeElement(RulerAction.getStart());
								}
							}
							int ls= vals.size();
							for(int i=0;i<ls;i++){
								Integer breakLine=vals.get(i);
									if(breakLine.intValue()>=RulerAction.getStart()){										
										if(breakLine.intValue()<RulerAction.getEnd()+1){
											RulerAction.removeLineImage(breakLine);
											BreakPoint.removeLineImage(breakLine);		
											CommonUtil.setLineImage(RulerAction.getLineImage());
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,null);												
										}else{
											Integer nline=breakLine.intValue()-reduce;
											RulerAction.removeLineImage(breakLine);
											BreakPoint.removeLineImage(breakLine);
											RulerAction.putLineImage(nline);
											BreakPoint.putLineImage(nline);		
											CommonUtil.setLineImage(RulerAction.getLineImage());	
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,nline);												
										}																											
									}							
								}							
						}else{
							// No range (start equals end). The start line is checked only when it
							// is at or above the caret line and within temp; it is then dropped
							// from vals, so its marker is not shifted. Every other marker at or
							// after start moves up by reduce.
							if(RulerAction.getStart() <= nowOffsetLine && RulerAction.getStart() < temp.length){
								if(temp[RulerAction.getStart()].trim().startsWith("//")){
									RulerAction.removeLineImage(RulerAction.getStart());
									BreakPoint.removeLineImage(RulerAction.getStart());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
								}else if(temp[RulerAction.getStart()].trim().equals("")){
									RulerAction.removeLineImage(RulerAction.getStart());
									BreakPoint.removeLineImage(RulerAction.getStart());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
								}
								if(vals.contains(RulerAction.getStart())){
									vals.removeElement(RulerAction.getStart());
								}
							}
							int ls= vals.size();
							for(int i=0;i<ls;i++){
								Integer breakLine=vals.get(i);
									if(breakLine.intValue()>=RulerAction.getStart()){
										Integer nline=breakLine.intValue()-reduce;
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										RulerAction.putLineImage(nline);
										BreakPoint.putLineImage(nline);
										CommonUtil.setLineImage(RulerAction.getLineImage());		
										BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,nline);	
									} 
								}
						}						
					}else{
						//增加
						int increase = inputText.getLineAtOffset(inputText.getCharCount())-RulerAction.getInputLine();
						if(RulerAction.getEnd() < RulerAction.getStart()){//向上选择
							if(RulerAction.getEnd() < temp.length){
								if(temp[RulerAction.getEnd()].trim().startsWith("//")){
									RulerAction.removeLineImage(RulerAction.getEnd());
									BreakPoint.removeLineImage(RulerAction.getEnd());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);
								}else if(temp[RulerAction.getEnd()].trim().equals("")){
									RulerAction.removeLineImage(RulerAction.getEnd());
									BreakPoint.removeLineImage(RulerAction.getEnd());	
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);						
								}							
								if(vals.contains(RulerAction.getEnd())){
									vals.removeElement(RulerAction.getEnd());
								}
							}
							int ls= vals.size();
							for(int i=0;i<ls;i++){
								// Here vals is walked from its last element back to its first,
								// while the reduce branches walk it from the first.
								Integer breakLine=vals.get(ls-1-i);
									if(breakLine.intValue()>=RulerAction.getEnd()){									
										if(breakLine.intValue()<RulerAction.getStart()+1){
											RulerAction.removeLineImage(breakLine);
											BreakPoint.removeLineImage(breakLine);
											CommonUtil.setLineImage(RulerAction.getLineImage());
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,null);	
										}else{											
											Integer nline=breakLine.intValue()+increase;
											RulerAction.removeLineImage(breakLine);
											BreakPoint.removeLineImage(breakLine);	
											RulerAction.putLineImage(nline);
											BreakPoint.putLineImage(nline);
											CommonUtil.setLineImage(RulerAction.getLineImage());
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,nline);												
										}																					
									} 
								}
						}else if(RulerAction.getEnd() > RulerAction.getStart()){//向下选择
							if(RulerAction.getStart() < temp.length){
								if(temp[RulerAction.getStart()].trim().startsWith("//")){
									RulerAction.removeLineImage(RulerAction.getStart());
									BreakPoint.removeLineImage(RulerAction.getStart());	
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
								}else if(temp[RulerAction.getStart()].trim().equals("")){
									RulerAction.removeLineImage(RulerAction.getStart());
									BreakPoint.removeLineImage(RulerAction.getStart());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
								}								
								if(vals.contains(RulerAction.getStart())){
									vals.removeElement(RulerAction.getStart());
								}
							}
							int ls= vals.size();
							for(int i=0;i<ls;i++){
								Integer breakLine=vals.get(ls-1-i);
									if(breakLine.intValue()>=RulerAction.getStart()){										
										if(breakLine.intValue()<RulerAction.getEnd()+1){
											RulerAction.removeLineImage(breakLine);
											BreakPoint.removeLineImage(breakLine);		
											CommonUtil.setLineImage(RulerAction.getLineImage());
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,null);
										}else{
											Integer nline=breakLine.intValue()+increase;
											RulerAction.removeLineImage(breakLine);	
											BreakPoint.removeLineImage(breakLine);	
											RulerAction.putLineImage(nline);
											BreakPoint.putLineImage(nline);
											CommonUtil.setLineImage(RulerAction.getLineImage());
											BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,nline);	
										}									
									} 
								}								
						}else{
							if(RulerAction.getStartOffset() != inputText.getOffsetAtLine(RulerAction.getStart())){
								if(RulerAction.getStart() < temp.length){
									if(temp[RulerAction.getStart()].trim().startsWith("//")){
										RulerAction.removeLineImage(RulerAction.getStart());
										BreakPoint.removeLineImage(RulerAction.getStart());
										CommonUtil.setLineImage(RulerAction.getLineImage());
										BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);										
									}else if(temp[RulerAction.getStart()].trim().equals("")){
										RulerAction.removeLineImage(RulerAction.getStart());
										BreakPoint.removeLineImage(RulerAction.getStart());
										CommonUtil.setLineImage(RulerAction.getLineImage());
										BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);										
									}															
									if(vals.contains(RulerAction.getStart())){
										vals.removeElement(RulerAction.getStart());
									}									
								}else{
									RulerAction.removeLineImage(RulerAction.getStart());
									BreakPoint.removeLineImage(RulerAction.getStart());
									CommonUtil.setLineImage(RulerAction.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);	
									if(vals.contains(RulerAction.getStart())){
										vals.removeElement(RulerAction.getStart());
									}	
								}
							}
							int ls= vals.size();
							for(int i=0;i<ls;i++){
								Integer breakLine=vals.get(ls-1-i);								
									if(breakLine.intValue()>=RulerAction.getStart()){
										Integer nline=breakLine.intValue()+increase;
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										RulerAction.putLineImage(nline);
										BreakPoint.putLineImage(nline);
										CommonUtil.setLineImage(RulerAction.getLineImage());	
										BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,breakLine,nline);
									} 
								}							
						}
					}
				}else{
					if(RulerAction.getEnd() < RulerAction.getStart()){//向上选择
						if(RulerAction.getEnd() < temp.length){
							if(temp[RulerAction.getEnd()].trim().startsWith("//")){
								RulerAction.removeLineImage(RulerAction.getEnd());
								BreakPoint.removeLineImage(RulerAction.getEnd());
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);
							}else if(temp[RulerAction.getEnd()].trim().equals("")){
								RulerAction.removeLineImage(RulerAction.getEnd());
								BreakPoint.removeLineImage(RulerAction.getEnd());
								CommonUtil.setLineImage(RulerAction.getLineImage());	
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);
							}
						}
						for(int i=1;i<(RulerAction.getStart()-RulerAction.getEnd()+1);i++){ 
							RulerAction.removeLineImage(RulerAction.getEnd()+i);
							BreakPoint.removeLineImage(RulerAction.getEnd()+i);
							CommonUtil.setLineImage(RulerAction.getLineImage());	
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd()+i,null);
						}
					}else if(RulerAction.getEnd() > RulerAction.getStart()){//向下选择
						if(RulerAction.getStart() < temp.length){
							if(temp[RulerAction.getStart()].trim().startsWith("//")){
								RulerAction.removeLineImage(RulerAction.getStart());
								BreakPoint.removeLineImage(RulerAction.getStart());
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
							}else if(temp[RulerAction.getStart()].trim().equals("")){
								RulerAction.removeLineImage(RulerAction.getStart());
								BreakPoint.removeLineImage(RulerAction.getStart());
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart(),null);
							}
						}
						for(int i=1;i<(RulerAction.getEnd()-RulerAction.getStart()+1);i++){
							RulerAction.removeLineImage(RulerAction.getStart()+i);
							BreakPoint.removeLineImage(RulerAction.getStart()+i);
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getStart()+i,null);
						}
					}else{
						// No range and no change in line count. Only this line's marker is
						// checked, and a line past temp loses its marker outright.
						if(RulerAction.getEnd() < temp.length){
							if(temp[RulerAction.getEnd()].trim().startsWith("//")){
								RulerAction.removeLineImage(RulerAction.getEnd());
								BreakPoint.removeLineImage(RulerAction.getEnd());
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);
							}else if(temp[RulerAction.getEnd()].trim().equals("")){
								RulerAction.removeLineImage(RulerAction.getEnd());
								BreakPoint.removeLineImage(RulerAction.getEnd());
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);								
							}
						}else{
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());	
							CommonUtil.setLineImage(RulerAction.getLineImage());	
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText,RulerAction.getEnd(),null);
						}						
					}
				}				
						
				// Saves the caret as a collapsed range along with the current last line index, so
				// the next paste compares against this state.
				RulerAction.setStart(nowOffsetLine);
				RulerAction.setStartOffset(nowoffset);
				RulerAction.setEnd(nowOffsetLine);	
				RulerAction.setEndOffset(nowoffset);
				RulerAction.setInputLine(inputText.getLineAtOffset(inputText.getText().length()));
				RulerAction.removeErrorBreakPoint(inputText);				
				
				// A snapshot of the marker lines after all the moves, keyed and valued by line,
				// for the breakpoint history.
				Map<Integer,Integer> nowlineImage=new HashMap<Integer,Integer>();
				Collection<Integer>  cols=RulerAction.getLineImage().values();
				Iterator<Integer> iterators=cols.iterator();
				Vector<Integer> tms=new Vector<Integer>();
				while(iterators.hasNext()){
					tms.add(iterators.next());
				}					
				Vector<Integer> val=CommonUtil.quick_sort(tms);
				for(int i=0;i<val.size();i++){
					Integer breakPoint=val.get(i);
					nowlineImage.put(breakPoint, breakPoint);						
				}				
				
				// While undo is possible, the history is trimmed with removeBreakHistorList once
				// it holds more than 10 entries. Without undo it is cleared, so the new snapshot
				// becomes its only entry. The redo list is then cleared.
				if(CreateContents.undoManager.undoable()){
					if(RulerAction.getBreakHistorList().size() > 10){
						RulerAction.removeBreakHistorList();
					}
				}else{
					RulerAction.clearBreakHistorList();
				}			
				RulerAction.addBreakHistorList(nowlineImage);
				RulerAction.clearRedubreak();				
				
			}
		});
	}

	/**
	 * The copy button is enabled only when a tab other than the first is selected and its
	 * StyledText has selected text. Tab 0 keeps the button off.
	 */
	public void addHelpTabFolderListener(final CTabFolder help_tabFodler,final Button copyTempButton){
		help_tabFodler.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				if(help_tabFodler.getSelectionIndex()!=0){
					CTabItem[] item=help_tabFodler.getItems();
					int selectIndex=help_tabFodler.getSelectionIndex();
					StyledText template=(StyledText) item[selectIndex].getControl();
					if(template.getSelectionCount()>0){
						copyTempButton.setEnabled(true);
					}else{
						copyTempButton.setEnabled(false);
					}
				}else{
					copyTempButton.setEnabled(false);
				}
			}		
		});
	}
	
	/**
	 * Picks a file to save to and writes its path into pathFile. The return value of
	 * CommonUtil.existFileInfo decides whether the chosen path is used, renamed or cleared.
	 */
	public void addSelectPathButtonListener(final Button selectPathButton,final Text pathFile) {
		selectPathButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
					String pathfile = getFileName(pathFile);
					if (pathfile != null) {

						// SWT.YES keeps the path, SWT.NO inserts "1" before the extension, 0 keeps
						// the path, and any other value clears the field.
						int choice = CommonUtil.existFileInfo(pathfile);
						if (choice == SWT.YES) {
							pathFile.setText(pathfile);
						} else if (choice == SWT.NO) {
							String start = "";
							String end = "";
							try {
								// Example: "log.txt" becomes "log1.txt". Without a dot,
								// lastIndexOf returns -1 and substring(0, -1) throws, so the catch
								// branch uses the whole path plus "1", and "report" becomes
								// "report1".
								start = pathfile.substring(0, pathfile
										.lastIndexOf("."));
								end = pathfile.substring(pathfile
										.lastIndexOf(".") + 1);
								pathFile.setText(start + "1." + end);
							} catch (Exception e) {
								start = pathfile.substring(pathfile
										.lastIndexOf(".") + 1);
								end = "";
								pathFile.setText(start + "1" + end);
							}
						} else if (choice == 0) {
							pathFile.setText(pathfile);
						} else {
							pathFile.setText("");
						}
					} else {
						// A null from the dialog leaves the field's text as it was.
						if(pathFile.getText().equals("")){
							pathFile.setText("");
						}															
					}
			}

		});
	}
	
	/**
	 * Opens a new UpdateConfigForm on the button's shell each time the button is pressed.
	 */
	public void addSelectFirmwarePathButtonListener(final Button selectfirmwarebutton){
		selectfirmwarebutton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				// The button's own shell: no shell may be active (no window manager), and a null parent fails.
				final UpdateConfigForm con = new UpdateConfigForm(selectfirmwarebutton.getShell());
				con.open();
				
			}
			
		});
	}
	
	/**
	 * A save-style file dialog that starts in C:\ with an all-files filter. FileDialog.open
	 * returns the chosen path, or null when the dialog is cancelled.
	 */
	private String getFileName(Text pathFile) {
		FileDialog fileDialog = new FileDialog(pathFile.getShell(),
				SWT.SAVE);
		fileDialog.setText(I18N.getMessageByKeyword("savefile"));
		fileDialog.setFilterPath("C:\\");
		String[] filterExt = { "*.*" };
		fileDialog.setFilterExtensions(filterExt);
		return fileDialog.open();
	}
	
/**
 * The same dialog as getFileName, but titled with the "nopenfile" message.
 */
private String getFirmwareName(Text pathFile) {
	FileDialog fileDialog = new FileDialog(pathFile.getShell(),
			SWT.SAVE);
	fileDialog.setText(I18N.getMessageByKeyword("nopenfile"));
	fileDialog.setFilterPath("C:\\");
	String[] filterExt = { "*.*" };
	fileDialog.setFilterExtensions(filterExt);
	return fileDialog.open();
}
	
	
	//删除宏
	public void addDeleteMacroButtonListener(final Button deleteButton,final Button applyButton,final Table macroTable){
		deleteButton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				// -1 means no row is selected; then nothing happens and the buttons keep their
				// state.
				Integer index = macroTable.getSelectionIndex();				
				if(index.intValue() >= 0){
					TableItem selectLine = macroTable.getItem(index.intValue());
					final String selectName = selectLine.getText(0);					
					try {
						Document doc = LoadXMLUtil.getTemplateXml();
						Element rootEl = doc.getRootElement();
						
						ArrayList<?> listdata = LoadXMLUtil.getMacros();
						int lenth = listdata.size();
						if(lenth > 0){
							for (int i = 0; i < lenth; i++) {
								Node node = (Node) listdata.get(i);								
								if(selectName.equals(node.valueOf("@name"))){									
									// The XPath finds the first "macros" element with this name
									// anywhere in the document, but remove is called on the root.
									// Deletion therefore relies on macros being direct children of
									// the root, which is how saveMacroToXmlFile adds them.
									Element deleteNode = (Element)selectNodeByName(doc, "macros", selectName);
									rootEl.remove(deleteNode);									
									Element selectNode = (Element)selectNodeByName(doc, "template", selectName);
									// A macro with no template of that name is still deleted; only
									// the flag update is skipped.
									if(selectNode != null){
										selectNode.setAttributeValue("isMacro", "false");
									}
									LoadXMLUtil.saveTemplateXML(templateXml, doc);
									macroTable.remove(index.intValue());
								}
							}
						}						
					} catch (DocumentException e) {
						e.printStackTrace();
					}		
				
					// After a delete attempt no macro is selected, so both buttons and their
					// CommonUtil states are turned off.
					deleteButton.setEnabled(false);
					applyButton.setEnabled(false);
					CommonUtil.setButtonStatus("apply", false);
					CommonUtil.setButtonStatus("delete", false);				
				}
			}
			
		});
	}
	
	//添加宏
	public void addAddMacroButtonListener(final Button addButton,final Table macroTable){
		addButton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				MoreTemplateWindow mtw = new MoreTemplateWindow(addButton.getShell(),true);
				try {
					Object obj = mtw.open();
					// A null result ends the handler with nothing added.
					if(obj == null){
						return;
					}
					// Example: "m1&check&show a" splits into name "m1", description "check" and
					// body "show a". saveMacroToXmlFile reads all three.
					String macroinfo[] = obj.toString().split("&");
					if(saveMacroToXmlFile(macroinfo)){
						TableItem macroLineItem = new TableItem(macroTable,SWT.BORDER);
						macroLineItem.setText(0,macroinfo[0]);
						macroLineItem.setText(1,macroinfo[1]);
						// The colour is taken from SWTResourceManager rather than created, so this
						// handler does not dispose it.
						final Color color=SWTResourceManager.getColor(199,211,220);
						int total=CreateContents.macroTable.getItemCount();
						for(int i=0;i<total;i++){
							TableItem item=CreateContents.macroTable.getItem(i);
							item.setBackground(color);
						}
					}else{
						MessageBox messageBox = new MessageBox(addButton.getShell(),SWT.ICON_ERROR | SWT.OK);
						messageBox.setMessage(I18N.getMessageByKeyword("addMarcoErrorInfo"));
						messageBox.setText(I18N.getMessageByKeyword("error"));
						messageBox.open();
					}
				} catch (DocumentException e) {
					e.printStackTrace();
				}				
				
			}
			
		});
	}
	
	public void addApplyMacroButtonListener(final Button applyButton,final Button deleteButton,final Table deviceTable,final Table macroTable,final Table allDeviceTable,final TextViewer sourceViewer,final CTabFolder deviceRs_tabFolder,final StyledText helpShowText){
		// Runs the selected macro on the selected devices. Nothing starts while another run is
		// executing (whose results must stay); else results from the previous run are cleared first.
		applyButton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				if(CommonUtil.isExecuting){
					MessageBox messageBox = new MessageBox(applyButton.getShell(),SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(I18N.getMessageByKeyword("error"));
					messageBox.setMessage(I18N.getMessageByKeyword("executing"));
					messageBox.open();
					return;
				}
				// Results of the previous run are dropped before anything else: the buffer entry
				// under key "1" and CommonUtil.blockResults.
				resultBuffer.removeResultbuffer("1");
				CommonUtil.blockResults.clear();
				String[] buffread = new String[] {};
				CreateContents.closedetailButton.setEnabled(false);
				CreateContents.saveButton.setEnabled(false);
				CreateContents.detailButton.setEnabled(false);
									
				CommonUtil.setButtonStatus("rclose", false);
				CommonUtil.setButtonStatus("rsave", false);
				CommonUtil.setButtonStatus("rdetail", false);	
				
				
				CreateContents.deviceCloseButton.setEnabled(false);
				CreateContents.deviceDetailButton.setEnabled(false);
				CreateContents.deviceSaveButton.setEnabled(false);				
				
				CommonUtil.setButtonStatus("detail", false);
				CommonUtil.setButtonStatus("close", false);
				CommonUtil.setButtonStatus("save", false);				
				
				// Rows are disposed one at a time at index 0, so the table ends empty whatever its
				// size.
				if(deviceTable.getItemCount()>0){
					int itemsNum = deviceTable.getItemCount();
					for(int i = 0; i<itemsNum ; i++){
						deviceTable.getItem(0).dispose();
					}
				}
				// Keep only the first result tab. The rows are gone first, so the result tab that
				// this selects finds no row to turn Detail on for.
				while(deviceRs_tabFolder.getItemCount()>1){
					deviceRs_tabFolder.getItem(1).dispose();
				}
				// The shared result views are cleared only after at least one earlier run. As in
				// the tab handler, debug state and the main tab folder are left alone.
				if(CommonUtil.getRunCount()!=0&&CommonUtil.isExecuting==false){
						if (DoController.reslutTable != null&&!DoController.reslutTable.isDisposed()&&!CommonUtil.forwardstate.equals("debug") ) {
							int itemsNum = DoController.reslutTable.getItems().length;
							if (itemsNum > 0) {
								for (int i = 0; i < itemsNum; i++) {
									DoController.reslutTable.getItem(0).dispose();
								}
							}
						}								
						if (DoController.tabFoler != null&&DoController.tabFoler !=CreateContents.tabFolder&&!CommonUtil.forwardstate.equals("debug")) {
							int number = DoController.tabFoler.getItemCount();
							if (number > 0) {
								for (int i = 1; i < number; i++) {
									DoController.tabFoler.getItem(1).dispose();
								}
							}
						}	
				}
				Integer index = macroTable.getSelectionIndex();				
				if(index.intValue() >= 0){
					TableItem selectLine = macroTable.getItem(index.intValue());
					final String selectName = selectLine.getText(0);	
					ArrayList<?> listdata = LoadXMLUtil.getMacros();
					int lenth = listdata.size();
					if(lenth > 0){
						for (int i = 0; i < lenth; i++) {
							Node node = (Node) listdata.get(i);
							if(selectName.equals(node.valueOf("@name"))){
								// The stored macro text uses "&" between its lines and is trimmed
								// before splitting.
								String macro = node.getText().trim();
								// the lines as the run splits them: at "&" and at any line break
								String[] command = macro.split("&|\r\n|\n|\r");
								for(int a = 0;a < command.length;a++){
									String str = command[a].trim();
									// Rejected lines are those starting with "#device", "#end" or
									// "connect", and any line containing ";". The run text built
									// below supplies its own #device header and #end. One bad line
									// stops the whole apply with an error box.
									if(str.startsWith("#device") || str.startsWith("#end") || str.startsWith("connect") || str.contains(";")){
										MessageBox messageBox = new MessageBox(applyButton.getShell(),SWT.ICON_ERROR | SWT.OK);
										messageBox.setMessage(I18N.getMessageByKeyword("macroError"));//"宏中包含非法语句!"
										messageBox.setText(I18N.getMessageByKeyword("error"));
										messageBox.open();
										return;
									}
								}
								// Getting "#device " back unchanged means no device is chosen, so
								// the run is refused.
								String runCode = getSelectIpAndPassWord(macro);
								if(runCode.equals("#device ")){
									MessageBox messageBox = new MessageBox(applyButton.getShell(),SWT.ICON_ERROR | SWT.OK);
									messageBox.setMessage(I18N.getMessageByKeyword("noSelectDevice"));
									messageBox.setText(I18N.getMessageByKeyword("error"));
									messageBox.open();
									return;
								}
								
								// Buttons, stop state, buffers and flags are reset before
								// isExecuting is set and doProcess starts, so no stop state from
								// an earlier run carries over.
								setRelateButtonEnable();								
								CommonUtil.stopblock.clear();
								CommonUtil.removeMap();
								CommonUtil.setHasStop(false);
								CommonUtil.setRunEditorScript(false);
	 							CommonUtil.setTempCommandBuffer("");
								CreateContents.deviceStatus.setText(I18N.getMessageByKeyword("runstart"));
								CommonUtil.isExecuting = true;
								// The run goes to the result tab folder, not the main one.
								// "device" is the fifth argument, and the help text widget
								// receives the output.
								doController.doProcess(sourceViewer,
										deviceRs_tabFolder, runCode,
										null, "device", "parallel",
										applyButton.getDisplay(),
										helpShowText,
										resultBuffer,
										buffread);
							}
						}
					}
				}
				
            }
			
		});
		
	}

	/**
	 * Disables, before a macro run starts, the submit, stop, result close and save, macro apply
	 * and delete, and path selection controls. The apply, delete, rclose and rsave states are
	 * mirrored in CommonUtil.
	 */
	private void setRelateButtonEnable() {
		CreateContents.downloadsubmitButton.setEnabled(false);
		CreateContents.uploadsubmitButton.setEnabled(false);					
		CreateContents.clickOkButton.setEnabled(false);					
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.closedetailButton.setEnabled(false);
		CreateContents.saveButton.setEnabled(false);
		CommonUtil.setButtonStatus("rclose", false);
		CommonUtil.setButtonStatus("rsave", false);
		
		CreateContents.applyButton.setEnabled(false);
		CreateContents.deleteButton.setEnabled(false);	
		CreateContents.selectPathButton.setEnabled(false);
		
		CommonUtil.setButtonStatus("apply", false);
		CommonUtil.setButtonStatus("delete", false);
	}

	/**
	 * Builds the script for a macro run: a #device line listing every chosen device, then the
	 * macro lines, then #end. isSelectDevice[i] equal to "true" picks controllerInfo.get(i), so
	 * the two lists must be index aligned, and controllerInfo must be long enough for every "true"
	 * entry.
	 */
	private String getSelectIpAndPassWord(final String macro) {
		// 被选中的设备
		String[] selectDevice = CommonUtil.isSelectDevice;
		List<Map<String, String>> controllerInfo = CommonUtil.controllerInfo;
		List<Map<String, String>> selectDeviceList = new ArrayList<Map<String, String>>();
		String runCode = "#device ";
		if (selectDevice != null) {
			for (int i = 0; i < selectDevice.length; i++) {
				if (selectDevice[i].equals("true")) {
					selectDeviceList.add(controllerInfo.get(i));
				}
			}
			for (int i = 0; i < selectDeviceList.size(); i++) {
				Map<String, String> selectDeviceMap = selectDeviceList.get(i);
				String password = selectDeviceMap.get("password");
				String ip = selectDeviceMap.get("ip");
				// A password that is null, empty or a single space is left out. Example: hostA
				// with no password and hostB with password pw, with macro "show a&show b", give
				// "#device hostA,hostB -p pw\r\nshow a\r\nshow b\r\n#end".
				if(password == null || password.equals("") || password.equals(" ")){
					runCode += ip+",";
				}else{
					runCode += ip + " -p "+password+ ",";
				}
			}
			// When no device is chosen, or when isSelectDevice is null, "#device " is returned
			// unchanged, and the apply handler treats that as no selection.
			if(runCode.equals("#device ")){
				return runCode;
			}
			runCode = runCode.substring(0, runCode.lastIndexOf(",")) + "\r\n" + macro.replace("&", "\r\n") + "\r\n#end";
		}
		return runCode;
	}

	//保存宏到模板XML文件
	private boolean saveMacroToXmlFile(final String[] macroinfo) {
		try {
			Document doc = LoadXMLUtil.getTemplateXml();
			Element root = doc.getRootElement();			
			// The element is added to the document before the name check. A duplicate name returns
			// false before saveTemplateXML runs.
			Element tempNode = root.addElement("macros");
			if(!validataName(macroinfo[0])){
				return false;
			}
			tempNode.setAttributeValue("name", macroinfo[0]);
			// A template element with the macro's name must exist, because the flag is set on it
			// directly.
			Element selectNode = (Element)selectNodeByName(doc, "template", macroinfo[0]);
			selectNode.setAttributeValue("isMacro", "true");
			tempNode.setAttributeValue("description", macroinfo[1]);
			// Line breaks are stored as "&", so "a\r\nb" is kept as "a&b". Only "\r\n" pairs are
			// replaced, and a lone "\n" stays in the text.
			tempNode.setText(macroinfo[2].replaceAll("\r\n", "&"));
			LoadXMLUtil.saveTemplateXML(templateXml,doc);
			
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return true;
	}

	//按name属性查找节点,名称作为XPath变量传入
	private Node selectNodeByName(Document doc, String tag, String name) {
		XPath xpath = DocumentHelper.createXPath("//" + tag + "[@name=$name]");
		SimpleVariableContext context = new SimpleVariableContext();
		context.setVariableValue("name", name);
		xpath.setVariableContext(context);
		return xpath.selectSingleNode(doc);
	}
	
	/**
	 * Returns false when any stored macro has exactly this name, compared case-sensitively.
	 * Returns true otherwise, including when there are no macros.
	 */
	private boolean validataName(final String name) {
		ArrayList<?> listdata = LoadXMLUtil.getMacros();
		int lenth = listdata.size();
		if(lenth > 0){
			for (int i = 0; i < lenth; i++) {
				Node node = (Node) listdata.get(i);
				if(name.equals(node.valueOf("@name"))){
					return false;
				}
			}
			return true;
		}
		return true;
	}

	//选择宏列表行
	public void addSelectMacroLineListener(final Table macroTable,final Button deleteButton,final Button applyButton){
		macroTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {				
				Integer index = macroTable.getSelectionIndex();	
				if(index.intValue() < 0||CommonUtil.isExecuting){
					deleteButton.setEnabled(false);
					applyButton.setEnabled(false);
					CommonUtil.setButtonStatus("apply", false);
					CommonUtil.setButtonStatus("delete", false);
				}else{
					deleteButton.setEnabled(true);
					applyButton.setEnabled(true);	
					CommonUtil.setButtonStatus("apply", true);
					CommonUtil.setButtonStatus("delete", true);
				}					
			}
		});
	}
	
	/**
	 * Stores the chosen-device flag for checkbox i in CommonUtil.isSelectDevice as the string
	 * "true" or "false"; getSelectIpAndPassWord reads these flags. i must be within that array.
	 */
	public void addCheckBoxListener(final Button checkBoxButtons,final int i)
	{
		checkBoxButtons.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent arg0) {
				if (!checkBoxButtons.getSelection()) {					
					CommonUtil.isSelectDevice[i]="false";										
				} else {					
					CommonUtil.isSelectDevice[i]="true";							
				}
				
			}	
		});
	}

	public void setDoController(DoController doController) {
		this.doController = doController;
	}

	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}

	/**
	 * Keeps the device buttons in step with the selected result tab. On tab 0, the device list, a
	 * selected row turns detail on and stop follows the row's column 3 text, while close and save
	 * stay off. On any other tab, the row whose "device;sn" matches the tab text decides save, and
	 * close ends on. The four buttons are then wired through addDeviceButtonListener.
	 */
	public void addDeviceResultTabFolderListener(final CTabFolder deviceRs_tabFolder,final Button deviceCloseButton,final Button deviceStopButton,final Button deviceDetailButton,final Button deviceSaveButton,final Table deviceTable){
			deviceRs_tabFolder.addSelectionListener(new SelectionAdapter(){

				public void widgetSelected(SelectionEvent e) {
					int tableindex = deviceRs_tabFolder.getSelectionIndex();// 选择第某个table
					if (tableindex == 0) {
						Integer index = deviceTable.getSelectionIndex();
						// The raw index, -1 included, is passed on before the checks. Setting the
						// local index to null afterwards does not change what was passed.
						addDeviceButtonListener.setIndex(index);
						if (index.intValue() < 0) {
							index = null;							
							deviceSaveButton.setEnabled(false);
							deviceStopButton.setEnabled(false);
							deviceDetailButton.setEnabled(false);
							deviceCloseButton.setEnabled(false);
							
							CommonUtil.setButtonStatus("stop", false);
							CommonUtil.setButtonStatus("detail", false);
							CommonUtil.setButtonStatus("close", false);
							CommonUtil.setButtonStatus("save", false);
						} else 
						{
							if (deviceTable.getItemCount() < index.intValue()) {
								index = null;								
								deviceSaveButton.setEnabled(false);
								deviceStopButton.setEnabled(false);
								deviceDetailButton.setEnabled(false);
								deviceCloseButton.setEnabled(false);
								
								CommonUtil.setButtonStatus("stop", false);
								CommonUtil.setButtonStatus("detail", false);
								CommonUtil.setButtonStatus("close", false);
								CommonUtil.setButtonStatus("save", false);
							}else{
								String state = deviceTable.getItem(index)
								.getText(3).trim();
								
								// Stop is enabled only while column 3 contains the runonestart or
								// runwaiting message.
								if (state.contains(I18N
										.getMessageByKeyword("runonestart"))|| state.contains(I18N.getMessageByKeyword("runwaiting"))) {
									deviceStopButton.setEnabled(true);
									
									CommonUtil.setButtonStatus("stop", true);
								} else {
									deviceStopButton.setEnabled(false);
									
									CommonUtil.setButtonStatus("stop", false);
								}
								deviceDetailButton.setEnabled(true);
								deviceCloseButton.setEnabled(false);
								deviceSaveButton.setEnabled(false);
								
								CommonUtil.setButtonStatus("detail", true);
								CommonUtil.setButtonStatus("close", false);
								CommonUtil.setButtonStatus("save", false);
							}							
						}						
					} else if (tableindex < 0) {
						deviceSaveButton.setEnabled(false);
						deviceStopButton.setEnabled(false);
						deviceDetailButton.setEnabled(false);
						deviceCloseButton.setEnabled(false);				
						
						CommonUtil.setButtonStatus("stop", false);
						CommonUtil.setButtonStatus("detail", false);
						CommonUtil.setButtonStatus("close", false);
						CommonUtil.setButtonStatus("save", false);
					} else 
					{
						Integer index = deviceTable.getSelectionIndex();
						addDeviceButtonListener.setIndex(index);
						
						if (index.intValue() < 0) {
							index = null;							
							deviceSaveButton.setEnabled(false);
							deviceStopButton.setEnabled(false);
							deviceDetailButton.setEnabled(false);
							deviceCloseButton.setEnabled(false);							
							
							CommonUtil.setButtonStatus("stop", false);
							CommonUtil.setButtonStatus("detail", false);
							CommonUtil.setButtonStatus("close", false);
							CommonUtil.setButtonStatus("save", false);
						} else {
							if (deviceTable.getItemCount() >= index.intValue()) {
								String itemname = deviceRs_tabFolder.getItem(
										tableindex).getText();
								
								int rsline = deviceTable.getItemCount();								
								for (int i = 0; i < rsline; i++) {
									TableItem tableItem = deviceTable.getItem(i);
									String device=tableItem.getText(1);
									String sn=tableItem.getText(2);
									// The tab text must equal column 1 and column 2 joined by ";",
									// for example "ctl1;SN01". The first matching row decides
									// save; with no match, save keeps its state.
									String tsn=device+";"+sn;
									
									if (tsn.equals(itemname)) {
										String state = tableItem.getText(3).trim();
										
										if (state.contains(I18N.getMessageByKeyword("runonestart"))|| state.contains(I18N.getMessageByKeyword("runwaiting"))) {
											deviceSaveButton.setEnabled(false);
											
											CommonUtil.setButtonStatus("save", false);
										} else {
											deviceSaveButton.setEnabled(true);
											
											CommonUtil.setButtonStatus("save", true);
										}
										break;
									}
								}	
							} else {
								index = null;								
								deviceSaveButton.setEnabled(false);
								deviceStopButton.setEnabled(false);
								deviceDetailButton.setEnabled(false);
								deviceCloseButton.setEnabled(false);								
								
								CommonUtil.setButtonStatus("stop", false);
								CommonUtil.setButtonStatus("detail", false);
								CommonUtil.setButtonStatus("close", false);
								CommonUtil.setButtonStatus("save", false);
							}

							// These run after the save check for any selected row, so on a result
							// tab stop and detail end off and close ends on.
							deviceStopButton.setEnabled(false);
							deviceDetailButton.setEnabled(false);
							deviceCloseButton.setEnabled(true);
							
							CommonUtil.setButtonStatus("stop", false);
							CommonUtil.setButtonStatus("detail", false);
							CommonUtil.setButtonStatus("close", true);
						}
					}

				}	
				
			});
		
			// Keeps addDeviceButtonListener's index in step with the device table selection. A
			// boxed int is never null, so -1 is passed on too.
			deviceTable.addSelectionListener(new SelectionAdapter(){

				public void widgetSelected(SelectionEvent e) {
						Integer index = deviceTable.getSelectionIndex();
						if(index!=null){
							addDeviceButtonListener.setIndex(index);
						}
				}	
			});
			
			// Registered here rather than by the caller, so addDeviceButtonListener must be set
			// first. Stop also gets resultBuffer.
			addDeviceButtonListener.stopButtonListener(deviceStopButton,deviceTable ,deviceRs_tabFolder.getDisplay(),resultBuffer);
			addDeviceButtonListener.detailButtonListener(deviceDetailButton,deviceTable,deviceRs_tabFolder.getDisplay());
			
			addDeviceButtonListener.closedetailButtonListener(deviceCloseButton,deviceTable,deviceRs_tabFolder.getDisplay());
			addDeviceButtonListener.saveButtonListener(deviceSaveButton,deviceTable,deviceRs_tabFolder.getDisplay());							
	}

	public void setAddDeviceButtonListener(
			AddDeviceButtonListener addDeviceButtonListener) {
		this.addDeviceButtonListener = addDeviceButtonListener;
	}	
	
	/**
	 * Whenever either text field gains focus, focus moves on to the maintenance tab's control, so
	 * neither field keeps keyboard focus.
	 */
	public void addFocusForUpdownStatusListener(final Text updownStatus,final Text updownText,final CTabItem maintenanceTab) {
		updownStatus.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
								
				maintenanceTab.getControl().setFocus();
			}
		});

		updownText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
								
				maintenanceTab.getControl().setFocus();
			}
		});
	}
	
	/**
	 * Same redirect for clickStatus and clickText, this time to clickSychTabItem's control.
	 */
	public void addFocusForClickSynStatusListener(final Text clickStatus,final Text clickText,final CTabItem clickSychTabItem) {
		clickStatus.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent arg0) {		
				
				clickSychTabItem.getControl().setFocus();

			}

		});

		clickText.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent arg0) {					
				
				clickSychTabItem.getControl().setFocus();

			}

		});
	}
	
	/**
	 * Toolbar focus is passed to the control of the folder's first tab, so the folder must have at
	 * least one tab.
	 */
	public void addFocusForToolBarListener(final ToolBar toolBar,final CTabFolder tabFolder) {
		toolBar.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent arg0) {
				
				CTabItem item[] = tabFolder.getItems();
				item[0].getControl().setFocus();
			}

		});
	}
	
	/**
	 * Creates a new wait shell on each call and stores it in CreateContents.waitShell, where the
	 * tab handler can show it again later.
	 */
	public void createWaitShell(){
			// Replaces CreateContents.waitShell with a borderless wait shell at 640,420, sized 200 x
			// 80. The label at 25,15, sized 150 x 60, fits inside it, ending at 175 and 75.
			CreateContents.waitShell = new Shell(CreateContents.display, SWT.NONE);
			CreateContents.waitShell.setBounds(640, 420, 200, 80);
			
			Label label=new Label(CreateContents.waitShell,SWT.NONE);
			// The label text comes from the "pleasewait" message.
			label.setText(I18N.getMessageByKeyword("pleasewait"));
			label.setBounds(25, 15, 150, 60);
			
	        // open() makes the shell visible before layout() runs. It returns at once, because
	        // this shell runs no event loop of its own.
	        CreateContents.waitShell.open();
	        CreateContents.waitShell.layout();
			CreateContents.waitShell.setVisible(true);						
	
}
}

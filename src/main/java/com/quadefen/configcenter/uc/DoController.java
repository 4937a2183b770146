/*
 * Runs one execution or debug session of a command script from the SWT window. doProcess checks
 * the editor text and builds a script: a RunScript through ScriptConversion for editor and device
 * text, a RunScript through WizardPrecompiler for the download, upload, passthrough and clickSyn
 * wizards, or a DebugScript in debug mode. It then queues the script's command blocks in the
 * TaskBuffer with an AgentBuffer, prepares result tab 0 and schedules a repeating DoDisplay task
 * on CommonUtil.timer. The tab folder, display, current main tab, run script, result table, task
 * buffer and agent buffer are static fields, so every instance and the other UI classes see the
 * values of the latest call. The script converter, the task buffer and the button listener for the
 * chosen tab are used without null checks, so their setters must run before doProcess.
 */
package com.quadefen.configcenter.uc;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.informationData.wizarddata.WizardPrecompiler;
import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.scriptconversion.ScriptConversion;
import com.quadefen.configcenter.ui.AddDUCButtonListener;
import com.quadefen.configcenter.ui.AddDeviceButtonListener;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * invoke corresponding method according to the user operation.
 * 
 */
public class DoController {

	/**
	 * Converts editor or device command lines into a RunScript, or into a DebugScript in debug
	 * mode; it is injected through setScriptConversion.
	 */
	private ScriptConversion scriptConversion;
	/**
	 * Builds the wizard scripts; the download and passthrough branches create one when it is still
	 * null.
	 */
	private WizardPrecompiler wizardPrecompiler;
	/**
	 * Static, so setTaskBuffer called on any instance replaces the buffer seen by all instances
	 * and by getTaskBuffer.
	 */
	private static TaskBuffer taskBuffer;
	/**
	 * Result tab folder: tab 0 holds the result table or text, and tabs from index 1 on are detail
	 * tabs that are disposed before new results are shown.
	 */
	public static CTabFolder tabFoler;
	public static Display display;
	/**
	 * Kept across runs and rebuilt only when it is missing or has no resources left; run and debug
	 * tasks are queued with it.
	 */
	private static AgentBuffer agentbuffer;
	private Vector<CLIConnecter> workqueue;
	/**
	 * Set to null at the start of each createRunScript; if it is still null afterwards, nothing
	 * could be built and doProcess stops.
	 */
	public static RunScript runScript=null;
	private DebugScript debugScript = null;
	public ResultBuffer resultBuffer;
	/**
	 * Copy of CommonUtil's run count taken in doProcess; zero means no earlier run, so there are
	 * no old result widgets or timer tasks to replace.
	 */
	private int runtime = 0;
	private AddDUCButtonListener addDUCButtonListener;
	private AddDeviceButtonListener addDeviceButtonListener;
	/**
	 * Reset to zero at the start of every doProcess.
	 */
	public  static int completenum = 0;
	public static String mainTab;
	/**
	 * In the editor tab a new table is made for each non-debug run; the device tab takes the Table
	 * already in tab 0.
	 */
	public static Table reslutTable;

	/**
	 * Row index last reported by the result table's selection listener.
	 */
	private Integer line = null;

	/**
	 * do the operation according to the user operation.
	 * 
	 */
	public void doProcess(TextViewer sourceViewer, CTabFolder resultTabFoler,
			String tempStr1, String tempStr2, String mainTab,
			String mode, Display display, StyledText helpShowText,
			ResultBuffer resultBuffer, String[] bufferread) {
		completenum=0;
		final StyledText inputText = sourceViewer.getTextWidget();
		// Stored before createAgentBuffer, which hands it to a new AgentBuffer.
		this.resultBuffer = resultBuffer;

		tabFoler = resultTabFoler;
		// display is static, so this assignment through the instance also changes what getDisplay
		// returns.
		this.display = display;
		DoController.mainTab = mainTab;
		String[] scriptArray=null;
		// Collapse repeated spaces into a single space
		String script = inputText.getText().trim();			  
		boolean isWindows = CommonUtil.isWindowsPlatform();
					 
		// One replaceAll pass only halves a run of spaces, so it repeats until none is left: "a
		// b" (four spaces) becomes "a  b" and then "a b".
		while(script.contains("  ")) {
			script=script.replaceAll("  "," ");
		}
		if(mainTab.equals("editor")) {
			// An empty editor ends here: the executing flag is cleared, run and debug controls
			// come back, the editor is editable again and the run count is left as it was.
			if(script.equals("")||script == null) {
				MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
				box.setText(I18N.getMessageByKeyword("error"));
				box.setMessage(I18N.getMessageByKeyword("notvalid"));
				box.open();
				CommonUtil.setExecuting(false);
				setRelateButtonStatus();
				CreateContents.ruler.getControl().redraw();
				CreateContents.lineNumberRulerColumn.redraw();
				CreateContents.inputText.setEditable(true);
				return;
			}
			else{
				//judge the command that is valide;
				String tempStr=inputText.getText();
				String[] validateStr=null;
				if(isWindows){
					scriptArray = script.split("\r\n");
					// validateStr is split from the raw, untrimmed text, so its indices are the
					// editor's 0-based line numbers, which addErrorNotice uses to place the
					// underline.
					validateStr=tempStr.split("\r\n");
				}
				else{
					script=script.replaceAll("\r\n", ";");
					script=script.replaceAll("\n", ";");
					script=script.replaceAll("\r", ";");
					scriptArray=script.split(";");
			        // split on the line breaks only, so that a ";" in a line is seen and refused
			        validateStr=tempStr.split("\r\n|\n|\r");}
				// When this fails, validateCommand has already underlined the first bad line,
				// except when a ";" or "?" appears anywhere, which fails with no mark.
				boolean flag=validateCommand(validateStr, sourceViewer);
				if(!flag){
					CommonUtil.setExecuting(false);
					setRelateButtonStatus();
					CreateContents.ruler.getControl().redraw();
					CreateContents.lineNumberRulerColumn.redraw();
					CreateContents.inputText.setEditable(true);
					MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N.getMessageByKeyword("notvalid"));
					box.open();
					return;
				}
				
			}
			if(!mode.equals("debug")) {
				CreateContents.statusText.setText(I18N.getMessageByKeyword("runstart"));
		    }
			else
                CreateContents.statusText.setText(I18N.getMessageByKeyword("debugstart"));
			// Only the editor tab sets the executing flag and enables stop here; wizard and device
			// runs skip this whole block.
			CommonUtil.setExecuting(true);
			CreateContents.stopMenuItem.setEnabled(true);
			CreateContents.stopToolItem.setEnabled(true);		       
		}
	    runtime=CommonUtil.getRunCount();
	    Vector<CommandBlock> blockList = null; // the commandblock list after parsing ok
	    if(isWindows) {
	     	// The untrimmed text is split again so that the positions found by getlineNuber are
	     	// editor line numbers even when the text starts with blank lines.
	     	scriptArray = inputText.getText().split("\r\n");
   	         }
	    else{
	        	String tempStr = inputText.getText();
	    	    tempStr = tempStr.replaceAll("\r\n", ";");
	    	    tempStr = tempStr.replaceAll("\n", ";");
	    	    tempStr = tempStr.replaceAll("\r", ";");
	    	    scriptArray = tempStr.split(";");
	 	        }	    	
	    // For ["connect a", "", "// c", "show"] the list is [0, 3].
	    List lineList=getlineNuber(scriptArray);//get the valid command line number 	         
	    if(isWindows){
	    	// Same filter as getlineNuber, in the same order, so the i-th command here belongs to
	    	// the i-th number in lineList; trimming the whole text first only removes blank space
	    	// that the filter drops anyway.
	    	scriptArray = getValidCommand((inputText.getText().trim()).split("\r\n"));
	       }
	    else{
	    	String tempStr = inputText.getText().trim();
	    	tempStr=tempStr.replaceAll("\r\n", ";");
	    	tempStr=tempStr.replaceAll("\n", ";");
	    	tempStr=tempStr.replaceAll("\r", ";");
	    	scriptArray = getValidCommand(tempStr.split(";"));
	        }
	    if(!mode.equals("debug")) {
	    	createRunScript(mainTab,tempStr1,tempStr2,scriptArray,lineList,mode,bufferread);	
	    	// No script was built (no device chosen, no file name, an unhandled wizard choice or a
	    	// null conversion result), so the run display is stopped and doProcess returns before
	    	// the agent buffer, the timer or the run count change.
	    	if(runScript==null){
	    		if(mainTab.equals("editor"))
   	                TabFolderResultDisplayManager.editorrunstop();	 
	    		else if(mainTab.equals("device"))
	    			TabFolderResultDisplayManager.devicerunstop();
	    		return ;
	    	}
	    	createAgentBuffer(mode,helpShowText);
	    	blockList = runScript.getBlockList();			 
	    	// The run total is the number of command blocks; each block becomes one task and one
	    	// row of the result table.
	    	CommonUtil.setRunsum(blockList.size());
	    	for(int i = 0; i < blockList.size(); i++) {
				CommandBlock block = blockList.get(i);
				// Every block is queued under the script's single identifier with the same agent
				// buffer.
				taskBuffer.addTask(block, runScript.getIdentifier(), agentbuffer);
	    	}   
      }
	    else{
	    	if(debugScript != null) {
				debugScript = null;
			}
	    	// Comment-only lines are already gone after getValidCommand, so this only cuts
	    	// trailing "//" comments and keeps the count equal to lineList.
	    	scriptArray = reMoveComment(scriptArray);		    	
	    	// This overload also takes CommonUtil.lineImage; a null result is handled below as a
	    	// failed conversion.
	    	debugScript = scriptConversion.conversionScript(scriptArray,lineList,CommonUtil.lineImage, CreateContents.shell);
			// A failed conversion ends the debug session at once: debug controls are reset and,
			// after an earlier run, the old result widgets are cleared.
			if(debugScript==null)
			{
				CommonUtil.isExecuting = false;
				CreateContents.inputText.setEditable(true);
				setStatusForRelateButton();
				CreateContents.statusText.setText(I18N.getMessageByKeyword("debugend"));
				// Only when the main folder's selected tab has index 3 are the empty-input display
				// and the menu and tool states refreshed.
				if(CreateContents.tabFolder.getSelectionIndex()==3) {
					TabFolderResultDisplayManager.inputisnull();
					CommonUtil.getCurrentMenuToolsEnabledStatus();
				}
		
				if(runtime!=0)
			    {
					CTabItem Item = tabFoler.getItem(0);
					int number = tabFoler.getItemCount();
					if (number > 1) {
						// Each dispose shifts the later tabs down, so index 1 is disposed every
						// time; with four tabs it is disposed three times and only tab 0 remains.
						for (int i = 1; i < number; i++) {
							tabFoler.getItem(1).dispose();
						}
					}
					// The old control of tab 0 is disposed and a new empty text takes its place,
					// so the earlier run's results leave the screen.
					Item.getControl().dispose();
					StyledText resultText = new StyledText(tabFoler, SWT.BORDER
					     							   | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
					resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
					Item.setControl(resultText);
					CreateContents.stopButton.setEnabled(false);
					CreateContents.detailButton.setEnabled(false);
					CommonUtil. setButtonStatus("rstop",false);
 					CommonUtil.setButtonStatus("rdetail",false);
			    }
				return;
			}
			// Debug mode queues a single block taken from the DebugScript instead of a block list.
			createAgentBuffer(mode,helpShowText);
			taskBuffer.addTask(debugScript.getBlock(), debugScript.getIdentifier(), agentbuffer);	    	 
      }
      if(mainTab.equals("editor")) {
	      // The button listener of the active tab gets the task buffer so it can act on the tasks
	      // queued above.
	      addDUCButtonListener.setTaskBuffer(taskBuffer);
      }
      else if(mainTab.equals("device"))
          addDeviceButtonListener.setTaskBuffer(taskBuffer);
      // Marks the task buffer after all blocks of this run have been added.
      taskBuffer.setIsfinish(true);
      if(mainTab.equals("editor"))	{
       	 createEditorResultDisplayTable(mode, blockList);
      }
      else  if(mainTab.equals("device")){
    	 // The device tab reuses tab 0's control, cast to Table, and only its rows are refilled.
    	 CTabItem Item = tabFoler.getItem(0);
    	 reslutTable = (Table)Item.getControl();
    	 disposeDetail();
    	 showresults(blockList,Item);
      }
      // A cancelled java.util.Timer accepts no further tasks, so a fresh Timer replaces it; the
      // cancel also ends the earlier run's display task.
      if (runtime!=0){
      	   CommonUtil.timer.cancel();
		   CommonUtil.timer = new Timer();
		   }
      //initial the tempbuffer 
	   CommonUtil.overtimeFailTempBuffer="";
	   CommonUtil.connectFailTempBuffer="";
	   CommonUtil.failTempBuffer="";
	   CommonUtil.successTempBuffer="";
    
	   // Both properties are in seconds; missing values default to 5 and 3, and a non-numeric
	   // value makes Integer.parseInt throw NumberFormatException below.
	   String firstRunTime=CommonUtil.getPropertyValue("displayfirstRunTime");
        if (firstRunTime == null) {
         firstRunTime = "5";
      }
   
	   String displayRunTime=CommonUtil.getPropertyValue("displayRunTime");
	   if (displayRunTime == null) {
		   displayRunTime = "3";
	    }
      // With the defaults, DoDisplay first runs 5000 ms from now and then every 3000 ms until the
      // timer is cancelled.
      CommonUtil.timer.schedule(new DoDisplay(tabFoler,resultBuffer, mode,
      				DoController.display, runScript,debugScript,mainTab),
      				Integer.parseInt(firstRunTime) * 1000,
      			    Integer.parseInt(displayRunTime) * 1000);	
      // The incremented count is stored, so the next call finds runtime non-zero and replaces this
      // run's widgets and timer.
      CommonUtil.setRunCount(++runtime);   	
 }
	
	/**
	 * drop the blank and comment lines from the script.
	 */
	private String[] getValidCommand(String[] arg){		
		// Kept lines are joined with ";" and split again: ["connect a", "  ", "// x", " show "]
		// gives "connect a;show;" and then ["connect a", "show"], since split drops the trailing
		// empty string. If every line is dropped, "".split(";") yields a one-element array holding
		// "".
		String temp = "";
		for(int i = 0; i < arg.length; i++) {
			if((arg[i].trim()).equals("")||(arg[i].trim()).startsWith("//"))
				continue;
			else {
				temp = temp + (arg[i].trim()) + ";";
			}
				
		}
		return temp.split(";");		
	}
	
	/** 
	 * get the valid command linenumber
	 */
	private List getlineNuber(String[] arg){
		// Collects the 0-based positions of lines that are neither blank nor "//" comments after
		// trimming; the test is the same as in getValidCommand, so the two results pair up by
		// index.
		List list = new ArrayList();
		for(int i = 0; i < arg.length; i++) {
			if((arg[i].trim()).equals("")||(arg[i].trim()).startsWith("//"))
				continue;
			else {
			   list.add(i);
		        }		
		}
		return list;		
	}

	/**
	 * create the Table for editor display first or clear; 
	 * @param mode
	 * @param blockList
	 */
	private void createEditorResultDisplayTable( String mode, Vector<CommandBlock> blockList) {
		// Outside debug mode tab 0 gets a new four-column table filled by showresults; in debug
		// mode it keeps or gets a plain text area, and blockList is not read.
		CTabItem Item=tabFoler.getItem(0); 
		if(!mode.equals("debug")) {
			// Tab 0's control, the empty text or the last run's result, gives way to the new table.
			Item.getControl().dispose();
			disposeDetail();
			 // Being new, this table has no "rowListener" data yet, so showresults adds a row
			 // selection listener to it.
			 reslutTable = new Table(tabFoler, SWT.BORDER | SWT.FULL_SELECTION);
			reslutTable.setLayoutDeferred(true);
			reslutTable.setLinesVisible(true);
			reslutTable.setHeaderVisible(true);	
			// Columns are number, device, serial number and state, in the order showresults fills
			// them, with widths of 100, 250, 100 and 200 pixels.
			for(int i = 0; i < 4; i++) {
				new TableColumn(reslutTable, SWT.NONE);
			}
			reslutTable.getColumn(0).setText(I18N.getMessageByKeyword("reslutColumn0"));
			reslutTable.getColumn(0).setWidth(100);
			reslutTable.getColumn(1).setText(I18N.getMessageByKeyword("reslutColumn1"));
			reslutTable.getColumn(1).setWidth(250);
			reslutTable.getColumn(2).setText(I18N.getMessageByKeyword("reslutColumn2"));
			reslutTable.getColumn(2).setWidth(100);
			reslutTable.getColumn(3).setText(I18N.getMessageByKeyword("reslutColumn3"));
			reslutTable.getColumn(3).setWidth(200);
			
			// Every row is measured at 19 pixels high.
			reslutTable.addListener(SWT.MeasureItem, new Listener() {
                public void handleEvent(Event event) {
                  // height cannot be per item in a table only 'height'
                  event.height = 19;
                }
             });
			// When the table loses focus, all rows return to the default blue-grey and the
			// selection highlight is dropped.
			reslutTable.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e){  
					int total  = (reslutTable.getItemCount());						
					for(int i=0;i<total;i++){
					TableItem item = reslutTable.getItem(i);					
				 	 item.setBackground(SWTResourceManager.getColor(187, 207, 216));
				 }
				}
			});
		
			// On each selection change, selected rows turn yellow and all others go back to
			// blue-grey.
			reslutTable.addSelectionListener(new SelectionAdapter() {
			 	public void widgetSelected(SelectionEvent e) {
			 		int total  = (reslutTable.getItemCount());						
			 		for(int i=0;i<total;i++){
			 			TableItem item = reslutTable.getItem(i);
			 			if(reslutTable.isSelected(i))
			 			    item.setBackground(SWTResourceManager.getColor(241,226,140));
			 			
			 		else
			 			item.setBackground(SWTResourceManager.getColor(187, 207, 216));
			 		   }
			         }
				});
			// showresults reads CommonUtil.forwardstate before it is set to "parallel" on the next
			// line, so it sees the value left from before this call.
			showresults(blockList,Item);	 
			CommonUtil.forwardstate="parallel";
						
		}
		else{
			if(runtime==0){
				// When no run has happened yet, tab 0 is expected to hold a StyledText; it is only
				// given the fixed-width font.
				StyledText resultText =(StyledText)Item.getControl();
                resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
			}
			else{
				int number = tabFoler.getItemCount();
				if (number > 1) {
					for (int i = 1; i < number; i++) {
						tabFoler.getItem(1).dispose();
					}
				}
				// After an earlier run the detail tabs are removed and tab 0 gets a new read-only
				// text, with the stop and detail controls disabled.
				Item.getControl().dispose();
				StyledText resultText = new StyledText(tabFoler, SWT.BORDER
						| SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
				 resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
				 resultText.setEditable(false);
				Item.setControl(resultText);
				CreateContents.stopButton.setEnabled(false);
				CreateContents.detailButton.setEnabled(false);
				CommonUtil. setButtonStatus("rstop",false);
	 			CommonUtil.setButtonStatus("rdetail",false);
	 		}
		}
		
	}
   /**
    *  
    * reset the debug buttons when the debug script could not be built.
    */
	private void setStatusForRelateButton() {		
 		// Disables continue, step and stop in both the menu and the tool bar, sets the
 		// debug-result status flag and re-enables the wizard buttons.
 		CreateContents.continueMenuItem.setEnabled(false);
 	    CreateContents.stepByMenuItem.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);	
		CreateContents.continueToolItem.setEnabled(false);
	    CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stepByToolItem.setEnabled(false);
		CommonUtil.setGetDebugResultStatus(true);
		CreateContents.downloadsubmitButton.setEnabled(true); 
 		CreateContents.uploadsubmitButton.setEnabled(true);
 		CreateContents.clickOkButton.setEnabled(true);

	}

	/**
	 *   reset the run and debug buttons when the editor script is not valid.
	 */
	private void setRelateButtonStatus() {
		// set all of debug and run button;
		CreateContents.debugToolItem.setEnabled(true);
		CreateContents.debugMenuItem.setEnabled(true);
		CreateContents.runMenuItem.setEnabled(true);
		CreateContents.runToolItem.setEnabled(true);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
	}
	/**
	 * remove the comment
	 * @param scriptArray
	 * @return the lines without comments
	 */
	private  String[] reMoveComment(String[] scriptArray){		
		// Lines starting with "//" are dropped and every other line is cut at its first "//": ["//
		// a", "show disk // all", "quit"] gives ["show disk ", "quit"]. The test is not trimmed,
		// so "  // a" is kept as its two leading spaces.
		List<String> commands = new ArrayList<String>();
		for(int i = 0; i < scriptArray.length; i++) {
			if(!scriptArray[i].startsWith("//")) {
				if(scriptArray[i].contains("//")) {
					int indexOf = scriptArray[i].indexOf("//");
					commands.add(scriptArray[i].substring(0, indexOf));
				}
				else
					commands.add(scriptArray[i]);
			}
		}
		scriptArray = new String[commands.size()];
		for(int i = 0; i < commands.size(); i++) {
			scriptArray[i] = commands.get(i);
		}
		return scriptArray;
	}

	/**
	 * get consecutive line numbers beginning at startLine.
	 * 
	 * @param startLine
	 * @param length
	 * @return
	 */
	private List getlineNuber(int startLine,int length) {
     // (0, 3) gives [0, 1, 2]; used for device text, whose lines have no editor positions.
     List list = new ArrayList();
     for(int i=0;i<length;i++){
    	 list.add(startLine+i);     	 
     }
	return list;
	}
	
	
	/*** judge the editor area command is ok?
	 * suppose is not ok, set the style and and return;
	 * @param commandText
	 * @param sourceViewer
	 */
	private boolean validateCommand(String[] commandText,TextViewer sourceViewer){
		// Works in three passes. First it collects the non-blank, non-comment lines into the
		// shared CommonUtil.validateDataMap, then it rejects any ";" or "?". Last it checks
		// structure: the first line must open with "#device" or "connect", the last line must
		// close with the matching "#end" or "disconnect", and each line between must be a known
		// command.
		String temStr;
		String[] textScript=commandText;
		int lenth = textScript.length;
		List<Integer> list = new ArrayList();
		Integer j;
		// Cleared on each call, so the map holds only this script's trimmed lines, keyed by
		// 0-based line number.
		CommonUtil.validateDataMap.clear();//initial the datamap
		// collect the non-blank, non-comment lines
		for(Integer i=0;i<lenth;i++){
			if(!textScript[i].trim().startsWith("//")){
				if(!(textScript[i].trim()).equals("")){
					CommonUtil.validateDataMap.put(i, textScript[i].trim());	
					list.add(i);
				}				
			}
			
		}
		
		// a line containing ";" or "?" is not valid
		for(j=0;j<lenth;j++){
			// This pass covers every line, comment and blank lines included, and returns false
			// without underlining anything.
			if((textScript[j].trim()).contains(";")||(textScript[j].trim()).contains("?"))
				return false;
		}
		
		Map<Integer, String> map = CommonUtil.validateDataMap;
		
		// Only blank or comment lines were found, so there is nothing to check.
		if(map.isEmpty()) return false;
		
		// judge every command and maybe error 
		for(Integer i=0;i<list.size();i++){
			temStr = map.get(list.get(i));
			// Runs of spaces collapse as in doProcess, so "show   disk" is compared as "show
			// disk".
			while(temStr.contains("  ")) {
				temStr=temStr.replaceAll("  "," ");
			}
			if(i==0){
				if((!temStr.startsWith("#device"))&&(!temStr.startsWith("connect"))){
					addErrorNotice(temStr,list.get(i));
					return false;
				}
				// The first line also checks the last one. With a single valid line both are the
				// same string, so "connect x" fails because it does not start with "disconnect"
				// and "#device" fails for want of "#end"; a one-line script is rejected.
				Integer endline = list.size()-1;
				String endStr = map.get(list.get(endline));
				if(temStr.startsWith("#device")&&(!endStr.startsWith("#end"))){
					addErrorNotice(endStr,list.get(endline));
					return false;
				}
				if(temStr.startsWith("connect")&&(!endStr.startsWith("disconnect"))){
					addErrorNotice(endStr,list.get(endline));
					return false;
				}
			}else if(i==list.size()-1){
				if((!temStr.startsWith("#end"))&&(!temStr.startsWith("disconnect"))){
					addErrorNotice(temStr,list.get(i));
					return false;
				}
				else if (temStr.startsWith("#end")){
					// Whatever follows "#end" must be empty or start straight with "//": "#end"
					// and "#end//done" pass, but "#end // done" fails because the rest begins with
					// a space.
					String rest = temStr.substring(4);
					if(!(rest.equals("")||rest.startsWith("//"))){
						addErrorNotice(temStr,list.get(i));
						return false;														
					}
				}
				else if (temStr.startsWith("disconnect")){
					// "disconnect" is 10 characters long, and the same rule applies:
					// "disconnect//x" passes, "disconnect now" fails.
					String rest = temStr.substring(10);
					if(!(rest.equals("")||rest.startsWith("//"))){
						addErrorNotice(temStr,list.get(i));
						return false;														
					}
				}

			} else{
				// A block keyword between the first and last line is refused, so blocks cannot be
				// nested or chained.
				if (temStr.startsWith("#device")||temStr.startsWith("#end")||(temStr.startsWith("connect"))||
						(temStr.startsWith("disconnect"))){
					addErrorNotice(temStr,list.get(i));
					return false;
				}
				// Every other middle line must begin with one of the commands in
				// CommonUtil.options.
				String[] commandArray = CommonUtil.options;
				if(!checkCommand(temStr, commandArray)){
					addErrorNotice(temStr,list.get(i));
					return false;
				}
			}
		}
		return true;		
	}
		
    /** 
     * invoke in the method of validateCommand();
     * command at the editor text display error line.
     */
    private void addErrorNotice(String tempCommand,int line){
	    // The underline starts at the first character of the given 0-based editor line and spans
	    // the length of the checked command, which is trimmed and has its spaces collapsed.
	    StyleRange newstyle = new StyleRange();
   	    newstyle.start = CreateContents.inputText.getOffsetAtLine(line);
        newstyle.length = tempCommand.length();
        newstyle.fontStyle = SWT.ITALIC;
        newstyle.underline = true;
        CreateContents.inputText.setStyleRange(newstyle); 

    }
    
	/**
	 * invoke in the method of validateCommand();
	 */
	private boolean checkCommand(String inputText,String[]existCommand){
		// A line matches a command when it equals it or continues with a space or "//": with
		// "show" listed, "show disk" and "show//x" pass but "showdisk" fails. The first match ends
		// the search, and an empty list fails every line.
		String command;
		for(int i=0;i<existCommand.length;i++){
			command=existCommand[i];
			if(inputText.equals(command)){
				return true;
			}
			else if(inputText.startsWith(command+" ")||inputText.startsWith(command+"//"))
				return true;
		}
		return false;
	}

	/**
	 * invoke in method doProcess();
	 * @param mainTab      the tab the run was started from
	 * @param string1      filename for download; fileFlag for upload;
	 * @param string2      second parameter of the wizard, depending on the tab;
	 * @param commandText  editor text area text;
	 * @param lineList     the valid command line number list;
	 * @param mode         run ; debug;
	 */
	private void createRunScript(String mainTab, String string1, String string2,String[] commandText, List lineList, String mode, String [] bufferread) {
		// runScript is static and shared; clearing it first means a branch that returns early
		// leaves it null, which doProcess treats as nothing to run.
		if(runScript!=null){
			runScript=null;
		}
		// Target devices chosen in the UI; every non-editor branch needs at least one, passthrough
		// included, although passthrough builds its script from bufferread.
		String[] ipBuffer = CommonUtil.getRunDevice();
		if(mainTab.equals("editor")){
			String[] scriptArray;
			scriptArray = reMoveComment(commandText);
			runScript = scriptConversion.conversionScript(scriptArray, lineList,mode, CreateContents.shell,mainTab);
		}else {
			if(ipBuffer==null||ipBuffer.length==0){
				return;
			}
			else if(mainTab.equals("download")) { //index is "download".
				  // An empty file name builds nothing.
				  if(string1.equals(""))  //filename is null
				  	return;
				if(wizardPrecompiler == null) {
				  wizardPrecompiler = new WizardPrecompiler();
					}
				// Download flag: 1 is firmware, 2 is firmware plus boot record using string2, 3 is
				// configuration import and 4 is a disk listing; any other value leaves runScript
				// null.
				int DownLoadMethod = CommonUtil.getDownloadFlag();
				 
					switch (DownLoadMethod) {
					case 1: 
						runScript=wizardPrecompiler.updatefw(ipBuffer, string1);// Firmware
						break;
					case 2:
						runScript = wizardPrecompiler.updatefwbr(ipBuffer, string1, string2);//Firmware and Boot record.
						break;
					case 3: // import configuration
						runScript = wizardPrecompiler.importconfig(ipBuffer, string1);
					break;
					case 4: // show disks
						runScript = wizardPrecompiler.showdisk(ipBuffer);
					break;
					default:
					break;
					}
			}
			else if(mainTab.equals("upload")){  //index is "upload"
				  // Upload builds a configuration export for the chosen devices from string1.
				  runScript = wizardPrecompiler.exportconfig(ipBuffer, string1);
			  }
			else if(mainTab.equals("passthrough")){
				if(wizardPrecompiler == null) {
				  wizardPrecompiler = new WizardPrecompiler();
				}
				int type ;
				// A string2 of "Sega" selects passthrough type 1; any other value selects type 2.
				if(string2.equals("Sega")){
					type = 1; 
				} 
				else{
					type = 2;
				}
				// Each bufferread line is printed to standard output before the script is built.
				for(int i=0;i< bufferread.length;i++){
					System.out.println( bufferread[i]);
				}				
				runScript = wizardPrecompiler.passthrough(bufferread,string1,type);
				return ;
			}
			else if(mainTab.equals("clickSyn")){  //index is "clickSyn"
				if(string2.equals("NTP")){
					// NTP passes string1 as the second argument and null as the third; a null
					// result shows the "ipnull" warning.
					runScript=wizardPrecompiler.setdate(ipBuffer, string1,null);
					if(runScript==null){
					MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES);
					box.setText(I18N.getMessageByKeyword("warn"));
					box.setMessage(I18N.getMessageByKeyword("ipnull"));
				    box.open();
					}
				}else if(string2.equals("Raid")){
					// For "Raid", string1 moves to the third argument; any other string2 leaves
					// runScript null.
					runScript=wizardPrecompiler.setdate(ipBuffer, null,string1);
				}
				return;
			}
			else if(mainTab.equals("device")){
		    	// get the commands text
		     		String content = string1;
		     		String[] scriptArray;
		     		boolean isWindows = CommonUtil.isWindowsPlatform();
		     		// Device text is split like the editor text: on "\r\n" on Windows, and
		     		// elsewhere after turning each kind of line break into ";".
		     		if(isWindows) {
		     			scriptArray = content.split("\r\n");
				    }
		     		else{
		    	    content = content.replaceAll("\r\n", ";");
				    content = content.replaceAll("\n", ";");
				    content = content.replaceAll("\r", ";");
				    scriptArray = content.split(";");
		            }
			     	scriptArray = reMoveComment(scriptArray);
			     	// Device commands have no editor lines, so after comment removal they get
			     	// consecutive numbers 0..n-1.
			     	lineList = getlineNuber(0,scriptArray.length);		     	
			     	runScript = scriptConversion.conversionScript(scriptArray, lineList, mode, CreateContents.shell,mainTab);
			}
		}   
	}

	/**
	 * invoke in method doProcess();
	 * @param mode
	 * @param helpShowText
	 */
	private void createAgentBuffer(String mode,StyledText helpShowText) {
		// after a new number of connections in the settings, the CLIs are ended and made anew
		if (agentbuffer != null)
			agentbuffer.applySysconfigChange();
		// A buffer is made only when none exists or its resource list is empty; otherwise the
		// existing one is reused.
		if(agentbuffer == null || agentbuffer.getResourceList().size() < 1) {
			String cliNum = CommonUtil
					.getPropertyValue("maxConnectNumber");
			if (cliNum == null) {
				// Two connections are used when the property is missing; a non-numeric value makes
				// parseInt throw.
				cliNum = "2";
			}
			int maxConnect = Integer.parseInt(cliNum);
			// if maxConnectnumber is larger than 32，give a message to user and return.
			if (maxConnect > 32) {
				MessageBox Warn = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES);
				Warn.setText(I18N.getMessageByKeyword("warn"));
				Warn.setMessage(I18N.getMessageByKeyword("maxConnectNumber"));
				Warn.open();
				// Returns before a buffer is made and before the task type is set.
				return;
			}
			// The new buffer shares the task buffer, result buffer and work queue, and receives
			// the display and the help text widget.
			agentbuffer = new AgentBuffer(maxConnect,taskBuffer, resultBuffer, workqueue,display, helpShowText); 
		}
		// The task type is set on every call that gets this far, for run and debug alike.
		taskBuffer.setType(mode);
	}

	public void setScriptConversion(ScriptConversion scriptConversion) {
		this.scriptConversion = scriptConversion;
	}

	public ResultBuffer getResultBuffer() {
		return resultBuffer;
	}

	public static AgentBuffer getAgentbuffer() {
		return agentbuffer;
	}
	/**
	 * Both work queue accessors lock on this instance.
	 */
	public synchronized Vector<CLIConnecter> getWorkqueue() {
		return workqueue;
	}
	public synchronized void setWorkqueue(Vector<CLIConnecter> workqueue) {
		this.workqueue = workqueue;
	}
	
	
	public void setWizardPrecompiler(WizardPrecompiler wizardPrecompiler) {
		this.wizardPrecompiler = wizardPrecompiler;
	}

	public static CTabFolder getTabFoler() {
		return tabFoler;
	}

	/**
	 * Writes the static field, so the value is shared with getTaskBuffer and with all instances.
	 */
	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;
	}

	public static TaskBuffer getTaskBuffer() {
		return taskBuffer;
	}

	public static Display getDisplay() {
		return display;
	}

	public void setAddDUCButtonListener(AddDUCButtonListener addDUCButtonListener) {
		this.addDUCButtonListener = addDUCButtonListener;
	}
	public static String getMainTab() {
		return mainTab;
	}
	
	/**
	 * Judge the stop button is or not disable.
	 * @return the selected row index, or null when there is none
	 */
     private Integer setstopEnabled() {
	  	// Returns null when the table is disposed, no row is selected or the index exceeds the
	  	// item count; otherwise it returns the selected index.
	  	if (reslutTable.isDisposed())
	  		return null;
	  	Integer index = reslutTable.getSelectionIndex();
	  	if (index < 0)
            return null;
	    if(reslutTable.getItemCount()<index)
	        return null;	
	    // Column 3 holds the state text; a row whose state contains the text for the runonestart
	    // or runwaiting key can still be stopped.
	    String state = reslutTable.getItem(index).getText(3).trim();
	    if (state.contains(I18N.getMessageByKeyword("runonestart"))||state.contains(I18N.getMessageByKeyword("runwaiting"))) {
			// The editor and the other tabs have separate stop and detail buttons and status keys
			// ("rstop"/"rdetail" versus "stop"/"detail"); detail is enabled for any selected row,
			// stop only while the row runs or waits.
			if (mainTab.equals("editor")) {
				CreateContents.stopButton.setEnabled(true);
				CreateContents.detailButton.setEnabled(true);

				CommonUtil.setButtonStatus("rstop", true);
				CommonUtil.setButtonStatus("rdetail", true);
			} else {
				CreateContents.deviceStopButton.setEnabled(true);
				CreateContents.deviceDetailButton.setEnabled(true);

				CommonUtil.setButtonStatus("stop", true);
				CommonUtil.setButtonStatus("detail", true);
			}
		} else {
			if (mainTab.equals("editor")) {
				CreateContents.stopButton.setEnabled(false);
				CreateContents.detailButton.setEnabled(true);

				CommonUtil.setButtonStatus("rstop", false);
				CommonUtil.setButtonStatus("rdetail", true);
			} else {
				CreateContents.deviceStopButton.setEnabled(false);
				CreateContents.deviceDetailButton.setEnabled(true);

				CommonUtil.setButtonStatus("stop", false);
				CommonUtil.setButtonStatus("detail", true);
			}
		}
		return index;
 }
       /**
        * invoke before show the reslut table.
        * dispose the closedetail tab detail.
        *
        */
       private void disposeDetail() {
				// Keeps tab 0 and disposes every later tab; index 1 is disposed each time because
				// the remaining tabs move down.
				int number = tabFoler.getItemCount();
				if (number > 1) {
					for (int i = 1; i < number; i++) {
						tabFoler.getItem(1).dispose();
					}
				} else {
					return;
				}
    }
        /**
        * Table display table
        * invoke by createEditorResultDisplayTable() and doProcess()
        */
       private void showresults(Vector<CommandBlock> blockList,CTabItem Item) {	   
 		// show the command block information
 		if(reslutTable.getItems().length>0){
			// Old rows are disposed first, so the table holds exactly one row per block of this
			// run.
			TableItem[] Items=reslutTable.getItems();
			for (int j = 0;j < Items.length; j++) {
				Items[j].dispose();
			}
		}
 		for (int i = 0; i < blockList.size(); i++) {
			TableItem reslutitem = new TableItem(reslutTable, SWT.BORDER);
			// Column 0 is the 1-based row number, followed by the device identifier, the trimmed
			// serial number and the waiting text.
			Integer LineNumber = i + 1;
			reslutitem.setText(0, LineNumber.toString());
			reslutitem.setText(1, blockList.get(i).getDeviceIdentifier());
			reslutitem.setText(2, blockList.get(i).getSerialNumber().toString().trim());
			reslutitem.setText(3, I18N.getMessageByKeyword("runwaiting"));  	
		}
 		int total  = (reslutTable.getItemCount());						
 		for(int i=0;i<total;i++){
 			TableItem item = reslutTable.getItem(i);						
 		    item.setBackground(SWTResourceManager.getColor(187, 207, 216));
 		}
 		if(mainTab.equals("editor"))   {
 			Item.setControl(reslutTable);
 			CreateContents.stopButton.setEnabled(false);
 			CreateContents.detailButton.setEnabled(false);
 			
 			CommonUtil.setButtonStatus("rstop", false);
 			CommonUtil.setButtonStatus("rdetail", false);
 			// The tab-folder listener is added at most once: islisten is set before adding, so
 			// later calls skip this block. It is added only when CommonUtil.mode is "parallel" and
 			// forwardstate is "debug".
 			if(CommonUtil.mode.equals("parallel")&&CommonUtil.forwardstate.equals("debug")&&!CommonUtil.islisten)
 			{
 				CommonUtil.islisten=true;
 				tabFoler.addSelectionListener(new SelectionAdapter() {
 					public void widgetSelected(SelectionEvent arg0) {					
 						Integer index;
 						// Tab 0 is the result table; any other index is a detail tab for one
 						// device.
 						int tableindex = tabFoler.getSelectionIndex();
 						if(tableindex == 0){
 							// A null index means no valid selected row, so detail, close and save
 							// are turned off.
 							index = setstopEnabled();
 							if (index == null){
 							 CreateContents.detailButton.setEnabled(false);
 							 CreateContents.closedetailButton.setEnabled(false);
 							 CreateContents.saveButton.setEnabled(false);
 							 CommonUtil.setButtonStatus("rdetail", false);
 							 CommonUtil.setButtonStatus("rsave", false);
 							 CommonUtil.setButtonStatus("rclose", false);
 							}
 					        else{
 					    	 CreateContents.detailButton.setEnabled(true);
 					    	 CreateContents.closedetailButton.setEnabled(false);
 					    	 CreateContents.saveButton.setEnabled(false);
 					    	 CommonUtil.setButtonStatus("rdetail", true);
 					    	 CommonUtil.setButtonStatus("rclose", false);
 					    	 CommonUtil.setButtonStatus("rsave", false);
 					        }
 				        }
 						else{
 					if(tableindex>=0){
 						CreateContents.stopButton.setEnabled(false);
 				    	CreateContents.detailButton.setEnabled(false);
 				    	CreateContents.closedetailButton.setEnabled(true);
 				    	CommonUtil.setButtonStatus("rstop", false);
 			 			CommonUtil.setButtonStatus("rdetail", false);
 			 			CommonUtil.setButtonStatus("rclose", true);
 				    	// A detail tab's title has the form "device;serial" and is matched against
 				    	// columns 1 and 2 of each row; save is enabled only for a row that is
 				    	// neither started nor waiting, and the search stops at the first match.
 				    	String itemname = tabFoler.getItem(tableindex).getText();
 				    	int rsline = reslutTable.getItemCount();
 				    	
 				     	for(int i = 0; i < rsline; i++) {
 					     	TableItem tableItem = reslutTable.getItem(i);
 					     	String device = tableItem.getText(1);
 					     	String sn = tableItem.getText(2);
 					        String tsn = device + ";" + sn;
 					     	if(tsn.equals(itemname)) {
 						     	String state = tableItem.getText(3).trim();
 						     	if (!(state.contains(I18N.getMessageByKeyword("runonestart"))|| state.contains(I18N.getMessageByKeyword("runwaiting")))) {
 								CreateContents.saveButton.setEnabled(true);
 								CommonUtil.setButtonStatus("rsave", true);
 						        return;
 						     	} else{
 						     		CreateContents.saveButton.setEnabled(false);
 						     		CommonUtil.setButtonStatus("rsave", false);
 						     		return;
 						     	}
 					     	 }
 				     	}
 					}
 					else{ 
 						// A negative index means no tab is selected, so all four controls are
 						// turned off.
 						CreateContents.stopButton.setEnabled(false);
 						CreateContents.detailButton.setEnabled(false);
 						CreateContents.closedetailButton.setEnabled(false);
 						CreateContents.saveButton.setEnabled(false);
 						CommonUtil.setButtonStatus("rstop", false);
 			 			CommonUtil.setButtonStatus("rdetail", false);
 			 			CommonUtil.setButtonStatus("rclose", false);
 			 			CommonUtil.setButtonStatus("rsave", false);
 					 }
 					}
 			    }});
 				
 				// The editor buttons have their listeners from the window's start; they get the
 				// new table only, as below.
 				addDUCButtonListener.setReslutTable (reslutTable);  
     		
 			}else 
 				addDUCButtonListener.setReslutTable (reslutTable);  
 		}
 		else {
 			CreateContents.deviceStopButton.setEnabled(false);
 			CreateContents.deviceDetailButton.setEnabled(false);
 			
 			CommonUtil.setButtonStatus("stop", false);
 			CommonUtil.setButtonStatus("detail", false);
 		}       
 		// the device tab reuses its table from run to run: it gets this listener once
 		if (reslutTable.getData("rowListener") == null)
 		reslutTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Integer index;
				// setstopEnabled reads the selection index itself; a non-null index goes to the
				// editor button listener and into line, for the device tab as well.
				TableItem[] items = reslutTable.getSelection();
				for (int j = 0; j < items.length; j++)  {
					index = setstopEnabled();
					if(index!=null){
				     addDUCButtonListener.setIndex(index);
				     line = index;
					}
				}
			}
	    });
 		// The marker makes the check above skip adding the listener on later calls with the same
 		// table.
 		reslutTable.setData("rowListener", Boolean.TRUE);
    }
	public void setAddDeviceButtonListener(AddDeviceButtonListener addDeviceButtonListener) {
		this.addDeviceButtonListener = addDeviceButtonListener;
	}
	
/**
 * Static setter that replaces the buffer createAgentBuffer reuses and getAgentbuffer returns.
 */
public static void setAgentbuffer(AgentBuffer agentbuffer) {
		DoController.agentbuffer = agentbuffer;
	}
}

package com.quadefen.configcenter.util;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.ui.CreateContents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

public class CommonUtil {
	public static String language = "en";
	public static String mode = "parallel";
	// the editor's results start as a debug run leaves them: a text in tab 0, no tab listener yet
	public static String forwardstate = "debug";
	public static String shelltext = "";
	public static String initInputStr = "";
	public static String oldinput = "";
	public static String cliType = "";
	public static String firmwarepath = "";
	public static String overtimeFailTempBuffer = "";
	public static String connectFailTempBuffer = "";
	public static String failTempBuffer = "";
	public static String successTempBuffer = "";
	public static boolean isExecuting, isRunEditorScript, isdocess, isfirewareupdateend, hasStop, islisten, isCopyButton;
	public static int runsum;
	// the commands a script may hold between its head and its end, as the RAID CLI knows them
	public static String[] options = { "show controller", "show disk", "show clock", "show config",
			"update firmware", "update bootrecord", "import config", "export config", "set clock",
			"set ntp", "update disk" };
	public static String[] isSelectDevice = new String[0];
	public static Timer timer = new Timer();
	public static Map<String, BlockResult> blockResults = new HashMap<String, BlockResult>();
	public static Map<Integer, String> validateDataMap = new HashMap<Integer, String>();
	public static Map<Integer, Integer> lineImage = new HashMap<Integer, Integer>();
	public static AnnotationRulerColumn annotationRulerColumn;
	public static List<String> listpwdip = new ArrayList<String>();
	public static List<String> diskarray = new ArrayList<String>();
	public static List<String[]> listarray = new ArrayList<String[]>();
	public static List<Map<String, String>> controllerInfo = new ArrayList<Map<String, String>>();
	public static List stopblock = new ArrayList();
	// true once a debug run has all its results: it ended, was stopped or could not start
	public static boolean getDebugResultStatus = true;

	// The settings file and the folder of the messages files, relative to the program folder.
	private static String configXml = "resource/SystemConfig.xml";
	private static String languagePath = "resource/language/";
	// Messages of CommonUtil.language, read by I18N.
	static Map<String, String> languageMap;
	private static int clickTime;
	private static int runCount;
	private static int downloadFlag;
	private static boolean sysconfigChange;
	private static String tempCommandBuffer = "";
	private static String currentFouceControl = "";

	public static void center(Display display, Shell shell) {
		Rectangle screen = display.getPrimaryMonitor().getBounds();
		Rectangle rect = shell.getBounds();
		shell.setLocation(screen.x + (screen.width - rect.width) / 2, screen.y
				+ (screen.height - rect.height) / 2);
	}

	/**
	 * File, Edit and Run serve the script editor (tab 3) only; on every other tab they are closed.
	 */
	public static void changeMenuAndToolEnabled(CTabFolder tabFolder) {
		if (tabFolder.getSelectionIndex() == 3) {
			getCurrentMenuToolsEnabledStatus();
		} else {
			setAllEnableClose();
		}
	}

	/**
	 * Sets the editor's menu and tool items from the editor's state. While the editor's own script
	 * runs the text is locked, and while any run goes on a new one cannot start; continue, step by
	 * and stop are then left as the run sets them.
	 */
	public static void getCurrentMenuToolsEnabledStatus() {
		StyledText text = CreateContents.inputText;
		String input = text.getText();
		boolean editable = !(isExecuting && isRunEditorScript);
		boolean hasText = !input.equals("");
		boolean selected = text.getSelectionCount() > 0;
		boolean runnable = !isExecuting && hasText && !input.equals(initInputStr);

		setEnabled(CreateContents.newnMenuItem, CreateContents.newfileToolItem, editable);
		setEnabled(CreateContents.openoMenuItem, CreateContents.openfileToolItem, editable);
		setEnabled(CreateContents.savesMenuItem, CreateContents.saveToolItem, editable && AbstractActionListener.hasChanged);
		setEnabled(CreateContents.saveAsMenuItem, CreateContents.saveasToolItem, editable && hasText);
		CreateContents.saveToTemplateItem.setEnabled(editable && hasText);
		setEnabled(CreateContents.printpMenuItem, CreateContents.printToolItem, hasText);
		setEnabled(CreateContents.undoyMenuItem, CreateContents.undoToolItem, editable && CreateContents.undoManager.undoable());
		setEnabled(CreateContents.redoMenuItem, CreateContents.redoToolItem, editable && CreateContents.undoManager.redoable());
		setEnabled(CreateContents.cutxMenuItem, CreateContents.cutToolItem, editable && selected);
		setEnabled(CreateContents.copycMenuItem, CreateContents.copyToolItem, selected);
		setEnabled(CreateContents.pastevMenuItem, CreateContents.pasteToolItem, editable);
		setEnabled(CreateContents.deleteMenuItem, CreateContents.deleteToolItem, editable && selected);
		setEnabled(CreateContents.selectAllaMenuItem, CreateContents.selectallToolItem, hasText && !AbstractActionListener.isNew);
		setEnabled(CreateContents.clearMenuItem, CreateContents.clearToolItem, editable && hasText);
		CreateContents.runrMenuItem.setEnabled(true);
		setEnabled(CreateContents.runMenuItem, CreateContents.runToolItem, runnable);
		setEnabled(CreateContents.debugMenuItem, CreateContents.debugToolItem, runnable);
		if (!isExecuting) {
			setEnabled(CreateContents.continueMenuItem, CreateContents.continueToolItem, false);
			setEnabled(CreateContents.stepByMenuItem, CreateContents.stepByToolItem, false);
			setEnabled(CreateContents.stopMenuItem, CreateContents.stopToolItem, false);
		}
	}

	/**
	 * Closes every menu and tool item of the editor. The Run menu itself stays open, so a caller
	 * can enable stop afterwards.
	 */
	public static void setAllEnableClose() {
		setEnabled(CreateContents.newnMenuItem, CreateContents.newfileToolItem, false);
		setEnabled(CreateContents.openoMenuItem, CreateContents.openfileToolItem, false);
		setEnabled(CreateContents.savesMenuItem, CreateContents.saveToolItem, false);
		setEnabled(CreateContents.saveAsMenuItem, CreateContents.saveasToolItem, false);
		CreateContents.saveToTemplateItem.setEnabled(false);
		setEnabled(CreateContents.printpMenuItem, CreateContents.printToolItem, false);
		setEnabled(CreateContents.undoyMenuItem, CreateContents.undoToolItem, false);
		setEnabled(CreateContents.redoMenuItem, CreateContents.redoToolItem, false);
		setEnabled(CreateContents.cutxMenuItem, CreateContents.cutToolItem, false);
		setEnabled(CreateContents.copycMenuItem, CreateContents.copyToolItem, false);
		setEnabled(CreateContents.pastevMenuItem, CreateContents.pasteToolItem, false);
		setEnabled(CreateContents.deleteMenuItem, CreateContents.deleteToolItem, false);
		setEnabled(CreateContents.selectAllaMenuItem, CreateContents.selectallToolItem, false);
		setEnabled(CreateContents.clearMenuItem, CreateContents.clearToolItem, false);
		setEnabled(CreateContents.runMenuItem, CreateContents.runToolItem, false);
		setEnabled(CreateContents.debugMenuItem, CreateContents.debugToolItem, false);
		setEnabled(CreateContents.continueMenuItem, CreateContents.continueToolItem, false);
		setEnabled(CreateContents.stepByMenuItem, CreateContents.stepByToolItem, false);
		setEnabled(CreateContents.stopMenuItem, CreateContents.stopToolItem, false);
	}

	private static void setEnabled(MenuItem menuItem, ToolItem toolItem, boolean enabled) {
		menuItem.setEnabled(enabled);
		toolItem.setEnabled(enabled);
	}

	/**
	 * Swaps the drawn image of a result or macro button: "name" is the enabled look and
	 * "nameGrey" the disabled one, both drawn by CreateContents into icons/. The caller sets the
	 * button's enabled state itself.
	 */
	public static void setButtonStatus(String name, boolean enabled) {
		Button button = null;
		if (name.equals("rstop")) {
			button = CreateContents.stopButton;
		} else if (name.equals("rdetail")) {
			button = CreateContents.detailButton;
		} else if (name.equals("rclose")) {
			button = CreateContents.closedetailButton;
		} else if (name.equals("rsave")) {
			button = CreateContents.saveButton;
		} else if (name.equals("stop")) {
			button = CreateContents.deviceStopButton;
		} else if (name.equals("detail")) {
			button = CreateContents.deviceDetailButton;
		} else if (name.equals("close")) {
			button = CreateContents.deviceCloseButton;
		} else if (name.equals("save")) {
			button = CreateContents.deviceSaveButton;
		} else if (name.equals("apply")) {
			button = CreateContents.applyButton;
		} else if (name.equals("delete")) {
			button = CreateContents.deleteButton;
		}
		if (button == null || button.isDisposed()) {
			return;
		}
		button.setData(enabled ? name : name + "Grey");
		button.redraw();
	}

	/**
	 * The text of the setting's element in resource/SystemConfig.xml, or null when there is none.
	 */
	public static String getPropertyValue(String key) {
		try {
			Element element = new SAXReader().read(new File(configXml)).getRootElement().element(key);
			if (element == null) {
				return null;
			}
			return element.getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets the setting's element, adding it when missing, and saves the file.
	 */
	public static void writeProperties(String key, String value) {
		try {
			Document doc = new SAXReader().read(new File(configXml));
			Element root = doc.getRootElement();
			Element element = root.element(key);
			if (element == null) {
				element = root.addElement(key);
			}
			element.setText(value);
			XMLWriter writer = new XMLWriter(new FileOutputStream(configXml), OutputFormat.createPrettyPrint());
			writer.write(doc);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the messages of the language setting from resource/language/<language>.properties;
	 * a language without a file gets the English messages.
	 */
	public static void initLanguageMap() {
		String lang = getPropertyValue("language");
		if (lang != null && !lang.trim().equals("")) {
			language = lang.trim();
		}
		File file = new File(languagePath + language + ".properties");
		if (!file.exists()) {
			file = new File(languagePath + "en.properties");
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			Properties messages = new Properties();
			messages.load(reader);
			reader.close();
			for (String key : messages.stringPropertyNames()) {
				map.put(key, messages.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		languageMap = map;
	}

	/**
	 * Reads the controllers setting ("address/password,address/,...") into controllerInfo, with
	 * none of them checked.
	 */
	public static void initControllerInfo() {
		controllerInfo = new ArrayList<Map<String, String>>();
		String controllers = getPropertyValue("controllers");
		if (controllers != null) {
			String[] entries = controllers.split(",");
			for (int i = 0; i < entries.length; i++) {
				String entry = entries[i].trim();
				if (entry.equals("")) {
					continue;
				}
				Map<String, String> info = new HashMap<String, String>();
				int slash = entry.indexOf("/");
				if (slash < 0) {
					info.put("ip", entry);
					info.put("password", "");
				} else {
					info.put("ip", entry.substring(0, slash));
					info.put("password", entry.substring(slash + 1));
				}
				controllerInfo.add(info);
			}
		}
		isSelectDevice = new String[controllerInfo.size()];
		for (int i = 0; i < isSelectDevice.length; i++) {
			isSelectDevice[i] = "false";
		}
	}

	/**
	 * The checked controllers as "address/password" ("address/" without a password), or null when
	 * none is checked. listpwdip is refilled with every controller in the same form.
	 */
	public static String[] getRunDevice() {
		List<String> run = new ArrayList<String>();
		listpwdip.clear();
		for (int i = 0; i < controllerInfo.size(); i++) {
			Map<String, String> info = controllerInfo.get(i);
			String device = info.get("ip") + "/" + info.get("password");
			listpwdip.add(device);
			if (i < isSelectDevice.length && isSelectDevice[i].equals("true")) {
				run.add(device);
			}
		}
		if (run.size() == 0) {
			return null;
		}
		return run.toArray(new String[run.size()]);
	}

	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	/**
	 * The CLI agents serve as long as the program runs, but for those whose thread the task buffer
	 * ended (TaskBuffer.endThreads).
	 */
	public static boolean isAgentFlag() {
		return !Thread.currentThread().isInterrupted();
	}

	/**
	 * Counts the switches of the main tab folder; its selection listener asks once per switch, so
	 * the first switch sees 1.
	 */
	public static int getClickTime() {
		return ++clickTime;
	}

	/**
	 * What a "download" run does: 1 update firmware, 2 firmware and boot record, 3 import
	 * configuration, 4 show disks.
	 */
	public static int getDownloadFlag() {
		return downloadFlag;
	}

	public static void setDownloadFlag(int flag) {
		downloadFlag = flag;
	}

	public static int getRunCount() {
		return runCount;
	}

	public static void setRunCount(int count) {
		runCount = count;
	}

	public static void setExecuting(boolean executing) {
		isExecuting = executing;
	}

	public static void setHasStop(boolean stop) {
		hasStop = stop;
	}

	public static void setRunEditorScript(boolean run) {
		isRunEditorScript = run;
	}

	public static void setRunsum(int sum) {
		runsum = sum;
	}

	public static void setLineImage(Map<Integer, Integer> map) {
		lineImage = map;
	}

	public static void setGetDebugResultStatus(boolean status) {
		getDebugResultStatus = status;
	}

	public static boolean isSysconfigChange() {
		return sysconfigChange;
	}

	public static void setSysconfigChange(boolean change) {
		sysconfigChange = change;
	}

	public static void setTempCommandBuffer(String buffer) {
		tempCommandBuffer = buffer;
	}

	public static void setCurrentFouceControl(String control) {
		currentFouceControl = control;
	}

	// "address;serial" to the command list of that block of the run
	private static Map<String, List<String>> map = new HashMap<String, List<String>>();

	public static Map<String, List<String>> getMap() {
		return map;
	}

	public static void removeMap() {
		map.clear();
	}

	// sorts the lines in place, smallest first, and returns the same vector
	public static Vector<Integer> quick_sort(Vector<Integer> v) {
		quick_sort(v, 0, v.size() - 1);
		return v;
	}

	private static void quick_sort(Vector<Integer> v, int low, int high) {
		if (low >= high) {
			return;
		}
		int pivot = v.get((low + high) / 2).intValue();
		int i = low;
		int j = high;
		while (i <= j) {
			while (v.get(i).intValue() < pivot) {
				i++;
			}
			while (v.get(j).intValue() > pivot) {
				j--;
			}
			if (i <= j) {
				Integer t = v.get(i);
				v.set(i, v.get(j));
				v.set(j, t);
				i++;
				j--;
			}
		}
		quick_sort(v, low, j);
		quick_sort(v, i, high);
	}

	/**
	 * 0 when there is no such file; else asks whether to overwrite it (SWT.YES) or take a new
	 * name (SWT.NO), anything else cancels.
	 */
	public static int existFileInfo(String path) {
		if (!new File(path).exists()) {
			return 0;
		}
		MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setText(I18N.getMessageByKeyword("messagetop"));
		box.setMessage(path + "\n" + I18N.getMessageByKeyword("fileexist"));
		return box.open();
	}
}

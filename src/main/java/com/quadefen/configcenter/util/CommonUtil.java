package com.quadefen.configcenter.util;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CommonUtil {
	public static String language = "en";
	public static String mode = "parallel";
	public static String forwardstate = "parallel";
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
	public static String[] options = new String[0];
	public static String[] isSelectDevice = new String[0];
	public static Timer timer = new Timer();
	public static Map<String, BlockResult> temp = new HashMap<String, BlockResult>();
	public static Map<Integer, String> validateDataMap = new HashMap<Integer, String>();
	public static Map<Integer, Integer> lineImage = new HashMap<Integer, Integer>();
	public static AnnotationRulerColumn annotationRulerColumn;
	public static List<String> listpwdip = new ArrayList<String>();
	public static List<String> diskarray = new ArrayList<String>();
	public static List<String[]> listarray = new ArrayList<String[]>();
	public static List<Map<String, String>> controllerInfo = new ArrayList<Map<String, String>>();
	public static List stopblock = new ArrayList();

	public static void center(Display display, Shell shell) {
	}

	public static void changeMenuAndToolEnabled(CTabFolder tabFolder) {
	}

	public static void getCurrentMenuToolsEnabledStatus() {
	}

	public static void setAllEnableClose() {
	}

	public static void setButtonStatus(String name, boolean enabled) {
	}

	public static String getPropertyValue(String key) {
		return null;
	}

	public static void writeProperties(String key, String value) {
	}

	public static void initLanguageMap() {
	}

	public static String[] getRunDevice() {
		return null;
	}

	public static boolean isWindowsPlatform() {
		return false;
	}

	public static boolean isAgentFlag() {
		return false;
	}

	public static int getClickTime() {
		return 0;
	}

	public static int getDownloadFlag() {
		return 0;
	}

	public static void setDownloadFlag(int flag) {
	}

	public static int getRunCount() {
		return 0;
	}

	public static void setRunCount(int count) {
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
	}

	public static void setSysconfigChange(boolean change) {
	}

	public static void setTempCommandBuffer(String buffer) {
	}

	public static void setCurrentFouceControl(String control) {
	}

	public static Map getMap() {
		return null;
	}

	public static void removeMap() {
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

	public static int existFileInfo(String path) {
		return 0;
	}
}

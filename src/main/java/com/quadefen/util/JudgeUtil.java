package com.quadefen.util;

import java.io.File;
import java.util.Collection;

public class JudgeUtil {
	
	/*
	 * judge whether exits this file path.
	 */
	public static boolean whetherExits(String path){
		File file = new File(path);
		return file.exists();
	}
	
	/*
	 * judge whether the source validate or not compare to target.
	 */
	public static boolean whetherValidate(String source,String target){
		boolean temp = true;
		Collection sourceEle = XmlUtil.getElementName(source);
		Collection targetEle = XmlUtil.getElementName(target);
		if(targetEle == null){
			temp = false;
		}else{
			targetEle.removeAll(sourceEle);
			if(targetEle.isEmpty()){
				temp = true;
			}else{
				temp = false;
			}
		}
		return temp;
	}
	
	/*
	 * judge whether the source version is not lower than the target one.
	 */
	public static boolean whetherOldVersion(String source,String target){
		String src = XmlUtil.getElementText(source, "version");
		String tgt = XmlUtil.getElementText(target, "version");
		// the dotted parts compare as numbers where both are, so 1.10 is above 1.9
		String[] srcs = src.split("\\.");
		String[] tgts = tgt.split("\\.");
		int i = 0;
		for(int j = 0; i == 0 && j < Math.max(srcs.length, tgts.length); j++){
			String s = j < srcs.length ? srcs[j] : "0";
			String t = j < tgts.length ? tgts[j] : "0";
			i = s.matches("\\d{1,18}") && t.matches("\\d{1,18}") ? Long.compare(Long.parseLong(s), Long.parseLong(t)) : s.compareTo(t);
		}
		if(i >= 0){
			return true;
		}else{
			return false;
		}
	}
}

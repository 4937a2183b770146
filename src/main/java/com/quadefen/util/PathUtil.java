/*
 * String helpers that build the installer's paths by joining with "/" and stripping trailing
 * slashes, plus mapping the module argument.
 */
package com.quadefen.util;

import java.util.Properties;

public class PathUtil {
	
	/*
	 * Get current path.
	 */
	public static String getCurrentPath(){
		Properties pro = System.getProperties();
		String currentPath = pro.getProperty("user.dir");
		currentPath = PathUtil.getNoSeparatorPath(currentPath);
		return currentPath;
	}
	
	/**
	 * Strips every trailing slash recursively, so "/opt/app//" becomes "/opt/app" and a lone "/"
	 * becomes an empty string.
	 */
	public static String getNoSeparatorPath(String path){
		if(path.endsWith("/")){
			StringBuffer sb = new StringBuffer(path);
			sb = sb.deleteCharAt(sb.length() - 1);
			return PathUtil.getNoSeparatorPath(sb.toString());
		}
		return path;
	}
	
	public static String getModelName(String name){
		name = name.toLowerCase();
		if(name.equals("agent")){
			name = "agent";
		}else if(name.equals("config")){
			name = "config";
		}else{
			name = "all";
		}
		return name;
	}
	
	/*
	 * Get config file path under path.
	 */
	public static String getXmlPath(String path){
		// Both the installed tree and the extracted tree keep their config at
		// resource/SystemConfig.xml under the given folder.
		return path +"/resource/SystemConfig.xml";
	}
	
	/*
	 * add two path to one.
	 */
	public static String buildPath(String source,String target){
		return source + "/" + target;
	}
}

/*
 * Prints console messages framed by banner lines for installFlow's result codes, with success text
 * for -1 and -2 and a failure reason for each matched code.
 */
package com.quadefen.util;

public class PrintUtil {
	public static void printWhenSuccess(int install_type){
		System.out.println("********************************************");
		// Any other negative code prints only the two banner lines.
		switch(install_type){
			case -1:
				System.out.println("Install complete!");
				break;
			case -2:
				System.out.println("Update complete!");
				break;
		}
		System.out.println("********************************************");
	}
	
	/**
	 * installFlow produces 0, 1, 4 and 5; a code with no case prints only the generic failure text.
	 */
	public static void printWhenFailure(int install_type){
		// The generic failure header always prints first, and a specific reason follows only for a
		// matched code.
		System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\nInstall failure.\n");
		switch(install_type){
			case 0:
				System.out.println("The system is lastest!");
				break;
			case 1:
				System.out.println("Input wrong arguments!\nPlease input 3 arguments.");
				break;
			case 2:
				System.out.println("Input wrong model!");
				break;
			case 3:
				System.out.println("Install path is not exits!");
				break;
			case 4:
				System.out.println("Extract ZIP file wrong!");
				break;
		}
		System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
}

/*
 * Copies three agent data files into the data folder after a successful install. Each source is
 * read fully into memory with CRLF line endings, and then the target folder and files are created
 * or overwritten. It depends on WorkFlow.agentpath and WorkFlow.datapath having been set by
 * installFlow, so it must run after that call.
 */
package com.quadefen.sys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Copies Version.txt, DbParam.txt and DbList.xml from WorkFlow.agentpath into WorkFlow.datapath.
 * installFlow sets both of these only when the agent model runs.
 */
public class FileCreate {
	
	public static void CreateFileContents(){
		try {
			String temp1str="",temp2str="",temp3str="";
			String templine1 = "",templine2 = "",templine3 = "";
			File sourcefile1 = new File(WorkFlow.agentpath+"//Version.txt");
			File sourcefile2 = new File(WorkFlow.agentpath+"//DbParam.txt");
			File sourcefile3 = new File(WorkFlow.agentpath+"//DbList.xml");
			FileReader fileread1 = new FileReader(sourcefile1);
			FileReader fileread2 = new FileReader(sourcefile2);
			FileReader fileread3 = new FileReader(sourcefile3);
			BufferedReader br1 = new BufferedReader(fileread1);
			BufferedReader br2 = new BufferedReader(fileread2);
			BufferedReader br3 = new BufferedReader(fileread3);
			// All three sources are read before anything is written, so a missing or unreadable
			// source throws here and leaves the targets untouched.
			while((templine1 = br1.readLine()) != null){
				// Every line, the last one included, gets CRLF appended, so a file "a\nb" becomes
				// "a\r\nb\r\n".
				temp1str = (temp1str+templine1+"\r\n");
			}
			while((templine2 = br2.readLine()) != null){
				temp2str = (temp2str+templine2+"\r\n");
			}
			while((templine3 = br3.readLine()) != null){
				temp3str = (temp3str+templine3+"\r\n");
			}
			File targetfolder0 = new File(WorkFlow.datapath);
			// Only this single folder is created; mkdir does not build missing parents, so
			// datapath's parent must already exist or the writers below throw.
			if(!targetfolder0.exists()&&!targetfolder0.isDirectory()){
				targetfolder0.mkdir();
			}
			File targetfile1 = new File(WorkFlow.datapath+"/version.txt");
			File targetfile2 = new File(WorkFlow.datapath+"/DbParam.txt");
			File targetfile3 = new File(WorkFlow.datapath+"/DbList.xml");
			if(!targetfile1.exists()){
				targetfile1.createNewFile();
			}
			if(!targetfile2.exists()){
				targetfile2.createNewFile();
			}
			if(!targetfile3.exists()){
				targetfile3.createNewFile();
			}
			// FileWriter truncates an existing file, so each target ends up holding exactly the
			// collected text.
			FileWriter filewrite1 = new FileWriter(WorkFlow.datapath+"/version.txt");
			FileWriter filewrite2 = new FileWriter(WorkFlow.datapath+"/DbParam.txt");
			FileWriter filewrite3 = new FileWriter(WorkFlow.datapath+"/DbList.xml");
			filewrite1.write(temp1str);
			filewrite2.write(temp2str);
			filewrite3.write(temp3str);
			filewrite1.close();
			br1.close();
			fileread1.close();
			filewrite2.close();
			br2.close();
			fileread2.close();
			filewrite3.close();
			br3.close();
			fileread3.close();
		} catch (Exception e) {
			// config alone sets no agent path and has nothing to copy
			if(!WorkFlow.agentpath.equals("")){
				e.printStackTrace();
			}
		}
		return;
	}
}

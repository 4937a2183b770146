/*
 * Drives installation of the agent module, the config module or both from three command-line
 * arguments: args[0] is the install root and args[2] picks the module. For each chosen module it
 * extracts an architecture-specific archive into a temp folder and compares the archived
 * resource/SystemConfig.xml with the installed one. It then does a full reinstall, an in-place
 * update or nothing, and removes the temp folder. The returned code feeds PrintUtil and Install,
 * and negative values mean success.
 */
package com.quadefen.sys;

import com.quadefen.util.FileUtil;
import com.quadefen.util.JudgeUtil;
import com.quadefen.util.PathUtil;
import com.quadefen.util.XmlUtil;

import java.io.File;

/**
 * agentpath and datapath are shared with FileCreate, which reads them after installFlow returns.
 */
public class WorkFlow {
	public static String agentpath ="";
	public static String datapath = "";
	/*
	 * let system to process install step by step.
	 */
	public static int installFlow(String[] args){
		// Result codes are -1 for a full install, -2 for an update, 0 when already current, 1 for
		// a wrong argument count, 4 when extraction failed and 5 when a copy failed. For model
		// "all" the config block runs after the agent block and overwrites this value, so only the
		// config outcome is returned.
		int installtype = -1;
		if(args.length == 3){
			System.out.println(args[2]);
			// Any name other than agent or config, in any letter case, becomes "all".
			String modelname = PathUtil.getModelName(args[2]);
			if(modelname.equals("all")||modelname.equals("agent")){
				String system = System.getProperty("os.arch");
				String installpath = PathUtil.buildPath(PathUtil.getNoSeparatorPath(args[0]), "DBflushAgent");
				WorkFlow.agentpath = installpath;
				WorkFlow.datapath = PathUtil.buildPath(PathUtil.getNoSeparatorPath(args[0]), "bin/dat");
				if(!(JudgeUtil.whetherExits(installpath))){
					new File(installpath).mkdir();
				}
				String folderpath = PathUtil.getNoSeparatorPath(PathUtil.getCurrentPath());
				String targetxmlpath = PathUtil.getXmlPath(installpath);
				String temppath;
				// An os.arch of exactly x86 (ignoring case) picks archive code 4 and anything else
				// picks code 2; FileUtil maps these to install4.zip and install2.zip in the
				// working directory.
				if(system.toLowerCase().equals("x86")){
					temppath = FileUtil.extractZipPackage(folderpath, PathUtil.getNoSeparatorPath(args[0]),"4");
				}else{
					temppath = FileUtil.extractZipPackage(folderpath, PathUtil.getNoSeparatorPath(args[0]),"2");
				}
				if(temppath!=null){
					String sourcexmlpath = PathUtil.getXmlPath(temppath);
					if(JudgeUtil.whetherExits(targetxmlpath)){
						if(JudgeUtil.whetherValidate(sourcexmlpath,targetxmlpath)){
							// Equal versions also pass, so reinstalling the same version takes the
							// update path. For example, installed 1.9 with archive 1.10 updates,
							// while installed 1.3 with archive 1.2 returns 0.
							if(JudgeUtil.whetherOldVersion(sourcexmlpath,targetxmlpath)){
								// On the update path the config is merged into the installed file,
								// everything except SystemConfig.xml and templateMenu.xml is
								// cleared, and the rest is copied over.
								XmlUtil.updateFile(targetxmlpath,sourcexmlpath);
								FileUtil.deleteOtherFile(installpath);
								boolean copied = FileUtil.copyOtherFile(temppath, installpath);
								FileUtil.deleteTempFile(temppath);
								FileUtil.chmodFileRight(installpath);
								installtype = copied ? -2 : 5;
							}else{
								FileUtil.deleteTempFile(temppath);
								installtype = 0;
							}
						}else{
							// Reached when the installed config has element names that the
							// archive's config lacks; the install is wiped apart from
							// templateMenu.xml and rebuilt from the archive.
							FileUtil.deleteAllFile(installpath);
							boolean copied = FileUtil.copyAllFile(temppath, installpath);
							FileUtil.deleteTempFile(temppath);
							FileUtil.chmodFileRight(installpath);
							installtype = copied ? -1 : 5;
						}
					}else{
						FileUtil.deleteAllFile(installpath);
						boolean copied = FileUtil.copyAllFile(temppath, installpath);
						FileUtil.deleteTempFile(temppath);
						FileUtil.chmodFileRight(installpath);
						installtype = copied ? -1 : 5;
					}
				}else{
					// An extraction failure reports 4, a failed copy 5.
					installtype = 4;
				}
			}
			if(modelname.equals("all")||modelname.equals("config")){
				String installpath = PathUtil.buildPath(PathUtil.getNoSeparatorPath(args[0]), "ConfigCenter");
				if(!(JudgeUtil.whetherExits(installpath))){
					new File(installpath).mkdir();
				}
				String system = System.getProperty("os.arch");
				String folderpath = PathUtil.getNoSeparatorPath(PathUtil.getCurrentPath());
				String targetxmlpath = PathUtil.getXmlPath(installpath);
				String temppath;
				if(system.toLowerCase().equals("x86")){
					temppath = FileUtil.extractZipPackage(folderpath, PathUtil.getNoSeparatorPath(args[0]),"3");
				}else{
					temppath = FileUtil.extractZipPackage(folderpath, PathUtil.getNoSeparatorPath(args[0]),"1");
				}
				if(temppath!=null){
					String sourcexmlpath = PathUtil.getXmlPath(temppath);
					if(JudgeUtil.whetherExits(targetxmlpath)){
						if(JudgeUtil.whetherValidate(sourcexmlpath,targetxmlpath)){
							if(JudgeUtil.whetherOldVersion(sourcexmlpath,targetxmlpath)){
								XmlUtil.updateFile(targetxmlpath,sourcexmlpath);
								FileUtil.deleteOtherFile(installpath);
								boolean copied = FileUtil.copyOtherFile(temppath, installpath);
								FileUtil.deleteTempFile(temppath);
								FileUtil.chmodFileRight(installpath);
								installtype = copied ? -2 : 5;
							}else{
								FileUtil.deleteTempFile(temppath);
								installtype = 0;
							}
						}else{
							FileUtil.deleteAllFile(installpath);
							boolean copied = FileUtil.copyAllFile(temppath, installpath);
							FileUtil.deleteTempFile(temppath);
							FileUtil.chmodFileRight(installpath);
							installtype = copied ? -1 : 5;
						}
					}else{
						FileUtil.deleteAllFile(installpath);
						boolean copied = FileUtil.copyAllFile(temppath, installpath);
						FileUtil.deleteTempFile(temppath);
						FileUtil.chmodFileRight(installpath);
						installtype = copied ? -1 : 5;
					}
				}else{
					installtype = 4;
				}
			}
		}else{
			installtype = 1;
		}
		return installtype;
	}
}

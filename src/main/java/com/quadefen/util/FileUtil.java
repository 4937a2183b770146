/*
 * Filesystem helpers for the installer: unpacking an install archive into a temp folder, and
 * recursive delete and copy variants that keep or skip specific config files. They also route
 * native libraries to /usr/lib and mark scripts executable. A typical run is extractZipPackage,
 * then one delete/copy pair, then deleteTempFile on the extracted folder and chmodFileRight on the
 * install folder. The copy methods report failure by returning false, while the delete methods
 * ignore failed deletions.
 */
package com.quadefen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtil {
	
	/*
	 * extract zip file to specify path.
	 */
	public static String extractZipPackage(String source,String path,String arch){
		String temppath = PathUtil.buildPath(path, "temp");
		File infile;
		// Codes 1, 3 and 4 name install.zip, install3.zip and install4.zip; any other code,
		// including 2, falls back to install2.zip.
		if(arch.equals("1")){
			infile = new File(PathUtil.buildPath(source,"install.zip"));
		}else if(arch.equals("3")){
			infile = new File(PathUtil.buildPath(source, "install3.zip"));
		}else if(arch.equals("4")){
			infile = new File(PathUtil.buildPath(source, "install4.zip"));
		}else{
			infile = new File(PathUtil.buildPath(source, "install2.zip"));
		}
		ZipFile zip;
		try{
			// Opening and closing the archive as a ZipFile first makes a missing or non-zip file
			// throw before the temp folder is created.
			zip = new ZipFile(infile);
			zip.close();
			ZipInputStream in = new ZipInputStream(new FileInputStream(infile));   
			ZipEntry entry = in.getNextEntry();    
			File newdir = new File(temppath);    
			newdir.mkdir();      
			byte[] c = new byte[1024];          
			while( entry != null ){     
				// Each entry is checked before anything is written for it; an entry that resolves
				// outside the temp folder throws, and the catch below turns that into a null
				// result.
				checkEntryPath(newdir, entry.getName());
				// Parent folders are created from the part before the last slash, so an entry such
				// as "lib/x/a.so" creates temp/lib/x before its file is written.
				int index = entry.getName().lastIndexOf('/');      
				if( index != -1){      
					File dirs = new File(temppath+"/"+entry.getName().substring(0, index));     
					dirs.mkdirs();       
					dirs=null;         
				}      
				System.out.print("Extract "+entry.getName()+" ........ ");       
				if(!entry.isDirectory()){     
					FileOutputStream out = new FileOutputStream(temppath + "/"+entry.getName());      
					int slen;      
					// ZipInputStream.read returns -1 at the end of the current entry, so this loop
					// copies just that one entry's bytes.
					while( (slen = in.read(c,0,c.length)) != -1 )       
					out.write(c,0,slen);      
					out.close();     
				}else{      
					File dirs = new File(temppath + "/"+entry.getName());     
					dirs.mkdir();     
					dirs=null;        
				}      
				System.out.print("O.K.\n");      
				entry = in.getNextEntry();      
			}      
			in.close();      
			return temppath;
		}catch(Exception e){
			System.out.println("over");
			e.printStackTrace();
			return null;
		}  
	}

	/*
	 * make sure a zip entry resolves to a location under the extract folder.
	 */
	private static void checkEntryPath(File base, String name) throws IOException {
		String basePath = base.getCanonicalPath();
		String entryPath = new File(base, name).getCanonicalPath();
		// The separator is appended so that a sibling such as temp2 does not pass the prefix test
		// for temp; "../x" resolves above the base and is rejected.
		if(!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)){
			throw new IOException("Zip entry is outside of the extract folder: " + name);
		}
	}

	/*
	 * delete other file,except SystemConfig.xml and templateMenu.xml.
	 */
	public static void deleteOtherFile(String path){
		File file = new File(path);
		File[] tempFile = file.listFiles();
		if(tempFile!=null){
			for(int i = 0;i<tempFile.length;i++){
				// Names are matched exactly and case-sensitively, so only these two files survive;
				// subfolders are cleared recursively.
				if(tempFile[i].isFile()&&(!tempFile[i].getName().equals("SystemConfig.xml"))&&(!tempFile[i].getName().equals("templateMenu.xml"))){
					tempFile[i].delete();
				}
				if(tempFile[i].isDirectory()){
					deleteOtherFile(tempFile[i].getPath());
				}
			}
			// Deleting a folder only succeeds once it is empty, so folders still holding a kept
			// file remain, including the top folder.
			file.delete();
		}
	}
	
	/*
	 * delete all files under path, except templateMenu.xml.
	 */
	public static void deleteAllFile(String path){
		File file = new File(path);
		File[] tempFile = file.listFiles();
		if(tempFile != null){
			for(int i = 0;i<tempFile.length;i++){
				// Unlike deleteOtherFile, this also deletes SystemConfig.xml, and it never removes
				// folders, only empties them.
				if(tempFile[i].isFile()&&(!tempFile[i].getName().equals("templateMenu.xml"))){
					tempFile[i].delete();
				}
				if(tempFile[i].isDirectory()){
					deleteAllFile(tempFile[i].getPath());
				}
			}
		}
	}
	
	/*
	 * copy other file,except templateMenu.xml; native libraries go to /usr/lib. false when a copy fails.
	 */
	public static boolean copyOtherFile(String source,String target){
		try {
			new File(target).mkdirs();
			File resultFile = new File(source);
			// list returns null when source is not a readable folder; the resulting exception is
			// caught and reported as false.
			String[] fileList = resultFile.list();
			for(int i = 0;i<fileList.length;i++){
				String path = source+"/"+fileList[i];
				File myfile = new File(path);
				if(myfile.isFile()){
					String name = fileList[i].toLowerCase();
					// Native libraries (.so and .jnilib) bypass the target folder and go to
					// /usr/lib through copyFile.
					if(!name.endsWith(".so") && !name.endsWith(".jnilib")){
						// The name was lowercased, so templateMenu.xml is skipped in any letter
						// case.
						if(!name.equals("templatemenu.xml")){
							FileInputStream input = new FileInputStream(myfile);
							FileOutputStream out = new FileOutputStream(target+"/"+fileList[i]);
							byte[] b = new byte[1024*5];
				        	int len = 0;
							while ((len = input.read(b)) != -1)
							{
								out.write(b, 0, len);
						    }
							System.out.println(fileList[i]+"    copy complete...");
							out.flush();
							out.close();
							input.close();
						}
					}else if(!copyFile(path)){
						return false;
					}
				}else if(!copyOtherFile(path,target+"/"+fileList[i])){
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/*
	 * copy all file under path, false when a copy fails.
	 */
	public static boolean copyAllFile(String source,String target){
		try {
			new File(target).mkdirs();
			File resultFile = new File(source);
			String[] fileList = resultFile.list();
			for(int i = 0;i<fileList.length;i++){
				String path = source+"/"+fileList[i];
				File myfile = new File(path);
				if(myfile.isFile()){
					String name = fileList[i].toLowerCase();
					if(!name.endsWith(".so") && !name.endsWith(".jnilib")){
						FileInputStream input = new FileInputStream(myfile);
						FileOutputStream out = new FileOutputStream(target+"/"+fileList[i]);
						byte[] b = new byte[1024*5];
			        	int len = 0;
						while ((len = input.read(b)) != -1)
						{
							out.write(b, 0, len);
					    }
						System.out.println(fileList[i]+"    copy complete...");
						out.flush();
						out.close();
						input.close();
					}else if(!copyFile(path)){
						return false;
					}
				}else if(!copyAllFile(path,target+"/"+fileList[i])){
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/*
	 * copy native library file to /usr/lib, false when it fails.
	 */
	public static boolean copyFile(String source){
		try {
			String target = "/usr/lib";
			new File(target).mkdirs();
			File myfile = new File(source);
			// Only the last path segment is kept, so temp/lib/libx.so is written as
			// /usr/lib/libx.so and subfolder structure is flattened.
			if(source.contains("/")){
				int index = source.lastIndexOf("/");
				source = source.substring(index + 1);
			}
			FileOutputStream out = new FileOutputStream(target+"/"+source);
			FileInputStream input = new FileInputStream(myfile);
			byte[] b = new byte[1024*5];
			int len = 0;
			while ((len = input.read(b)) != -1)
			{
				out.write(b, 0, len);
			}
			System.out.println(source+"    copy complete...");
			out.flush();
			out.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * delete all temp files under path.
	 */
	public static void deleteTempFile(String path){
		// Children are removed depth-first, so each folder can be empty by the time its own delete
		// runs.
		File file = new File(path);
		File[] tempFile = file.listFiles();
		if(tempFile != null){
			for(int i = 0;i<tempFile.length;i++){
				if(tempFile[i].isFile()){
					tempFile[i].delete();
				}
				else{
					deleteTempFile(tempFile[i].getPath());
				}
			}
			file.delete();
		}
	}

	/*
	 * make help.sh under path executable.
	 */
	public static void chmodFileRight(String path){
		try {
			String[] command = {"/bin/chmod", "+x", path+"/help.sh"};
			System.out.println(path+"/help.sh");
			// The chmod process is started but not waited on, and an IOException from starting it
			// is ignored.
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
		}
	}
	
	/*
	 * make java under path executable.
	 */
	public static void chmodFileRighttoJava(String path){
		try {
			String[] command = {"/bin/chmod", "+x", path+"/java"};
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

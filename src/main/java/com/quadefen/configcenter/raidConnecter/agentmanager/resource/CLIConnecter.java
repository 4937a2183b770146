/*
 * Starts a separate Java process that runs a CLI jar with the current JRE, sends commands to its
 * stdin through a CLICommandSender and reads its stdout with a CLIResultReceiver. As a Runnable it
 * loops while CommonUtil.isAgentFlag() holds, taking one CommandBlock at a time from the
 * TaskBuffer. For each block it prepares the ResultBuffer and the receiver, marks matching rows of
 * the result table as started on the SWT thread, passes the block to a Sender, and then polls
 * until the receiver's pause flag is cleared. setTaskBuffer and setResultBuffer must be called
 * before run, because doprocess dereferences both. The read/write lock guards only the
 * commandSender reference, which newAgent replaces.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager.resource;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.raidConnecter.agentmanager.receiver.CLIResultReceiver;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.CLICommandSender;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.Sender;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CLIConnecter implements Runnable{

	/**
	 * The child process and the wrappers around its stdin and stdout, all replaced together by
	 * newAgent.
	 */
	private Process process = null;
	private BufferedWriter out = null;
	private BufferedReader in = null;

	private CLIResultReceiver resultReceiver;
	private CLICommandSender commandSender;
	private TaskBuffer taskBuffer;

	private ResultBuffer resultBuffer;
	private String name;

	/**
	 * Written by the worker loop for each task; the UI runnable reads a final copy of it instead.
	 */
	private volatile CommandBlock commandBlock;
	private Display display;
	private StyledText text;

	/**
	 * Readers of commandSender take the read lock, and newCommandSender takes the write lock while
	 * it swaps in a new instance.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();

	public CLIConnecter(Display display, StyledText text){
		this.display = display;
		this.text = text;

		String raidcmdname = CommonUtil.getPropertyValue("raidcmd");


		// The jar is picked by CommonUtil.cliType: "es" selects raidcmd21.jar and any other value
		// selects raidcmd_ESVA10.jar. cliType must be non-null, or equals throws.
		if (CommonUtil.cliType.equals("es"))
			raidcmdname = "raidcmd21.jar";
		else
			raidcmdname = "raidcmd_ESVA10.jar";

		if(raidcmdname==null){
			if (CommonUtil.cliType.equals("es"))
				raidcmdname = "raidcmd21.jar";
			else
				raidcmdname = "raidcmd_ESVA10.jar";
		}

		boolean windows = CommonUtil.isWindowsPlatform();
		String os = System.getProperty("os.name");

		try{
			String rPath=System.getProperty("java.home");
			// exec(String) splits its command on whitespace, so on Windows, SunOS and Mac the
			// java.home path is split wherever it has spaces. The array form used elsewhere keeps
			// that path as one argument. The jar name is relative, so it resolves against this
			// JVM's working directory, which the child inherits.
			if(windows){
				String raidcmd = rPath+ "/bin/java -jar "+ raidcmdname;
				process = Runtime.getRuntime().exec(raidcmd);
			}else{
				if(os.startsWith("SunOS") || os.startsWith("Mac")){
					String raidcmd = rPath+ "/bin/java -jar "+ raidcmdname;
					process = Runtime.getRuntime().exec(raidcmd);
				} else {
					String[] arg = { rPath+ "/bin/java", "-jar", raidcmdname };
					process = Runtime.getRuntime().exec(arg);
				}
			}

			// out must exist before newCommandSender, because the sender is built on this writer.
			out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
			newCommandSender();

			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The receiver is only created here; doprocess starts its thread when the first block
			// arrives.
			resultReceiver = new CLIResultReceiver(in);
			resultReceiver.setPause(false);

			// give the CLI process time to start up
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}catch(IOException e){
			// If the launch fails, process, out, in, commandSender and resultReceiver keep their
			// previous values, which are null on first construction.
			e.printStackTrace();
		}

	}

	/**
	 * Repeats the constructor's launch and overwrites the process, streams, sender and receiver.
	 * Only freeResource destroys a process, so the previous one is left running unless it was
	 * freed first.
	 */
	public void newAgent() {
		
		String raidcmdname = CommonUtil.getPropertyValue("raidcmd");


		if (CommonUtil.cliType.equals("es"))
			raidcmdname = "raidcmd21.jar";
		else
			raidcmdname = "raidcmd_ESVA10.jar";

		if(raidcmdname==null){
			if (CommonUtil.cliType.equals("es"))
				raidcmdname = "raidcmd21.jar";
			else
				raidcmdname = "raidcmd_ESVA10.jar";
		}

		boolean windows = CommonUtil.isWindowsPlatform();
		String os = System.getProperty("os.name");

		try{
			String rPath=System.getProperty("java.home");
			if(windows){
				String raidcmd = rPath+ "/bin/java -jar "+ raidcmdname;
				process = Runtime.getRuntime().exec(raidcmd);
			}else{
				if(os.startsWith("SunOS") || os.startsWith("Mac")){
					String raidcmd = rPath+ "/bin/java -jar "+ raidcmdname;
					process = Runtime.getRuntime().exec(raidcmd);
				} else {
					String[] arg = { rPath+ "/bin/java", "-jar", raidcmdname };
					process = Runtime.getRuntime().exec(arg);
				}
			}

			out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
			newCommandSender();

			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			resultReceiver = new CLIResultReceiver(in);
			resultReceiver.setPause(false);

			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}catch(IOException e){
			e.printStackTrace();
		}

	}


	/**
	 * Destroys the child, then empties the sender's queue and clears the live flags so the sender
	 * and receiver loops can end. The finally block still requests GC if destroy throws.
	 */
	public void freeResource(){
		try{
			process.destroy();
			if (commandSender != null){
				commandSender.removeAll();
				commandSender.setLive(false);
			}
			if (resultReceiver != null){
				resultReceiver.setAgentname(null);
				resultReceiver.setLive(false);

			}

		}
		finally{
			System.gc();
		}
	}

	/**
	 * Clearing the pause flag ends the wait loop in doprocess for the current block.
	 */
	public void cancelPause() {
		resultReceiver.setPause(false);
	}

	/**
	 * Handles at most one block per pass, and the flag is checked only between blocks.
	 */
	public void run() {
		while(CommonUtil.isAgentFlag()){
			doprocess();
		}
	}


	private void doprocess() {
		commandBlock = this.taskBuffer.getTask();
		String agentname;
		if(commandBlock!=null){
			// Pausing before the send holds the wait loop below until the flag is cleared, for
			// example by cancelPause.
			resultReceiver.setPause(true);
			resultReceiver.setTaskBuffer(this.taskBuffer);
			// The serial is trimmed but the identifier is not: identifier "dev1" with serial " 42
			// " gives "dev1;42".
			agentname = commandBlock.getDeviceIdentifier()+";"+commandBlock.getSerialNumber().toString().trim();
			this.name = agentname;
			Vector<String> agents = new Vector<String>();
			agents.add(agentname);
			// Script identifier "1" matches the one given to the receiver below, so results land
			// in this buffer entry.
			resultBuffer.createResultBuffer("1", agents, this.name);

			// Debug tasks skip the table update.
			if (! this.taskBuffer.getType().equals("debug")) {

				// Table widgets may only be touched on the UI thread. The runnable marks this
				// block, even when the loop has taken the next one by the time it runs.
				final CommandBlock block = commandBlock;
				DoController.getDisplay().asyncExec(new Runnable() {

					public void run() {
						if ("editor".equals(DoController.getMainTab())) {
							try {
								CTabItem[] tabItem = DoController.getTabFoler().getItems();
								Table reslutTable = (Table) tabItem[0].getControl();
								TableItem[] tableItems = reslutTable.getItems();

								// Every row whose column 1 and column 2 match the block's trimmed
								// identifier and serial gets its status column set, including
								// duplicate rows.
								for (int i = 0; i < tableItems.length; i++) {
									TableItem tableItem = tableItems[i];
									String deviceIdentifier = tableItem.getText(1).trim();
									String itemserialNumber = tableItem.getText(2).trim();
									if (deviceIdentifier.equals(block.getDeviceIdentifier().trim())
											&& itemserialNumber.equals(block
											.getSerialNumber().toString().trim())) {
										tableItem.setText(3, I18N.getMessageByKeyword("runonestart"));
									}
								}
							} catch (Exception e) {
							}

						} else if ("device".equals(DoController.getMainTab())) {
							CTabItem[] tabItem = DoController.getTabFoler().getItems();
							Table reslutTable = (Table) tabItem[0].getControl();
							TableItem[] tableItems = reslutTable.getItems();

							for (int i = 0; i < tableItems.length; i++) {
								TableItem tableItem = tableItems[i];
								String deviceIdentifier = tableItem.getText(1).trim();
								String itemserialNumber = tableItem.getText(2).trim();
								if (deviceIdentifier.equals(block.getDeviceIdentifier().trim())
										&& itemserialNumber.equals(block.getSerialNumber()
										.toString().trim())) {
									tableItem.setText(3, I18N.getMessageByKeyword("runonestart"));
								}
							}
						}
					}
				});
			}

			// The receiver is reconfigured for each block before the send, so the result it reads
			// is attributed to this block.
			resultReceiver.setScriptIdentifier("1");
			resultReceiver.setResultBuffer(resultBuffer);
			resultReceiver.setBlockIdentifier(commandBlock.getDeviceIdentifier());
			resultReceiver.setSerialNumber(commandBlock.getSerialNumber());
			resultReceiver.setLinenumber(commandBlock.getLinenumber());
			resultReceiver.setAgentname(name);
			resultReceiver.setCLIConnecter(this);
			// The reader thread is started only once and reused across blocks while it stays live.
			if (!resultReceiver.isLive()) {
				resultReceiver.setLive(true);
				new Thread(resultReceiver,"BufferedReader").start();
			}
			Sender sender = new Sender();
			sender.doTask(commandBlock ,commandSender, taskBuffer.getType(), display, text);
			// wait until the receiver has finished reading this block's result
			while(resultReceiver.isPause()){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				resultReceiver.checkOvertime();
			}
		}else{
			// With no task, it requests GC and returns to the run loop.
			System.gc();
		}
	}

	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;
	}

	/**
	 * Swapped under the write lock so that getCommandSender never returns a reference in the
	 * middle of a replacement.
	 */
	private void newCommandSender(){
		writeLock.lock();
		try {
			commandSender = new CLICommandSender(out);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Returns the sender that is current at call time; a later newAgent does not update it.
	 */
	public CLICommandSender getCommandSender(){
		readLock.lock();
		try{
			return commandSender;
		}finally{
			readLock.unlock();
		}
	}

	public CLIResultReceiver getResultReceiver() {
		return resultReceiver;
	}
}

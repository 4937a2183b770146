package com.quadefen.configcenter.raidConnecter.agentmanager;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.util.CommonUtil;

import java.util.Vector;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * The CLIs that run the queued blocks: maxConnect CLIConnecter threads, kept for the next runs.
 */
public class AgentBuffer {
	private Vector<CLIConnecter> resourceList = new Vector<CLIConnecter>();
	// the CLIs being replaced
	private Vector<CLIConnecter> restarting = new Vector<CLIConnecter>();
	// the threads that run the CLIs
	private Vector<Thread> threads = new Vector<Thread>();
	private TaskBuffer taskBuffer;

	public AgentBuffer(Integer maxConnect, final TaskBuffer taskBuffer, final ResultBuffer resultBuffer,
			final Vector<CLIConnecter> workqueue, final Display display, final StyledText text) {
		this.taskBuffer = taskBuffer;
		for (int i = 0; i < maxConnect.intValue(); i++) {
			Thread thread = new Thread("CLIConnecter" + i) {
				public void run() {
					// a CLI takes seconds to start, so not on the caller's thread
					CLIConnecter connecter = new CLIConnecter(display, text);
					connecter.setTaskBuffer(taskBuffer);
					connecter.setResultBuffer(resultBuffer);
					resourceList.add(connecter);
					workqueue.add(connecter);
					connecter.run();
				}
			};
			// the waiting CLIs do not keep the program from ending
			thread.setDaemon(true);
			thread.start();
			threads.add(thread);
		}
	}

	public Vector<CLIConnecter> getResourceList() {
		return resourceList;
	}

	/**
	 * After a new number of connections in the system settings, ends every CLI and its thread, so
	 * that the next run starts that many anew.
	 */
	public void applySysconfigChange() {
		if (!CommonUtil.isSysconfigChange()) {
			return;
		}
		CommonUtil.setSysconfigChange(false);
		for (int i = 0; i < resourceList.size(); i++) {
			resourceList.get(i).freeResource();
		}
		resourceList.clear();
		taskBuffer.endThreads(threads);
	}

	/**
	 * Ends the CLI of the block "device;serial" (every CLI when key is null) and starts a new one
	 * in its place, which goes on with the queued blocks.
	 */
	public void stopAgent(String key) {
		for (int i = 0; i < resourceList.size(); i++) {
			final CLIConnecter connecter = resourceList.get(i);
			if ((key == null || key.equals(connecter.getName())) && !restarting.contains(connecter)) {
				restarting.add(connecter);
				connecter.freeResource();
				// a new CLI takes seconds to start, so not on the caller's thread
				new Thread() {
					public void run() {
						connecter.newAgent();
						restarting.remove(connecter);
					}
				}.start();
			}
		}
	}
}

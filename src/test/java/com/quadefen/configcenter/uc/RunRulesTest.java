/*
 * Checks three pieces a run rests on. ScriptConversion turns a script into one CommandBlock per
 * controller and registers each block's command list in CommonUtil's map. TaskBuffer withholds
 * queued blocks until the run is marked as fully queued. CLIResultReceiver reads answers into a
 * ResultBuffer. The static CommonUtil map, CommonUtil.stopblock and DoController.completenum are
 * shared across tests, so they are reset here: the map at the start of the first test, stopblock
 * in a finally block, and completenum inside read.
 */
package com.quadefen.configcenter.uc;

import static org.junit.Assert.*;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.raidConnecter.agentmanager.receiver.CLIResultReceiver;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.scriptconversion.ScriptConversion;
import com.quadefen.configcenter.util.CommonUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The rules a run rests on: script to blocks, the task queue, and the reading of answers. */
public class RunRulesTest {

	@Test
	public void scriptBecomesOneBlockPerController() {
		// Clears entries that other tests left in the static map.
		CommonUtil.removeMap();
		String[] lines = { "#device 127.0.0.1 -p secret, 127.0.0.2", "show  disk ", "", "set clock 2024-01-02 03:04:05", "#end" };
		RunScript script = new ScriptConversion().conversionScript(lines, Arrays.asList(0, 2, 3, 5, 7), "parallel", null, "editor");
		Vector<CommandBlock> blocks = script.getBlockList();
		assertEquals(2, blocks.size());
		assertEquals("127.0.0.2", blocks.get(1).getDeviceIdentifier());
		// Serial numbers follow the order of the controllers in the header, starting at 1.
		assertEquals(Integer.valueOf(2), blocks.get(1).getSerialNumber());
		assertEquals(Arrays.asList("connect 127.0.0.1 -p secret", "show disk", "set clock 2024-01-02 03:04:05", "disconnect"),
				blocks.get(0).getCommands());
		assertEquals(Arrays.asList(0, 2, 5, 7), blocks.get(0).getLinenumber());
		// The map keeps the block's own command list, not an equal copy.
		assertSame(blocks.get(1).getCommands(), CommonUtil.getMap().get("127.0.0.2;2"));

		// Without a "#device" header the lines become one block as written, with no connect or
		// disconnect added.
		script = new ScriptConversion().conversionScript(new String[] { "connect 127.0.0.2", "show clock", "disconnect" },
				Arrays.asList(1, 2, 4), "parallel", null, "editor");
		assertEquals(1, script.getBlockList().size());
		assertEquals(Arrays.asList("connect 127.0.0.2", "show clock", "disconnect"), script.getBlockList().get(0).getCommands());
	}

	/**
	 * The timeout fails the test instead of hanging if getTask never returns.
	 */
	@Test(timeout = 5000)
	public void queuedBlocksAreHandedOutOnlyWhenTheRunIsQueued() throws Exception {
		final TaskBuffer taskBuffer = new TaskBuffer();
		final Vector<CommandBlock> taken = new Vector<CommandBlock>();
		Thread agent = new Thread() {
			public void run() {
				taken.add(taskBuffer.getTask());
			}
		};
		agent.start();
		taskBuffer.addTask(new CommandBlock("127.0.0.1", 1), "1", null);
		taskBuffer.addTask(new CommandBlock("127.0.0.2", 2), "1", null);
		// After 300 ms the agent has still not received a block, because the run is not yet marked
		// as finished queueing.
		Thread.sleep(300);
		assertTrue(taken.isEmpty());
		// Removal is by the "device;serial" key and succeeds only while that block is still
		// queued.
		assertTrue(taskBuffer.removeTask("127.0.0.2;2"));
		assertFalse(taskBuffer.removeTask("127.0.0.2;2"));
		// Marking the queue finished releases the waiting agent, which takes the one block left.
		taskBuffer.setIsfinish(true);
		agent.join();
		assertEquals("127.0.0.1", taken.get(0).getDeviceIdentifier());
	}

	@Test
	public void answersEndAtTheirStatusLineAndAnErrorFailsTheBlock() {
		CLIConnecter connecter = new CLIConnecter(null, null);
		try {
			ResultBuffer resultBuffer = new ResultBuffer();
			BlockResult passed = read(connecter, resultBuffer, "a;1", "0 DISKMODEL-A\n1 DISKMODEL-B\nOK\nOK\n");
			assertEquals(BlockResult.PASSED, passed.getState());
			assertEquals(4, passed.getResults().get(0).getLineNumber());
			assertEquals("0 DISKMODEL-A\r\n1 DISKMODEL-B\r\nOK", passed.getResults().get(0).getMessage());
			// Only two results are kept even though three status lines arrive, and the "ERROR"
			// answer marks the block FAILED.
			BlockResult failed = read(connecter, resultBuffer, "b;2", "OK\nERROR wrong password\nOK\n");
			assertEquals(BlockResult.FAILED, failed.getState());
			assertEquals("ERROR wrong password", failed.getResults().get(1).getMessage());
			assertEquals(2, failed.getResults().size());
			// a block that Stop took over is left to the stop
			CommonUtil.stopblock.add("c;3");
			assertEquals(BlockResult.RUNNING, read(connecter, resultBuffer, "c;3", "OK\nOK\n").getState());
			// Only the blocks "a;1" and "b;2" count as completed; the block taken over by Stop
			// does not.
			assertEquals(2, DoController.completenum);
		} finally {
			CommonUtil.stopblock.clear();
			connecter.freeResource();
		}
	}

	/**
	 * Builds a one-block result buffer for script "1" and runs the receiver synchronously by
	 * calling run() rather than starting a thread. It returns that block's result.
	 */
	private BlockResult read(CLIConnecter connecter, ResultBuffer resultBuffer, String key, String answers) {
		if (key.equals("a;1")) {
			// The counter is static, so it is reset before the first block of the test.
			DoController.completenum = 0;
		}
		resultBuffer.createResultBuffer("1", new Vector<String>(Arrays.asList(key)), key);
		CLIResultReceiver receiver = new CLIResultReceiver(new BufferedReader(new StringReader(answers)));
		receiver.setPause(true);
		receiver.setLive(true);
		receiver.setScriptIdentifier("1");
		receiver.setResultBuffer(resultBuffer);
		receiver.setAgentname(key);
		receiver.setLinenumber(Arrays.asList(4, 5));
		receiver.setCLIConnecter(connecter);
		receiver.run();
		// The receiver starts paused and must be unpaused at the end, except for a block listed in
		// stopblock.
		assertEquals(!CommonUtil.stopblock.contains(key), !receiver.isPause());
		return resultBuffer.getBlockResult("1", key);
	}
}

/*
 * Checks how a two-controller script converted for debugging becomes the first controller's block,
 * keeping only the breakpoints that fall on a command line. It then drives a CLICommandSender
 * through holding, resuming and stepping. Everything the sender writes accumulates in `written`,
 * so each assertSent call lists the whole history sent so far, not just the latest command. The
 * static map in CommonUtil is shared state that the conversion fills and the first test inspects.
 */
package com.quadefen.configcenter.uc;

import static org.junit.Assert.*;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.CLICommandSender;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.Sender;
import com.quadefen.configcenter.scriptconversion.ScriptConversion;
import com.quadefen.configcenter.util.CommonUtil;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rules of stepping: where a debug run holds, what a step and a continue send, and the end. */
public class DebugRulesTest {
	private StringWriter written = new StringWriter();

	@Test
	public void debugScriptIsTheFirstControllersBlockHoldingAtItsBreakpointLines() {
		DebugScript script = debugScript(2, 4, 5);
		CommandBlock block = script.getBlock();
		assertEquals("1", script.getIdentifier());
		assertEquals("127.0.0.1", block.getDeviceIdentifier());
		assertEquals(Arrays.asList("connect 127.0.0.1 -p secret", "show disk", "show clock", "disconnect"), block.getCommands());
		// line 4 holds no command of the block
		assertEquals(Arrays.asList(2, 5), block.getBreakpoints());
		// The map holds an entry only for the debugged block, keyed as "device;serial"; the second
		// controller named in the header gets none.
		assertEquals(1, CommonUtil.getMap().size());
		assertTrue(CommonUtil.getMap().containsKey("127.0.0.1;1"));
	}

	@Test
	public void itHoldsAtEachBreakpointAndAfterAStepButNotAtTheEnd() {
		// The sender writes into `written` through a BufferedWriter, which is the only place the
		// commands can be observed.
		CLICommandSender sender = new CLICommandSender(new BufferedWriter(written));
		new Sender().doTask(debugScript(2, 5).getBlock(), sender, "debug", null, null);
		assertSent("connect 127.0.0.1 -p secret");
		// the receiver asks for the next command after each answer
		sender.sendNext();
		assertSent("connect 127.0.0.1 -p secret");
		assertEquals(Integer.valueOf(2), sender.getStanding());
		// While the run is held, further requests for the next command send nothing.
		sender.sendNext();
		assertSent("connect 127.0.0.1 -p secret");

		sender.resume(true);
		assertNull(sender.getStanding());
		assertSent("connect 127.0.0.1 -p secret", "show disk");
		sender.sendNext();
		assertEquals(Integer.valueOf(3), sender.getStanding());

		sender.resume(false);
		sender.sendNext();
		assertEquals(Integer.valueOf(5), sender.getStanding());
		assertSent("connect 127.0.0.1 -p secret", "show disk", "show clock");

		sender.resume(false);
		sender.sendNext();
		sender.resume(true);
		// Once disconnect has gone out nothing is left to hold, so the standing line stays null.
		assertNull(sender.getStanding());
		assertSent("connect 127.0.0.1 -p secret", "show disk", "show clock", "disconnect");

		// a run on the same CLI afterwards does not hold
		CommandBlock block = new CommandBlock("127.0.0.2", 1);
		block.addCommand("connect 127.0.0.2", 2);
		block.addCommand("disconnect", 5);
		new Sender().doTask(block, sender, "parallel", null, null);
		sender.sendNext();
		assertNull(sender.getStanding());
		assertSent("connect 127.0.0.1 -p secret", "show disk", "show clock", "disconnect", "connect 127.0.0.2", "disconnect");
	}

	/** Two controllers, commands on the editor lines 0, 2, 3 and 5, and breakpoints on the given lines. */
	private static DebugScript debugScript(int... lines) {
		// Each key and its value are the same editor line.
		Map<Integer, Integer> breakpoints = new HashMap<Integer, Integer>();
		for (int i = 0; i < lines.length; i++) {
			breakpoints.put(lines[i], lines[i]);
		}
		String[] script = { "#device 127.0.0.1 -p secret,127.0.0.2", "show disk", "show clock", "#end" };
		return new ScriptConversion().conversionScript(script, Arrays.asList(0, 2, 3, 5), breakpoints, null);
	}

	private void assertSent(String... commands) {
		// Splitting on the platform line separator assumes the sender ends each command with it.
		assertEquals(Arrays.asList(commands), Arrays.asList(written.toString().split(System.lineSeparator())));
	}
}

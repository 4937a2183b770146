/*
 * Builds install.zip (ConfigCenter) and install2.zip (the agent) in a temporary "packages" folder
 * and points user.dir at that folder. It then runs Install.main with a root, a second argument and
 * a mode of config, agent or all. Console output is captured and checked for the installer's
 * messages, and the files under a temporary root are inspected. The tests cover a first install,
 * an update that must keep user settings and templates, and refusals of bad arguments, missing
 * packages and older versions. user.dir is a JVM-wide property, so setUp saves it and tearDown
 * restores it.
 */
package com.quadefen.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadefen.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the installer on packages made in a temporary folder, as `Install <root> x <model>` in the
 * folder that holds them.
 */
public class InstallTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File packages, root;
	private String userDir;

	@Before
	public void setUp() throws Exception {
		userDir = System.getProperty("user.dir");
		packages = tmp.newFolder("packages");
		root = tmp.newFolder("root");
		// The agent install writes its data files under bin/dat, so bin must already exist.
		new File(root, "bin").mkdir();
		System.setProperty("user.dir", packages.getPath());
	}

	@After
	public void tearDown() {
		System.setProperty("user.dir", userDir);
	}

	/**
	 * version, version1 and submitDate carry the same value, so an update shows whether each was
	 * refreshed from the package. The language varies to show that a user setting survives an
	 * update.
	 */
	private static String config(String version, String language) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config><version>" + version + "</version><version1>" + version
				+ "</version1><submitDate>" + version + "</submitDate><language>" + language + "</language><maxConnectNumber>2</maxConnectNumber></config>";
	}

	/**
	 * Entries come as name/content pairs; an odd count makes entries[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void zip(String name, String... entries) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(packages, name)));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
	}

	/**
	 * The package's lib/app.txt holds its version, so the installed copy shows which package was
	 * installed last.
	 */
	private void configPackage(String version) throws Exception {
		zip("install.zip", "resource/SystemConfig.xml", config(version, "en"),
				"resource/templateMenu.xml", "<root/>", "help.sh", "#!/bin/sh\n", "lib/app.txt", version);
	}

	/**
	 * DbList.xml is only present when passed in `more`, which lets one test leave it out.
	 */
	private void agentPackage(String version, String... more) throws Exception {
		List<String> entries = new ArrayList<String>(Arrays.asList("resource/SystemConfig.xml", config(version, "en"),
				"Version.txt", "1.0\n", "DbParam.txt", "user=a\nport=1"));
		entries.addAll(Arrays.asList(more));
		zip("install2.zip", entries.toArray(new String[0]));
	}

	private String install(String... args) {
		PrintStream old = System.out, oldErr = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		// System.out is already the buffer here, so error messages end up in the same captured
		// text.
		System.setErr(System.out);
		try {
			Install.main(args);
		} finally {
			System.setOut(old);
			System.setErr(oldErr);
		}
		return buffer.toString();
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()), "UTF-8");
	}

	@Test
	public void installsConfigCenter() throws Exception {
		configPackage("1.0");
		// The root is given with a trailing separator here and without one in other tests; both
		// forms must work.
		assertTrue(install(root.getPath() + "/", "x", "config").contains("Install complete!"));
		assertEquals("1.0", read("ConfigCenter/lib/app.txt"));
		assertTrue(new File(root, "ConfigCenter/help.sh").exists());
		assertFalse(new File(root, "temp").exists());
	}

	@Test
	public void installsAgentWithItsDataFiles() throws Exception {
		agentPackage("1.0", "DbList.xml", "<list/>");
		assertTrue(install(root.getPath(), "x", "agent").contains("Install complete!"));
		assertTrue(new File(root, "DBflushAgent/resource/SystemConfig.xml").exists());
		// Data files are copied with each line ended by "\r\n", including the last, and
		// Version.txt arrives as version.txt.
		assertEquals("1.0\r\n", read("bin/dat/version.txt"));
		assertEquals("user=a\r\nport=1\r\n", read("bin/dat/DbParam.txt"));
		assertEquals("<list/>\r\n", read("bin/dat/DbList.xml"));
	}

	@Test
	public void updateKeepsSettingsAndTemplates() throws Exception {
		configPackage("1.9");
		install(root.getPath(), "x", "config");
		String settings = new File(root, "ConfigCenter/resource/SystemConfig.xml").getPath();
		Files.write(new File(settings).toPath(), config("1.9", "fr").getBytes("UTF-8"));
		Files.write(new File(root, "ConfigCenter/resource/templateMenu.xml").toPath(), "<root><template/></root>".getBytes("UTF-8"));
		configPackage("1.10");
		// Versions compare as numbers: 1.10 is newer than 1.9, although the string "1.10" sorts
		// before "1.9".
		assertTrue(install(root.getPath(), "x", "config").contains("Update complete!"));
		assertEquals("1.10", XmlUtil.getElementText(settings, "version"));
		// the package's build comes with its version
		assertEquals("1.10", XmlUtil.getElementText(settings, "version1"));
		assertEquals("1.10", XmlUtil.getElementText(settings, "submitDate"));
		assertEquals("fr", XmlUtil.getElementText(settings, "language"));
		assertEquals("1.10", read("ConfigCenter/lib/app.txt"));
		assertEquals("<root><template/></root>", read("ConfigCenter/resource/templateMenu.xml"));
	}

	@Test
	public void refusals() throws Exception {
		assertTrue(install(root.getPath(), "config").contains("Input wrong arguments!"));
		// No package exists yet, so extraction fails for both agent and config.
		assertTrue(install(root.getPath(), "x", "agent").contains("Extract ZIP file wrong!"));
		assertTrue(install(root.getPath(), "x", "config").contains("Extract ZIP file wrong!"));
		configPackage("1.1");
		install(root.getPath(), "x", "config");
		configPackage("1.0");
		// Installing 1.0 over 1.1 is refused and the installed files stay at 1.1.
		assertTrue(install(root.getPath(), "x", "config").contains("The system is lastest!"));
		assertEquals("1.1", read("ConfigCenter/lib/app.txt"));
	}

	@Test
	public void aMissingAgentDataFileIsReported() throws Exception {
		agentPackage("1.0");
		assertTrue(install(root.getPath(), "x", "agent").contains("DbList.xml (No such file or directory)"));
	}

	@Test
	public void allWithAnOlderAgentKeepsItOutOfConfigCenter() throws Exception {
		agentPackage("1.1");
		configPackage("1.0");
		// With "all" a 1.1 agent and a 1.0 ConfigCenter are installed first; the next run offers
		// an older agent but a newer ConfigCenter.
		install(root.getPath(), "x", "all");
		agentPackage("1.0");
		configPackage("1.1");
		assertTrue(install(root.getPath(), "x", "all").contains("Update complete!"));
		assertFalse(new File(root, "ConfigCenter/DbParam.txt").exists());
	}
}

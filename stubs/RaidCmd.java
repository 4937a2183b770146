/*
 * RaidCmd: a plain stand-in for the RAID controllers' command-line tool and for the controllers
 * behind it, so that ConfigCenter can run scripts without real devices. It is no part of the
 * product.
 *
 * It reads one command a line from stdin and answers each with zero or more output lines and then
 * exactly one status line, "OK" or "ERROR <reason>". It prints nothing at start. The simulated
 * controllers are kept in raidcmd.dat (java.util.Properties) beside this jar and saved after each
 * change, so a change is still there in the next run. Commands:
 *   connect <address> [-p <password>]     disconnect
 *   show controller | show disk | show clock | show config
 *   update firmware <file> | update bootrecord <file>   (the file must exist; it names the new one)
 *   import config <file> | export config <file>
 *   set clock <yyyy-MM-dd HH:mm:ss> | set ntp <server>   (ntp also sets the clock to now)
 *   update disk <slot> <file>
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class RaidCmd {
	private static final SimpleDateFormat CLOCK = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static File data;
	// the connected controller, null before connect
	private static String address;
	private static boolean changed;

	public static void main(String[] args) throws Exception {
		File jar = new File(RaidCmd.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		data = new File(jar.getParentFile(), "raidcmd.dat");
		CLOCK.setLenient(false);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim().replaceAll(" +", " ");
			List<String> out = new Vector<String>();
			String status;
			// the lock keeps two tools from saving over each other's change
			try (FileChannel channel = FileChannel.open(data.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
					FileLock lock = channel.lock()) {
				Properties p = new Properties();
				p.load(Channels.newInputStream(channel));
				changed = false;
				try {
					status = answer(line, p, out);
				} catch (Exception e) {
					status = "ERROR " + e;
				}
				if (changed) {
					channel.truncate(0);
					p.store(Channels.newOutputStream(channel), "Simulated controllers of the RaidCmd stand-in");
				}
			}
			for (int i = 0; i < out.size(); i++) {
				System.out.println(out.get(i));
			}
			System.out.println(status);
			System.out.flush();
		}
	}

	private static String answer(String line, Properties p, List<String> out) throws Exception {
		String arg;
		if ((arg = arg(line, "connect")) != null) {
			String[] parts = arg.split(" -p ", 2);
			if (p.getProperty(parts[0] + ".firmware") == null) {
				return "ERROR unknown controller " + parts[0];
			}
			if (!p.getProperty(parts[0] + ".password", "").equals(parts.length > 1 ? parts[1] : "")) {
				return "ERROR wrong password";
			}
			address = parts[0];
			return "OK";
		}
		if (address == null) {
			return "ERROR not connected";
		}
		String a = address + ".";
		if (line.equals("disconnect")) {
			address = null;
		} else if (line.equals("show controller")) {
			out.add("address " + address);
			out.add("firmware " + p.getProperty(a + "firmware"));
			out.add("bootrecord " + p.getProperty(a + "bootrecord"));
			out.add("clock " + p.getProperty(a + "clock"));
			out.add("ntp " + p.getProperty(a + "ntp"));
		} else if (line.equals("show disk")) {
			for (int slot = 0; p.getProperty(a + "disk." + slot + ".model") != null; slot++) {
				String disk = a + "disk." + slot + ".";
				out.add(slot + " " + p.getProperty(disk + "model") + " " + p.getProperty(disk + "firmware") + " "
						+ p.getProperty(disk + "capacity"));
			}
		} else if (line.equals("show clock")) {
			out.add(p.getProperty(a + "clock"));
		} else if (line.equals("show config")) {
			for (String text : p.getProperty(a + "config").split("\n")) {
				out.add(text);
			}
		} else if ((arg = arg(line, "update firmware")) != null || (arg = arg(line, "update bootrecord")) != null) {
			if (!new File(arg).isFile()) {
				return "ERROR no such file " + arg;
			}
			set(p, a + (line.startsWith("update firmware") ? "firmware" : "bootrecord"), new File(arg).getName());
		} else if ((arg = arg(line, "import config")) != null) {
			set(p, a + "config", new String(Files.readAllBytes(new File(arg).toPath()), StandardCharsets.UTF_8));
		} else if ((arg = arg(line, "export config")) != null) {
			Files.write(new File(arg).toPath(), p.getProperty(a + "config").getBytes(StandardCharsets.UTF_8));
		} else if ((arg = arg(line, "set clock")) != null) {
			Date clock = CLOCK.parse(arg, new ParsePosition(0));
			if (clock == null || !arg.equals(CLOCK.format(clock))) {
				return "ERROR bad clock " + arg;
			}
			set(p, a + "clock", arg);
		} else if ((arg = arg(line, "set ntp")) != null) {
			set(p, a + "ntp", arg);
			set(p, a + "clock", CLOCK.format(new Date()));
		} else if ((arg = arg(line, "update disk")) != null) {
			String[] parts = arg.split(" ", 2);
			if (parts.length < 2 || p.getProperty(a + "disk." + parts[0] + ".model") == null) {
				return "ERROR no such disk " + parts[0];
			}
			if (!new File(parts[1]).isFile()) {
				return "ERROR no such file " + parts[1];
			}
			set(p, a + "disk." + parts[0] + ".firmware", new File(parts[1]).getName());
		} else {
			return "ERROR unknown command " + line;
		}
		return "OK";
	}

	/** The text after "command ", or null when the line is not that command with an argument. */
	private static String arg(String line, String command) {
		return line.startsWith(command + " ") ? line.substring(command.length() + 1) : null;
	}

	private static void set(Properties p, String key, String value) {
		p.setProperty(key, value);
		changed = true;
	}
}

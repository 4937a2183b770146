/*
 * Stand-in for the RAID controllers' command-line tool (shell; the run issue makes it real).
 */
public class RaidCmd {
	public static void main(String[] args) {
	}
}

/*
 * Signals every running ping and ping6 process by listing their pids with ps and running kill.
 * killall, sigstop and sigcont each start a background thread that takes the pid list, runs kill
 * with the chosen signal on each group of pids and pauses 100 ms between groups.
 */
package com.dh.traceping.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class ProcessKiller {

	private static final String CONT_COMMAND = "kill -18";
	private static final String STOP_COMMAND = "kill -19";
	private static final String TERM_COMMAND = "kill -15";
	private static final String KILL = "kill";
	private static final String SPACES = "\\s+";

	public static void killall() {
		runCommands(TERM_COMMAND);
	}

	public static void sigstop() {
		runCommands(STOP_COMMAND);
	}

	public static void sigcont() {
		runCommands(CONT_COMMAND);
	}

	private static void runCommands(final String command) {
		new Thread(new Runnable() {

			public void run() {
				// getPids output such as " 101 102 103   104 105 106 107   108" splits on two
				// spaces into " 101 102 103", " 104 105 106 107" and " 108"; each piece's leading
				// space completes a command like "kill -15 101 102 103".
				for (String pid : getProcessIds().split("  ")) {
					execute(command + pid);
					try {
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static String getProcessIds() {
		// Each part is built with its own counter, so the ping6 list joins the last ping group
		// with a single space.
		return getPids("ps ping") + getPids("ps ping6");
	}

	public static boolean execute(String command) {
		boolean success = false;
		Process process = null;
		try {
			System.out.println("Executing command: " + command);
			process = Runtime.getRuntime().exec(command);
			// True only for exit code 0; an exception leaves false.
			if (process.waitFor() == 0) {
				success = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				try {
					process.getInputStream().close();
				} catch (IOException e) {
				}
				try {
					process.getOutputStream().close();
				} catch (IOException e) {
				}
				try {
					process.getErrorStream().close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}

	private static String getPids(String command) {
		StringBuilder processIds = new StringBuilder();
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					p.getInputStream()), 2048);
			String line = null;
			int spaces = 0;
			while ((line = buf.readLine()) != null) {
				// The second whitespace-separated column is taken as the pid; the header line,
				// whose column reads PID, is skipped.
				String pid = line.split(SPACES)[1];
				if (!pid.equals("PID")) {
					spaces++;
					// Every fourth pid starts a new group separated by three spaces
					if (spaces % 4 == 0) {
						processIds.append("   ");
					} else {
						processIds.append(' ');
					}
					processIds.append(pid);
				}
			}
			buf.close();
			String result = processIds.toString();
			if (p != null) {
				try {
					p.getInputStream().close();
				} catch (IOException e) {
				}
				try {
					p.getOutputStream().close();
				} catch (IOException e) {
				}
				try {
					p.getErrorStream().close();
				} catch (IOException e) {
				}
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}

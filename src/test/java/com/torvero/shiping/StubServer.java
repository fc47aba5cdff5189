package com.torvero.shiping;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;

/** Starts stubs/server.py (the stand-in backend) when port 8080 is free, and stops it again. */
public class StubServer {
	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null || portOpen()) return;
		ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server.py");
		pb.directory(new File(System.getProperty("user.dir")));
		pb.redirectErrorStream(true);
		process = pb.start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line = out.readLine();
		if (line == null || !line.contains("ready")) throw new IllegalStateException("server did not start: " + line);
		Thread t = new Thread() {
			public void run() {
				try {
					for (String l; (l = out.readLine()) != null;) lastLines.append(l).append('\n');
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** What the server printed after "ready" (the SMS lines). */
	public static final StringBuffer lastLines = new StringBuffer();

	public static synchronized void stop() {
		if (process != null) process.destroy();
		process = null;
	}

	private static boolean portOpen() {
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Runs the backend script as a child python3 process shared by every test class that extends
 * StubServer, and offers signIn to give each test a fresh signed-in user. start() waits for the
 * first output line to contain "ready", then a daemon thread keeps reading the rest into
 * lastLines. Because process is static, start and stop are synchronized, and stop only kills a
 * process that this class started itself.
 */
package com.torvero.shiping;

import android.content.Context;

import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts stubs/server.py (the stand-in backend) when port 8080 is free, and stops it again: a test
 * class that extends this one has the server up while it runs.
 */
public class StubServer {
	/**
	 * Stays null when a server was already listening, so stop() leaves a server it did not start
	 * running.
	 */
	private static Process process;

	@BeforeClass
	public static synchronized void start() throws Exception {
		if (process != null || portOpen()) return;
		ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server.py");
		pb.directory(new File(System.getProperty("user.dir")));
		// With stderr merged in, a crash message becomes the first line and ends up in the
		// exception below.
		pb.redirectErrorStream(true);
		process = pb.start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		// Blocks until the first line arrives. Null means the process ended before printing
		// anything.
		String line = out.readLine();
		if (line == null || !line.contains("ready")) throw new IllegalStateException("server did not start: " + line);
		Thread t = new Thread() {
			public void run() {
				try {
					// Reading until the stream ends keeps the pipe from filling up and stalling
					// the server.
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

	@AfterClass
	public static synchronized void stop() {
		if (process == null) return;
		process.destroy();
		try {
			process.waitFor(); // the port is free again before the next test class starts
		} catch (InterruptedException e) {
		}
		process = null;
	}

	private static int users;

	/**
	 * Registers a new user on the server and signs it in the way DengluActivity does: the session
	 * id in the "cookie" preferences and the uid in UserId. Returns the user's phone number.
	 */
	public static String signIn(Context context) {
		// Appends the last eight digits of nanoTime plus a counter, zero-padded, so numbers stay
		// unique within a run. For example, 1234567890124 % 100000000 = 67890124 gives
		// 13967890124.
		String phone = "139" + String.format("%08d", (System.nanoTime() + (++users)) % 100000000L);
		String base = "http://app.example:8080/webServer/web/index.php?r=site%2F";
		// The sign-up response is not read; a failed sign-up only shows as the login below
		// failing.
		new RdHttpGet(base + "appsign&username=" + phone + "&password=secret1");
		RdHttpGet get = new RdHttpGet(base + "applogin&username=" + phone + "&password=secret1", "");
		try {
			// A body that is not JSON, or that has no uid, ends up in the IllegalStateException
			// below with the raw response.
			UserId.getInstance().setUid(new JSONObject(get.getResult()).getInt("uid"));
		} catch (Exception e) {
			throw new IllegalStateException("login failed: " + get.getResult());
		}
		// The session id goes under PHPSESSID in the "cookie" preferences, where GetSessionId
		// reads it for later requests.
		context.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString("PHPSESSID", get.getSessionid()).commit();
		return phone;
	}

	private static boolean portOpen() {
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

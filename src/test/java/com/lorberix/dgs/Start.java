package com.lorberix.dgs;

import com.uq.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's start: the stand-in server, then the game app on Robolectric, driven line by line
 * from standard input:
 *   sdk CODE TYPE TEXT   a message of the game's scripts to LorbeRixSdkBridge.sdkSendHandleMessage
 *   tap NAME             a tap on the view of that id name (or tag) in front
 *   type NAME TEXT       text typed into that EditText
 *   row NAME N           a tap on row N (from 0) of that list in front
 *   link TEXT            a tap on the link of that text on the web page in front
 *   submit NAME=VALUE..  the web page's form sent with those fields typed
 *   allow / deny         the player's answer to the permission request or settings screen in front
 *   back                 the back key
 *   quit
 * The environment variable UPDATE sets the update that the server's sdk/init.json answers (0, 1, 2, 1_1, 2_1).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		int failures = JUnitCore.runClasses(args.length > 0 && args[0].equals("example") ? Example.class : Start.class).getFailureCount();
		System.exit(failures == 0 ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		if (System.getenv("UPDATE") != null) StandInServer.setUpdate(System.getenv("UPDATE"));
		Phone phone = Phone.boot();
		System.out.println(phone.report());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" ", 4);
			String[] t = line.trim().split(" ", 3);
			try {
				switch (w[0]) {
					case "sdk":
						phone.sdk(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3 ? w[3] : "");
						break;
					case "tap":
						phone.tap(w[1]);
						break;
					case "type":
						phone.type(t[1], t.length > 2 ? t[2] : "");
						break;
					case "row":
						phone.row(w[1], Integer.parseInt(w[2]));
						break;
					case "link":
						phone.link(line.trim().substring(4).trim());
						break;
					case "submit":
						Map<String, String> typed = new HashMap<>();
						for (String field : line.trim().split(" +")) {
							if (field.contains("=")) typed.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
						}
						phone.submit(typed);
						break;
					case "allow":
						phone.allow();
						break;
					case "deny":
						phone.deny();
						break;
					case "back":
						phone.back();
						break;
					case "quit":
						return;
					default:
						if (!w[0].isEmpty()) System.out.println("? sdk CODE TYPE TEXT | tap NAME | type NAME TEXT | row NAME N | link TEXT | submit NAME=VALUE.. | allow | deny | back | quit");
						continue;
				}
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
			System.out.println(phone.report());
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				return;
			}
		}
	}
}

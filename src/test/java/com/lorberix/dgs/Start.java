package com.lorberix.dgs;

import com.uq.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program's start: the stand-in server, then the game app on Robolectric, driven line by line
 * from standard input:
 *   sdk CODE TYPE TEXT   a message of the game's scripts to LorbeRixSdkBridge.sdkSendHandleMessage
 *   tap NAME             a tap on the view of that id name (or tag) in front
 *   type NAME TEXT       text typed into that EditText
 *   allow / deny         the player's answer to the permission request or settings screen in front
 *   back                 the back key
 *   quit
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		int failures = JUnitCore.runClasses(Start.class).getFailureCount();
		System.exit(failures == 0 ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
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
						if (!w[0].isEmpty()) System.out.println("? sdk CODE TYPE TEXT | tap NAME | type NAME TEXT | allow | deny | back | quit");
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

package com.lorberix.dgs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {

	@Test
	public void guestLoginReachesTheGameServerAndTheGame() {
		Phone phone = Phone.ready();
		phone.loginAsGuest();
		assertTrue(Phone.heard().toString(), Phone.heard().stream().anyMatch(m -> m.contains("OnLogin")));
	}
}

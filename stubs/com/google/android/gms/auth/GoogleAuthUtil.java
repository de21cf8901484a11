// Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth): hands out a token derived
// from the device's test account and the scope.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope, Bundle extras)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (!GoogleApiClient.TEST_ACCOUNT.equals(accountName))
			throw new GoogleAuthException("BadUsername: " + accountName);
		String seed = accountName + "|" + scope + "|" + context.getPackageName();
		return "gtoken-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}
}

// Stand-in for Google+ (com.google.android.gms.plus.Plus): profile and account of the client's test account.
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final AccountApi AccountApi = new AccountApi();
	public static final PeopleApi PeopleApi = new PeopleApi();

	public static final class PlusOptions implements Api.Options {
		private PlusOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			/**
			 * The activity types are ignored in this stub.
			 */
			public Builder addActivityTypes(String... activityTypes) {
				return this;
			}

			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class AccountApi {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		/** Drops the app's access for the signed-in account and disconnects; fails when not connected. */
		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
			boolean connected = client.isConnected();
			Log.i("Plus", "revokeAccessAndDisconnect " + client.getAccountName());
			client.disconnect();
			return new PendingResult<Status>(new Status(connected ? 0 : 4));
		}
	}

	public static final class PeopleApi {
		/** The profile of the signed-in account, or null while not connected. */
		public Person getCurrentPerson(GoogleApiClient client) {
			String account = client.getAccountName();
			if (account == null)
				return null;
			// Id, name and language come only from the account name and a fixed "en", not from a
			// Google+ profile as in the real API.
			String id = String.valueOf(Math.abs((long) account.hashCode()) + 100000000000L);
			return new Person(id, account.substring(0, account.indexOf('@')), "en");
		}
	}
}

// Stand-in for Google Play services' Status (com.google.android.gms.common.api): the outcome of a call.
package com.google.android.gms.common.api;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}
}

// Stand-in for Google Play services' API handle (com.google.android.gms.common.api): names a service a client is built with.
package com.google.android.gms.common.api;

public final class Api {

	/** Settings a service is added with, e.g. the Plus options. */
	public interface Options {
	}

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

// Stand-in for Google+ Person (com.google.android.gms.plus.model.people): the profile of the signed-in account.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id;
	private final String displayName;
	private final String language;

	public Person(String id, String displayName, String language) {
		this.id = id;
		this.displayName = displayName;
		this.language = language;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLanguage() {
		return language;
	}
}

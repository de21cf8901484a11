// Stand-in for the Gson that Igaworks Adbrix ships (com.igaworks.gson.Gson): hands on to com.google.gson.Gson.
package com.igaworks.gson;

public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}

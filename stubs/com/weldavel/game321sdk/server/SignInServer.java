package com.weldavel.game321sdk.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform's sign-in server (not rebuilt here), in memory. A guest signs in by
 * device id; a guest is bound to an account name and password; an account signs in by both.
 * Each answer is {user id, user name, token}, or null when refused.
 */
public class SignInServer {

	private static final Map<String, String> guests = new HashMap<String, String>(); // device id -> user id
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>(); // name -> {user id, password}
	private static int lastId = 10000;

	public static synchronized String[] guest(String deviceId) {
		String id = guests.get(deviceId);
		if (id == null) {
			id = String.valueOf(++lastId);
			guests.put(deviceId, id);
		}
		return answer(id, "guest" + id);
	}

	public static synchronized String[] login(String name, String password) {
		String[] account = accounts.get(name);
		return account != null && account[1].equals(password) ? answer(account[0], name) : null;
	}

	/** Refused for an unknown guest or a name already taken. */
	public static synchronized String[] bind(String guestId, String name, String password) {
		if (!guests.containsValue(guestId) || accounts.containsKey(name)) return null;
		accounts.put(name, new String[] {guestId, password});
		return answer(guestId, name);
	}

	private static String[] answer(String id, String name) {
		return new String[] {id, name, UUID.randomUUID().toString()};
	}
}

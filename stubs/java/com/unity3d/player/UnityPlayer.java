/*
 * Stand-in for Unity's player class, the host that loads these plug-ins (Unity is not rebuilt).
 * UnitySendMessage delivers a message to a game object's script; here each message is recorded
 * and printed, so examples and tests read what Unity would receive.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** Every message sent so far, as "object.method: message". */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Unity drops messages to missing objects; this stub records every message.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + ": " + message;
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("Unity <- " + line);
	}
}

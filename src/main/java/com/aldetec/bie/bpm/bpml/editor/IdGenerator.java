/*
 * Draws random integers and returns the first hex form not already present in ids.
 */
package com.aldetec.bie.bpm.bpml.editor;

import java.util.Collection;
import java.util.Random;

public class IdGenerator {
	public static String createId(Collection ids) {
		Random rand = new Random();
		String id;
		do {
			id = Integer.toHexString(rand.nextInt());
		} while(ids.contains(id));
		return id;
	}
}

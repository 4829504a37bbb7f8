// Plain stand-in for a type of the JSON library bundled inside the JPush SDK, which no registry
// serves: only what com.google.gson.jpush.b.b needs to compile. It reads nothing; it only holds
// the peeked token.
package com.google.gson.jpush.b;

public class a {

	int i;

	String f() {
		return String.valueOf(i);
	}

	int u() {
		return 0;
	}

	String q() {
		return "$";
	}

	static int access$4700(a reader) {
		return reader.i;
	}

	static int access$4800(a reader) {
		return 0;
	}
}

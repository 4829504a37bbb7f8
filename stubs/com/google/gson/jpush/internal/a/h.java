// Plain stand-in for a type of the JSON library bundled inside the JPush SDK, which no registry
// serves: only what com.google.gson.jpush.b.b needs to compile.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.b.a;

public class h extends a {

	public void o() {
	}
}

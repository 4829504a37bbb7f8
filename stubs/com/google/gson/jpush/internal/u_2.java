// Plain stand-in for a type of the JSON library bundled inside the JPush SDK, which no registry
// serves: only what com.google.gson.jpush.b.b needs to compile.
package com.google.gson.jpush.internal;

import com.google.gson.jpush.b.a;

public abstract class u_2 {

	public abstract void a(a reader);
}

// Stand-in for the jnlua binding's NamedJavaFunction: a JavaFunction with the name it has in Lua.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}

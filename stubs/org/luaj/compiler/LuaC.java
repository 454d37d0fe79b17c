// Stand-in for LuaJ 1.0's org.luaj.compiler.LuaC (LuaJ 1.0 is not served; LuaJ 3.0.1 does the
// Lua work). LuaJ 3's script engine puts a compiler into the globals of every engine it makes;
// install() makes that compiler the Lua bytecode compiler LuaC, as LuaJ 1.0's install did.
package org.luaj.compiler;

public class LuaC {
    public static void install() {
        System.setProperty("luaj.luajc", "false");
    }
}

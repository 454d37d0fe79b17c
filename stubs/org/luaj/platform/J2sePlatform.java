// Stand-in for LuaJ 1.0's org.luaj.platform.J2sePlatform, the desktop Java platform (LuaJ 1.0 is
// not served; LuaJ 3.0.1's JSE script engine does the Lua work).
package org.luaj.platform;

import org.luaj.vm.Platform;

public class J2sePlatform extends Platform {
}

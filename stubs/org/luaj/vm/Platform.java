// Stand-in for LuaJ 1.0's org.luaj.vm.Platform (LuaJ 1.0 is not served; LuaJ 3.0.1 does the
// Lua work): keeps the platform the program installs.
package org.luaj.vm;

public abstract class Platform {
    private static Platform instance;

    public static void setInstance(Platform platform) {
        instance = platform;
    }
}

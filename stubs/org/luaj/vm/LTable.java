// Stand-in for LuaJ 1.0's org.luaj.vm.LTable (LuaJ 1.0 is not served; LuaJ 3.0.1 does the Lua
// work). It keeps the matrix multiplier that math.Kernel installs; the Lua runtime reaches it
// through luajava for the product of two matrices.
package org.luaj.vm;

public class LTable {
    public static MatrixMultiplier matrixMultiplier;
}

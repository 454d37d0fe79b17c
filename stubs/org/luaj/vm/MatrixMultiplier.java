// Stand-in for the matrix hook of the patched LuaJ 1.0 the program was built on (LuaJ 1.0 is not
// served; LuaJ 3.0.1 does the Lua work): multiplies two matrices given as rows.
package org.luaj.vm;

public interface MatrixMultiplier {
    double[][] multiply(double[][] left, double[][] right);
}

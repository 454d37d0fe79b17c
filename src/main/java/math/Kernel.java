/*
 * Hosts a Lua engine, found through javax.script by the .lua extension and seeded from the bundled
 * init.lua. User input goes through exec, which rejects double underscores, encodes the text with
 * Bridge.encode and passes it to the Lua function __exec. Results and errors are stored through
 * the setAns... methods and setError, and read back with getAns, getError and getErrorMsg. The
 * static currentKernel points at the kernel most recently initialised.
 */
package math;

import gui.Solution;
import gui.Utils;
import gui.View;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolver;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolverFactory;
import org.luaj.compiler.LuaC;
import org.luaj.platform.J2sePlatform;
import org.luaj.vm.LTable;
import org.luaj.vm.MatrixMultiplier;
import org.luaj.vm.Platform;
import org.math.array.LinearAlgebra;

public class Kernel {
    ScriptEngineManager mgr;
    public ScriptEngine vm;
    /**
     * True while exec runs; exec clears it on every exit, and otherwise it changes only through
     * lock and unlock.
     */
    private boolean locked = false;
    public boolean initialized = false;
    /**
     * serialize runs __serialize in the engine and then returns whatever this field holds, so it
     * relies on that call storing a value through setSerialization.
     */
    private String serialization;
    private View view;
    public void setSerialization(String serial) {
        serialization = serial;
    }
    public String getSerialization() {
        return serialization;
    }
    public String serialize() {
        execRaw2("__serialize()");
        return serialization;
    }
    /**
     * Shared multiplier that LTable uses for matrix products, delegating to LinearAlgebra.times.
     */
    public static MatrixMultiplier matrixMultiplier = new MatrixMultiplier() {
        public final double[][] multiply(double[][] left, double[][] right) {
            return LinearAlgebra.times(left, right);
        }
    };
    public static Kernel currentKernel;
    public Kernel(View view) {
        // Because of the null check, only the first kernel installs the multiplier.
        if (LTable.matrixMultiplier==null) LTable.matrixMultiplier = matrixMultiplier;
        Platform.setInstance(new J2sePlatform());
        this.view = view;
        init();
    }

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * Builds a fresh engine, makes this kernel current and loads init.lua; exec calls it again to
     * rebuild after running out of memory.
     */
    public void init() {
        mgr = new ScriptEngineManager();
        vm = mgr.getEngineByExtension(".lua");
        currentKernel = this;
        LuaC.install();
        runInit();
    }

    private void runInit() {
        try {
            // init.lua is copied from the classpath into a temporary file so dofile can load it by
            // path.
            File f = File.createTempFile("init", "lua");
            Utils.put_contents(f.getPath(), Utils.get_contents(Utils.class.getResourceAsStream("/lua/init.lua")));
            // Clearing os and io first means init.lua and later scripts cannot use them unless
            // something sets them again.
            vm.eval("os = nil; io = nil;");
            // Backslashes and single quotes in the path are escaped so it stays a valid
            // single-quoted Lua string; for example, C:\t\x becomes C:\\t\\x.
            vm.eval("dofile('" + f.getPath().replace("\\", "\\\\").replace("'", "\\'") + "')");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void listvars() {
        try {
            vm.eval("__exec('__listvars()')");
        }
        catch (Exception e) {
            e.printStackTrace();
            setError(true, "Syntax error.");
        }
    }

    /**
     * Runs one line of user input, keeping the kernel locked for the duration.
     */
    public void exec(String script) {
        locked = true;
        // Input containing __ is refused, so user code cannot call the __-prefixed helpers such as
        // __exec directly.
        if (script.contains("__")) {
            setError(true, "Syntax error.");
            locked = false;
            return;
        }
        String script2 = Bridge.encode(script);
        System.err.println(script2);
        try {
            // The encoded text is passed as a level-2 Lua long string, so ordinary quotes and
            // newlines need no escaping.
            vm.eval("__exec([==[" + script2 + "]==])");
        }
        catch (Exception e) {
            e.printStackTrace();
            // The message after the last colon is shown: "x:1: attempt to call nil" gives "attempt
            // to call nil". The cause's message is used when there is one, and the exception text
            // otherwise.
            if (e.getCause() == null) {
                String[] groups = Utils.capture(".+:(.+?)$", e.toString());
                setError(true, groups[0].trim());
            }
            else {
                String[] groups = Utils.capture(".+:(.+?)$", e.getCause().getLocalizedMessage());
                setError(true, groups[0].trim());
            }
        }
        catch (OutOfMemoryError e) {
            // The engine is dropped and rebuilt by init, so all Lua variables are lost, which the
            // error message tells the user.
            vm = null;
            System.gc();
            init();
            setError(true, "Your last action caused the program to run out of memory. The scratchpad has been restarted.");
        }
        finally {
            locked = false;
        }
    }

    /**
     * Same as execRaw but without the __ check, so internal calls such as __serialize() can pass
     * through; any failure only sets the generic Syntax error.
     */
    public void execRaw2(String script) {
        script = Bridge.encode(script);
        try {
            vm.eval("__execraw([==[" + script + "]==])");
        }
        catch (Exception e) {
            e.printStackTrace();
            setError(true, "Syntax error.");
        }
    }

    public String fmtNumberRaw(double num) {
        return view.fmtNumberRaw(num);
    }

    /**
     * Runs script through __execraw after the same __ check as exec; unlike exec, it neither locks
     * the kernel nor handles OutOfMemoryError.
     */
    public void execRaw(String script) {
        if (script.contains("__")) {
            setError(true, "Double underscores (__) not allowed.");
            return;
        }
        System.err.println("-> script: " + script);
        script = Bridge.encode(script);
        try {
            vm.eval("__execraw([==[" + script + "]==])");
        }
        catch (Exception e) {
            e.printStackTrace();
            setError(true, "Syntax error.");
        }
    }
    /**
     * Last result as a two-element list: the value (string, number, vector or matrix) followed by
     * the variable name.
     */
    public ArrayList ans = null;
    private boolean error = false;
    private String errorMsg;
    /**
     * Exposes Double.MIN_NORMAL, the smallest positive normal double, as an instance field.
     */
    public double minNormal = Double.MIN_NORMAL;
    public void setAnsString(String text, String var) {
        ans = new ArrayList(Arrays.asList(new String[] { text, var }));
    }

    public void setAnsNumber(double num, String var) {
        ans = new ArrayList(Arrays.asList(new Serializable[] { num, var }));
    }

    public void setAnsArray(double[] num, String var) {
        ans = new ArrayList(Arrays.asList(new Serializable[] { num, var }));
    }

    public void setAnsMatrix(double[][] num, String var) {
        ans = new ArrayList(Arrays.asList(new Serializable[] { num, var }));
    }

    /**
     * Finds a root of f in [min, max] with Brent's method, using accuracy as both the relative and
     * the absolute tolerance. It returns the root or, on failure, the exception text as a string,
     * so callers can tell them apart only by content.
     */
    public String solve(UnivariateRealFunction f, double min, double max, double startPos, double accuracy, int maxIter) {
        try {
            UnivariateRealSolver s = UnivariateRealSolverFactory.newInstance().newBrentSolver();
            s.setRelativeAccuracy(accuracy);
            s.setAbsoluteAccuracy(accuracy);
            double d = s.solve(f, min, max, startPos);
            return Double.toString(d);
        }
        catch (Exception ex) {
            return ex.toString();
        }
    }

    public void plot(math.Function[] f, double[] interval, String var) {
        System.err.println("YO!");
        view.addPlotLine(f, interval, var);
    }

    /**
     * Resolves a Lua file by name, appending .lua if needed: loadFile("stats") tries the bundled
     * resource /lua/stats.lua, then appPackDir + "stats.lua", and returns "" if neither exists.
     */
    public String loadFile(String path) throws IOException {
        if (!path.endsWith(".lua")) path += ".lua";
        if (Bridge.class.getResourceAsStream("/lua/" + path) != null)
            return Utils.get_contents(Bridge.class.getResourceAsStream("/lua/" + path));
        else if (new File(Solution.appPackDir + path).exists()) return Utils.get_contents(Solution.appPackDir + path);
        else return "";
    }

    /**
     * The flag stays set until a caller passes false; no method in this class does.
     */
    public void setError(boolean err, String msg) {
        errorMsg = msg;
        error = err;
    }

    /**
     * Reads the USEDEGREES preference and defaults to degrees when it is unset.
     */
    public boolean getDefaultAngleFormat() {
        return Solution.prefs_2.getBoolean("USEDEGREES", true);
    }

    public boolean getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ArrayList getAns() {
        return ans;
    }

    public void log(String text) {
        System.out.println(text);
    }

    public void printLabel(String text) {
        view.addOutLine(text, true);
    }

    /**
     * Variables are passed on only when this kernel's view is the one currently shown, so other
     * views do not overwrite the displayed list.
     */
    public void updateVars(String[] keys, String[] vals) {
        if (Solution.instance.getCurrentView() == view) Solution.instance.updateVars(keys, vals);
    }
    public void setDeg(boolean deg) {
        Solution.instance.setDeg(deg);
    }
    public void help(String fcn) {
        gui.Solution.instance.showHelp(fcn);
    }
    /**
     * Return the row count of a matrix or the length of a vector.
     */
    public int getSize(double[][] arr) { return arr.length; }
    public int getSize(double[] arr) { return arr.length; }

	/**
	 * Returns the current time in milliseconds, widened to a double.
	 */
	public static double getTimeMillis() { return System.currentTimeMillis(); }
}

package lua;

import gui.Help;
import gui.Solution;
import gui.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * Packages are just zip files. This class handles the installation
 * of these packages.
 *
 */
public class Packages {
	
	/**
	 * Installs package fn into the package dir. This must be a zip
	 * file containing a one lua script and a help file, both named
	 * the same as the package.
	 * @param fn The package file.
	 * @return true, if installation was successful.
	 */
	public static boolean installPackage(File fn) {
		// Strips the first ".solpackage", so "stats.solpackage" gives base "stats". Both entry
		// names and both target files are built from it.
		String base = fn.getName().replaceFirst("\\.solpackage","");
		ZipFile z = null;
		try {
			z = new ZipFile(fn);
			// A missing entry makes the following call throw, and the catch turns that into false.
			// If only the .help entry is missing, the .lua file has already been written.
			InputStream packLua = z.getInputStream(z.getEntry(base + ".lua"));
			Utils.put_contents(Solution.appPackDir+base+".lua",Utils.get_contents(packLua));
			InputStream packHelp = z.getInputStream(z.getEntry(base+".help"));
			Utils.put_contents(Solution.appHelpDir+base+".help",Utils.get_contents(packHelp));
            Help.initHelp();
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		finally {
			// Close errors are ignored so they cannot change the returned result.
			if (z!=null) { try { z.close(); } catch (IOException closeEx) { } }
		}
	}
	
	/**
	 * List all installed packages, by listing all files in the package dir.
	 */
	public static ArrayList<String> listPackages() {
		// Creates the directory first, so listFiles() does not return null on first use.
		new File (Solution.appPackDir).mkdir();
		ArrayList<String> ret=new ArrayList<String>();
		File[] files=new File(Solution.appPackDir).listFiles();
		System.out.println(Solution.appPackDir);
		// "logo" is always listed first, though it is not a file in the directory.
		ret.add("logo");
		for (int i=0;i<files.length;i++) {
			// Removes every ".lua" in the name, so "plot.lua" becomes "plot".
			ret.add(files[i].getName().replaceAll("\\.lua",""));
		}
		return ret;
	}
}

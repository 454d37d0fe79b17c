/*
 * Reads a saved solution from a zip archive with the entries representation.bin, snapshot.lua and
 * properties.txt. The archive is opened in the constructor, and each getter reads straight from
 * it, so returned streams should be consumed before close is called.
 */
package lua;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipFile;

public class SolutionReader {
	private ZipFile z = null;
	public SolutionReader(File f) throws IOException {
		z = new ZipFile(f);
	}
	public void close() throws IOException { z.close(); }
	public InputStream getRepresentationStream() throws IOException {
		if (z==null) throw new IOException("Zip file is not open.");
		return z.getInputStream(z.getEntry("representation.bin"));
	}
	public InputStream getSnapshotStream() throws IOException {
		if (z==null) throw new IOException("Zip file is not open.");
		return z.getInputStream(z.getEntry("snapshot.lua"));
	}
	public Properties getProperties() throws IOException {
		if (z==null) throw new IOException("Zip file is not open.");
		Properties p = new Properties();
		try {
			// Any exception while loading is ignored, so the caller may get an empty or partly
			// filled Properties.
			p.load(z.getInputStream(z.getEntry("properties.txt")));
		}
		catch (Exception e) { }
		return p;
	}
}

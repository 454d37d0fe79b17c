/*
 * Writes a solution as a zip archive with the three entries that SolutionReader reads. Each
 * get...Output call starts a new entry and returns the shared zip stream, so callers write into it
 * and call closeEntry before the next entry. writeProperties opens and closes its own entry. close
 * flushes and finishes the archive.
 */
package lua;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SolutionWriter {
	private ZipOutputStream z = null;
	public SolutionWriter(File f) throws IOException {
		z = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
	}
	public void close() throws IOException { z.flush(); z.close(); }
	public void closeEntry() throws IOException { z.closeEntry(); }
	public OutputStream getRepresentationOutput() throws IOException {
		if (z==null) throw new IOException("Zip file not open.");
		ZipEntry zi = new ZipEntry("representation.bin");
		z.putNextEntry(zi);
		// The returned stream is the zip stream itself, so closing it ends the whole archive.
		return z;
	}
	public OutputStream getSnapshotOutput() throws IOException {
		if (z==null) throw new IOException("Zip file not open.");
		ZipEntry zi = new ZipEntry("snapshot.lua");
		z.putNextEntry(zi);
		return z;
	}
	public void writeProperties(Properties p) throws IOException {
		ZipEntry zi = new ZipEntry("properties.txt");
		z.putNextEntry(zi);
		// With a null Properties the entry is still written, but empty.
		if (p!=null) p.store(z,"View properties");
		z.closeEntry();
	}
}

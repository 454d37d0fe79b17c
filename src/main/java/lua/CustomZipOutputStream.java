package lua;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class overrides the close() method for ZipOutputStream, so that
 * the underlying output stream is not closed.
 */
public class CustomZipOutputStream extends ZipOutputStream {
	public CustomZipOutputStream(OutputStream os) { super(os); }
	
	/**
	 * Left empty on purpose, so finish() is not called here either. The caller must call it for
	 * the zip to be complete.
	 */
	public void close() { }
}

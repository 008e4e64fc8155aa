/*
 * FileOutputStream with seekTo, which positions through lseek64 on the native descriptor. It uses
 * the channel instead when no descriptor was found or the offset is negative.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.openintents.util.NativeAccess;

public class NativeFileOutputStream extends FileOutputStream {

	private final Integer nativeFd = NativeAccess.getFileDescriptor(this);

	public NativeFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}

	public void seekTo(long offset) throws IOException {
		if (nativeFd == null || offset < 0) {
			getChannel().position(offset);
		} else {
			// whence 0 = SEEK_SET
			NativeAccess.lseek64(nativeFd, offset, 0);
		}
	}
}

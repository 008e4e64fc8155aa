/*
 * FileInputStream whose skip moves the position with lseek64 on the native descriptor when one is
 * available and n is not negative. It returns n itself.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.openintents.util.NativeAccess;

public class NativeFileInputStream extends FileInputStream {

	private final Integer nativeFd = NativeAccess.getFileDescriptor(this);

	public NativeFileInputStream(File file) throws FileNotFoundException {
		super(file);
	}

	@Override
	public long skip(long n) throws IOException {
		if (nativeFd == null || n < 0) return super.skip(n);
		// whence 1 = SEEK_CUR
		NativeAccess.lseek64(nativeFd, n, 1);
		return n;
	}
}

/*
 * RandomAccessFile whose seek and getFilePointer go through lseek64 on the native descriptor when
 * one was obtained. Otherwise they fall back to the base methods.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.openintents.util.NativeAccess;

public class NativeRandomAccessFile extends RandomAccessFile {

	/**
	 * Field initializers run after the super constructor has opened the file, so the lookup sees
	 * an open descriptor; null means fall back.
	 */
	private final Integer nativeFd = NativeAccess.getFileDescriptor(this);

	public NativeRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	public NativeRandomAccessFile(String path, String mode) throws FileNotFoundException {
		super(path, mode);
	}

	@Override
	public void seek(long offset) throws IOException {
		if (nativeFd == null || offset < 0) {
			super.seek(offset);
		} else {
			// whence 0 = SEEK_SET
			NativeAccess.lseek64(nativeFd, offset, 0);
		}
	}

	@Override
	public long getFilePointer() throws IOException {
		// whence 1 = SEEK_CUR
		return (nativeFd == null) ?
				super.getFilePointer() :
				NativeAccess.lseek64(nativeFd, 0, 1);
	}
}

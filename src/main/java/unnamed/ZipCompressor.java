/*
 * Packs files and folders recursively into a zip written to the part file of a PartialFileWriter,
 * which is committed only when writing finishes without an exception and closed in every case.
 * Without a password, the ArchiveOutputStream path measures the total size first, then streams
 * each file and reports progress per written chunk. With one, the files are gathered into a flat
 * list and handed to ZipEngine, whose progress monitor drives the display. The progressDisplay,
 * totalSize and bytesWritten fields carry state between these methods during one compress call.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.Closeables;
import com.google.common.io.Files;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.zip.ZipEngine;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Writes plain zip archives through ZipArchiveOutputStream, or encrypted ones through ZipEngine when a
 * password is given. Progress runs from 1 to about 99.
 */
public class ZipCompressor implements Compressor {

	private TaskHost progressDisplay;
	private long totalSize;
	private long bytesWritten;

	@Override
	public void compress(List<File> sourceFiles, File targetArchive, TaskHost progressDisplay, String password, long split) throws IOException {
		this.progressDisplay = progressDisplay;
		progressDisplay.setProgress(1);
		PartialFileWriter outputFile = new PartialFileWriter(targetArchive, IdentityNameTransformer.INSTANCE);
		try {
			if (Strings.isNullOrEmpty(password)) {
				writeZip(sourceFiles, outputFile.getPartFile());
			} else {
				try {
					writeEncrypted(sourceFiles, outputFile.getPartFile(), password);
				} catch (ZipException e) {
					// The checked ZipException is rethrown unchecked, so commit is skipped and
					// only close runs.
					throw new RuntimeException(e);
				}
			}
			outputFile.commit();
		} finally {
			outputFile.close();
		}
	}

	private void writeEncrypted(List<File> sourceFiles, File targetArchive, String password) throws IOException, ZipException {
		ZipParameters zp = new ZipParameters();
		zp.setCompressionMethod(8);
		zp.setCompressionLevel(5);
		zp.setEncryptFiles(true);
		zp.setEncryptionMethod(99);
		zp.setAesKeyStrength(3);
		// zip4j 1.3.3 takes a char[] and casts each char to a byte, so the UTF-8 bytes go in as
		// ISO-8859-1 chars.
		zp.setPassword(Strings.isNullOrEmpty(password) ? null : new String(password.getBytes(Charsets.UTF_8.name()), Charsets.ISO_8859_1).toCharArray());
		ZipModel zm = new ZipModel();
		zm.setZipFile(targetArchive.getPath());
		zm.setFileNameCharset("UTF8");
		ZipEngine ze = new ZipEngine(zm);
		ProgressMonitor pm = new ProgressMonitor() {
			@Override
			public void updateWorkCompleted(long workCompleted) {
				super.updateWorkCompleted(workCompleted);
				// Maps the engine's percent to 1..99: 50 percent gives 50*0.98+1 = 50, and 100
				// percent gives 99.
				progressDisplay.setProgress((int)(getPercentDone()*0.98 + 1));
			}
		};
		ArrayList fileList = new ArrayList();
		if (!sourceFiles.isEmpty()) {
			// Entry paths are made relative to the first source's parent directory.
			zp.setDefaultFolderPath(sourceFiles.get(0).getParent());
			collectFiles(fileList, sourceFiles);
		}
		ze.addFiles(fileList, zp, pm, false);
	}

	private void collectFiles(ArrayList fileList, List<File> sourceFiles) throws IOException {
		// Checked once per directory level, before its entries are visited.
		progressDisplay.checkCancelled();
		for (File src : sourceFiles) {
			if (src.isFile()) {
				fileList.add(src);
			} else {
				collectFiles(fileList, Arrays.asList(FileUtils.listFilesOrThrow(src)));
			}
		}
	}

	private void writeZip(List<File> sourceFiles, File targetArchive) throws IOException {
		{
			// This total is the denominator of every progress update in writeFile.
			totalSize = FileUtils.calculateSize(sourceFiles, progressDisplay);
			bytesWritten = 0;
			progressDisplay.setProgress(2);
		}
		ZipArchiveOutputStream out = openZipStream(targetArchive);
		boolean ok = false;
		try {
			for (File src : sourceFiles) {
				writeEntry(out, src, "");
			}
			ok = true;
		} finally {
			// When writing failed, exceptions from close are swallowed so the original one
			// propagates.
			Closeables.close(out, !ok);
		}
	}

	private void writeEntry(ZipArchiveOutputStream zos, File file, String folder) throws IOException {
		if (file.isDirectory()) {
			writeFolder(zos, folder, file);
		} else {
			writeFile(zos, folder, file);
		}
	}

	private void writeFile(ZipArchiveOutputStream zos, String folder, final File file) throws IOException {
		ZipArchiveEntry entry = createEntry(folder + file.getName());
		entry.setSize(file.length());
		entry.setTime(file.lastModified());
		zos.putArchiveEntry(entry);
		// Only the three-argument write is overridden, forwarding each chunk straight to zos and
		// adding it to the progress count.
		Files.copy(file, new FilterOutputStream(zos) {
			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException {
				zos.write(buffer, offset, count);
				bytesWritten += count;
				// Maps bytes to 2..99: with totalSize 1000 and 500 bytes written, 500*97/1000 =
				// 48, plus 2 gives 50.
				progressDisplay.setProgress((int)(bytesWritten*97/totalSize)+2);
			}
		});
		zos.closeArchiveEntry();
	}

	private void writeFolder(ZipArchiveOutputStream zos, String folder, File file) throws IOException {
		// The trailing slash marks a directory entry; its name, slash included, becomes the prefix
		// for children, so folder a/ with file b gives a/b.
		ZipArchiveEntry entry = createEntry(folder + file.getName() + "/");
		entry.setExternalAttributes(0x10);
		entry.setSize(0);
		entry.setTime(file.lastModified());
		zos.putArchiveEntry(entry);
		zos.closeArchiveEntry();
		File[] files = FileUtils.listFilesOrThrow(file);
		for (File child : files) {
			writeEntry(zos, child, entry.getName());
		}
	}

	/**
	 * getName returns the name exactly as passed, whatever the base constructor stores.
	 */
	private ZipArchiveEntry createEntry(final String name) {
		return new ZipArchiveEntry(name) {
			@Override
			public String getName() {
				return name;
			}
		};
	}

	/**
	 * Swaps the stream's RandomAccessFile for a NativeRandomAccessFile through reflection. On any
	 * failure it logs and still returns the stream. The served commons-compress writes through a
	 * SeekableByteChannel and has no such field, so there the stream keeps its own channel.
	 */
	private ZipArchiveOutputStream openZipStream(File targetArchive) throws IOException {
		final ZipArchiveOutputStream out = new ZipArchiveOutputStream(targetArchive);
		try {
			{
				// Whatever RandomAccessFile the constructor stored is closed and cleared before
				// the replacement is installed, so two handles are not left open on the target.
				RandomAccessFile previousFile = (RandomAccessFile)randomAccessFileField.get(out);
				if (previousFile != null) {
					previousFile.close();
					randomAccessFileField.set(out, null);
				}
			}
			boolean ok = false;
			NativeRandomAccessFile newFile = new NativeRandomAccessFile(targetArchive, "rw");
			try {
				randomAccessFileField.set(out, newFile);
				ok = true;
			} finally {
				// If set fails, the new handle is closed; the exception is then logged below and
				// the stream returned.
				if (!ok) {
					newFile.close();
				}
			}
		} catch (Exception e) {
			Log.w(ZipCompressor.class.getSimpleName(), e);
		}
		return out;
	}

	/**
	 * Resolved once when the class loads. It is null when lookup fails, which makes every get in
	 * openZipStream throw and fall into its catch.
	 */
	private static Field randomAccessFileField = findRandomAccessField();

	private static Field findRandomAccessField() {
		Field randomAccessFileField;
		try {
			randomAccessFileField = ZipArchiveOutputStream.class.getDeclaredField("y");
			// Rejects the field unless its declared type is exactly RandomAccessFile; the
			// resulting IllegalArgumentException is caught below like a missing field.
			Preconditions.checkArgument(randomAccessFileField.getType() == RandomAccessFile.class);
			randomAccessFileField.setAccessible(true);
		} catch (Exception e) {
			Log.w(ZipCompressor.class.getSimpleName(), e);
			randomAccessFileField = null;
		}
		return randomAccessFileField;
	}
}

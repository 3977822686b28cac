/*
 * Copies one selected item out of the archive the activity is browsing into the activity's temp
 * directory, then opens it with a VIEW intent. run picks a reader from the archive name's suffix
 * and wraps the file in a gzip or bzip2 stream for compound formats. The jar, tar and zip methods
 * scan entries for currentPath plus the item's name, while the gz and bz2 methods decompress the
 * whole file. Each method then sends handler message 4, and sends message 5 if the viewer cannot
 * be started. cancel sets a flag that the methods poll between steps.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mirovik.star.filemanager.adapter.ArchiveItem;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.MimeTypeMap;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ArchiveExtractTask
	implements Runnable
{
	/**
	 * Shared with the activity: the task reads its currentPath, tempDir, archiveFile, archiveName
	 * and handler, and starts the viewer through it.
	 */
	final ArchiveBrowseActivity activity;
	/**
	 * Set by cancel. Each extract method checks it on entry, before opening the viewer, and
	 * between entries or decompressed chunks. A return from inside a try still runs its finally,
	 * but skips message 4.
	 */
	private boolean stopped;
	/**
	 * The item chosen in the browser. Its name is appended to currentPath to find the entry, and
	 * it also names the temp file.
	 */
	private ArchiveItem entry;

	public ArchiveExtractTask(ArchiveBrowseActivity activity, ArchiveItem entry)
	{
		this.activity = activity;
		this.entry = entry;
	}

	/**
	 * Both paths are canonicalized, so ".." segments and symbolic links are resolved before
	 * comparing. The appended separator stops a sibling such as /tmp/cache2 from passing as inside
	 * /tmp/cache. Example: dir /tmp/cache with the name ../x resolves to /tmp/x, which fails.
	 */
	private static boolean isInside(String dir, File file) throws IOException {
		String base = new File(dir, ".").getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Walks the entries in order until one's full name equals currentPath plus the selected item's
	 * name, e.g. "lib/" + "a.txt" matches "lib/a.txt". Only that entry is copied.
	 */
	private void extractJar(InputStream bis) {
		JarArchiveInputStream zipInputStream = null;
		FileOutputStream fos = null;
		if (this.stopped) return;

		// Copy buffer; each read fills at most 40960 bytes.
		byte[] buf = new byte[40960];
		File tempFile = null;
		// Besides finding the entry, this name supplies the extension that picks the MIME type
		// below.
		String suffix = this.activity.currentPath;
		suffix = suffix + this.entry.getName();
		Intent intent;
		try {
			zipInputStream = new JarArchiveInputStream(bis);
			// Entries arrive in archive order, and after getNextJarEntry the stream is positioned
			// at that entry's data.
			JarArchiveEntry entry = zipInputStream.getNextJarEntry();
			while (entry != null) {
				if (this.stopped) return;

				// Names are compared exactly, so currentPath must already end with the separator
				// the archive uses.
				if (suffix.equals(entry.getName())) {
					String mRootDir = this.activity.tempDir.getAbsolutePath();
					String fileName = this.entry.getName();
					// Only the item's own name is used, so the file lands directly in tempDir
					// without the archive's directory part.
					tempFile = new File(mRootDir, fileName);
					// A name that resolves outside tempDir leaves tempFile null. Nothing is
					// written and no viewer starts, but message 4 is still sent.
					if (!isInside(mRootDir, tempFile)) {
						tempFile = null;
						break;
					}
					// A copy left by an earlier extraction of the same name is removed first.
					if (tempFile.exists()) tempFile.delete();
					Log.e("tempFile", "tempFile=" + tempFile);
					fos = new FileOutputStream(tempFile);
					while (true) {
						// read returns -1 at the end of the current entry, not of the archive, so
						// only this entry's bytes are copied.
						int c = zipInputStream.read(buf);
						if (c == -1) break;

						fos.write(buf, 0, c);
					}
					// The first matching entry wins; a later entry with the same name is never
					// read.
					break;
				}
				entry = zipInputStream.getNextJarEntry();
			}

		}
		catch (Exception ignored) {
			// a partly written file is still offered for viewing below
		}
		finally {
			// Closing the jar stream here also closes bis, the stream that run opened.
			try {
				if (fos != null) {
					fos.close();
				}
				if (zipInputStream != null) zipInputStream.close();
			}
			catch (Exception ignored) {
			}
		}
		// Sent after the streams are closed, whether or not the entry was found or an exception
		// occurred; only a return on stopped skips it.
		HandlerUtil.sendEmptyMessage(this.activity.handler, 4);

		// tempFile is set only when a matching entry passed isInside. exists() also covers a
		// FileOutputStream that failed to create the file.
		if ((tempFile != null) && (tempFile.exists())) {
			if (this.stopped) return;
			try
			{
				intent = new Intent("android.intent.action.VIEW");

				// 268435456 is the value of Intent.FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(268435456);
				MimeTypeMap mime = MimeTypeMap.getInstance();
				// The extension comes from the archive-side name, which ends in the same file name
				// as tempFile.
				String ext = MimeTypeMap.getExtension(suffix);
				String mimeType = mime.getMimeType(ext);
				intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
				// Request code 1, so the viewer's result returns to the activity's
				// onActivityResult.
				this.activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				// Message 5 reports that the viewer could not be built or started, for instance
				// when no app handles the type and startActivityForResult throws
				// ActivityNotFoundException.
				HandlerUtil.sendEmptyMessage(this.activity.handler, 5);
			}
		}
	}

	/**
	 * Decompresses the whole archiveFile into tempDir. entry and currentPath play no part, since a
	 * bare gzip file holds a single stream.
	 */
	private void extractGz() {
		FileOutputStream fos = null;

		if (this.stopped) return;

		byte[] buf = new byte[40960];
		File tempFile = null;
		String suffix = "";
		Intent intent;
		try {
			GzipCompressorInputStream inputStream = new GzipCompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
			// Drops the last three characters, so notes.txt.gz becomes notes.txt. A name shorter
			// than three characters makes substring throw, and the catch leaves tempFile null, so
			// no viewer starts.
			suffix = this.activity.archiveFile.getName().substring(0, this.activity.archiveFile.getName().length() - 3);
			String tempPath = this.activity.tempDir.getAbsolutePath();

			tempFile = new File(tempPath, suffix);
			if (tempFile.exists()) tempFile.delete();
			fos = new FileOutputStream(tempFile);
			while (true) {
				int c = inputStream.read(buf);
				if (c == -1) break;
				// Checked after each read, so cancelling stops the copy within one 40960-byte
				// chunk.
				if (this.stopped) return;

				fos.write(buf, 0, c);
			}
		} catch (Exception e) {
			// On a decompression error, the partly written output stays on disk and is still
			// offered to the viewer below.
			if (fos != null) try {
					fos.close(); } catch (Exception ignored) {
				}
		} finally {
			if (fos != null) try {
					fos.close(); } catch (Exception ignored) {
				}
		}
		HandlerUtil.sendEmptyMessage(this.activity.handler, 4);

		if ((tempFile != null) && (tempFile.exists())) {
			if (this.stopped) return;
			try {
				intent = new Intent("android.intent.action.VIEW");

				intent.setFlags(268435456);
				MimeTypeMap mime = MimeTypeMap.getInstance();
				// With no entry name to use, the extension comes from the output file itself.
				String ext = MimeTypeMap.getExtension(tempFile.getAbsolutePath());
				String mimeType = mime.getMimeType(ext);
				intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
				this.activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				HandlerUtil.sendEmptyMessage(this.activity.handler, 5);
			}
		}
	}

	/**
	 * Same entry scan as extractJar, over a tar stream that run may have wrapped in gzip or bzip2.
	 */
	private void extractTar(InputStream bis) {
		TarArchiveInputStream inputStream = null;

		FileOutputStream fos = null;

		if (this.stopped) return;

		byte[] buf = new byte[40960];
		File tempFile = null;
		String suffix = this.activity.currentPath;
		suffix = suffix + this.entry.getName();
		Intent intent;
		try {
			inputStream = new TarArchiveInputStream(bis);
			// Tar entries are sequential, so reaching a late entry means reading past every
			// earlier one, and decompressing them too for .tar.gz and .tar.bz2.
			TarArchiveEntry entry = inputStream.getNextTarEntry();
			while (entry != null) {
				if (this.stopped) return;

				if (suffix.equals(entry.getName())) {
					String mRootDir = this.activity.tempDir.getAbsolutePath();
					String fileName = this.entry.getName();
					tempFile = new File(mRootDir, fileName);
					if (!isInside(mRootDir, tempFile)) {
						tempFile = null;
						break;
					}
					if (tempFile.exists()) tempFile.delete();
					Log.e("tempFile", "tempFile=" + tempFile);
					fos = new FileOutputStream(tempFile);
					while (true) {
						int c = inputStream.read(buf);
						if (c == -1) break;
						fos.write(buf, 0, c);
					}
					break;
				}

				entry = inputStream.getNextTarEntry();
			}

		}
		catch (Exception ignored) {
			// a partly written file is still offered for viewing below
		}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
				inputStream.close();
			}
			catch (Exception ignored) {
			}
		}
		HandlerUtil.sendEmptyMessage(this.activity.handler, 4);

		if ((tempFile != null) && (tempFile.exists())) {
			if (this.stopped) return;
			try
			{
				intent = new Intent("android.intent.action.VIEW");

				intent.setFlags(268435456);
				MimeTypeMap mime = MimeTypeMap.getInstance();
				String ext = MimeTypeMap.getExtension(suffix);
				String mimeType = mime.getMimeType(ext);
				intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
				this.activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				HandlerUtil.sendEmptyMessage(this.activity.handler, 5);
			}
		}
	}

	/**
	 * bzip2 counterpart of extractGz: the whole file is decompressed and offered to the viewer.
	 */
	private void extractBz2() {
		BZip2CompressorInputStream inputStream;
		FileOutputStream fos = null;
		if (this.stopped) return;

		byte[] buf = new byte[40960];
		File tempFile = null;
		String suffix = "";
		Intent intent;
		try {
			inputStream = new BZip2CompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
			// Drops the last four characters, so data.csv.bz2 becomes data.csv. A name under four
			// characters throws and leaves tempFile null.
			suffix = this.activity.archiveFile.getName().substring(0, this.activity.archiveFile.getName().length() - 4);

			String tempPath = this.activity.tempDir.getAbsolutePath();

			tempFile = new File(tempPath, suffix);
			if (tempFile.exists())
				tempFile.delete();
			fos = new FileOutputStream(tempFile);
			while (true) {
				int c = inputStream.read(buf);
				if (c == -1) break;

				if (this.stopped) {
					return;
				}

				fos.write(buf, 0, c);
			}
		} catch (Exception e) {
			if (fos != null) try {
					fos.close(); } catch (Exception ignored) {
				}
		} finally {
			if (fos != null) try {
					fos.close(); } catch (Exception ignored) {
				}
		}
		HandlerUtil.sendEmptyMessage(this.activity.handler, 4);

		if ((tempFile != null) && (tempFile.exists())) {
			if (this.stopped) return;
			try {
				intent = new Intent("android.intent.action.VIEW");

				intent.setFlags(268435456);
				MimeTypeMap mime = MimeTypeMap.getInstance();
				String ext = MimeTypeMap.getExtension(tempFile.getAbsolutePath());
				String mimeType = mime.getMimeType(ext);
				intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
				this.activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				HandlerUtil.sendEmptyMessage(this.activity.handler, 5);
			}
		}
	}

	/**
	 * Same scan as extractJar, used for zip and apk archives, either plain or wrapped by run in
	 * gzip or bzip2.
	 */
	private void extractZip(InputStream bis) {
		ZipArchiveInputStream zipInputStream = null;
		FileOutputStream fos = null;
		if (this.stopped) return;

		byte[] buf = new byte[40960];

		File tempFile = null;
		String suffix = this.activity.currentPath;
		suffix = suffix + this.entry.getName();
		Intent intent;
		try {
			// Entry names are decoded as GBK and Unicode extra fields are ignored, so suffix must
			// match the names as decoded this way.
			zipInputStream = new ZipArchiveInputStream(bis, "GBK", false);
			ZipArchiveEntry entry = zipInputStream.getNextZipEntry();
			while (entry != null) {
				if (this.stopped) return;

				if (suffix.equals(entry.getName())) {
					String mRootDir = this.activity.tempDir.getAbsolutePath();
					String fileName = this.entry.getName();
					tempFile = new File(mRootDir, fileName);
					if (!isInside(mRootDir, tempFile)) {
						tempFile = null;
						break;
					}
					if (tempFile.exists()) tempFile.delete();
					Log.e("tempFile", "tempFile=" + tempFile);
					fos = new FileOutputStream(tempFile);
					while (true) {
						int c = zipInputStream.read(buf);
						if (c == -1) break;

						fos.write(buf, 0, c);
					}
					break;
				}

				entry = zipInputStream.getNextZipEntry();
			}

		}
		catch (Exception e) {
			// Unlike the jar and tar methods, this method logs failures; a partial file is still
			// offered below.
			Log.e("Exception", "Exception", e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (zipInputStream != null) zipInputStream.close();
			}
			catch (Exception ignored) {
			}
		}
		HandlerUtil.sendEmptyMessage(this.activity.handler, 4);

		if ((tempFile != null) && (tempFile.exists())) {
			if (this.stopped) return;
			try {
				intent = new Intent("android.intent.action.VIEW");

				intent.setFlags(268435456);
				MimeTypeMap mime = MimeTypeMap.getInstance();
				String ext = MimeTypeMap.getExtension(suffix);
				String mimeType = mime.getMimeType(ext);
				intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
				this.activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				HandlerUtil.sendEmptyMessage(this.activity.handler, 5);
			}
		}
	}

	/**
	 * Only sets the flag, and the running method notices it at its next check. A copy already
	 * inside an entry's read loop in the jar, tar or zip methods runs to the end of that entry.
	 */
	public final void cancel() {
		this.stopped = true;
	}

	@Override
	public final void run()
	{
		Log.e("isStop", "isStop=" + this.stopped);
		try {
			// Matches are case-sensitive and tested in this order. Compound suffixes come before
			// the bare .gz and .bz2 tests, so src.tar.gz is streamed through gzip into the tar
			// scan rather than decompressed whole to src.tar. A name matching no suffix does
			// nothing, and a failure opening the file is swallowed without any handler message.
			if (this.activity.archiveName.endsWith(".jar"))
				extractJar(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
			else if (this.activity.archiveName.endsWith(".tar"))
				extractTar(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
			else if (this.activity.archiveName.endsWith(".zip"))
				extractZip(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
			else if (this.activity.archiveName.endsWith(".apk"))
				extractZip(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
			else if (this.activity.archiveName.endsWith(".tar.gz"))
				extractTar(new GzipCompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
			else if (this.activity.archiveName.endsWith(".jar.gz"))
				extractJar(new GzipCompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
			else if (this.activity.archiveName.endsWith(".zip.gz"))
				extractZip(new GzipCompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
			else if (this.activity.archiveName.endsWith(".tar.bz2"))
				extractTar(new BZip2CompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
			else if (this.activity.archiveName.endsWith(".jar.bz2"))
				extractJar(new BZip2CompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
			else if (this.activity.archiveName.endsWith(".zip.bz2"))
				extractZip(new BZip2CompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
			else if (this.activity.archiveName.endsWith(".gz"))
				extractGz();
			else if (this.activity.archiveName.endsWith(".bz2")) {
				extractBz2();
			}
		} catch (Exception ignored) {
		}
	}
}

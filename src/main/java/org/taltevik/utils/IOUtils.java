package org.taltevik.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.taltevik.ImporterException;

/**
 * Utility class providing copying, unzipping and deleting of files
 */
public class IOUtils {

	public interface IOProgress {
		public void onProgress(long bytesSaved, int progress);
		public long getTotalSize();
	}

	/**
	 * Utility method to close a nullable stream
	 *
	 * @param closeable nullable closeable object
	 */
	public static void closeStream(java.io.InputStream closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// ignore IO Exception
		}
	}

	/**
	 * Utility method to close a nullable stream
	 *
	 * @param closeable nullable closeable object
	 */
	public static void closeStream(java.io.OutputStream closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// ignore IO Exception
		}
	}

	/**
	 * Copy file content to target file
	 *
	 * @param in	source file
	 * @param target	target file
	 */
	public static void copyFile(File in, File target, IOProgress progresListener) {
		if (target.getParentFile() != null) {
			ensureDirExists(target.getParentFile());
		}

		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;

		try {
			reader = new BufferedInputStream(new FileInputStream(in));
			writer = new BufferedOutputStream(new FileOutputStream(target));

			copyStream(reader, writer, progresListener);
		} catch (Exception e) {
			throw new ImporterException(ImporterException.Reason.CANNOT_COPY_FILE,
					"Error while copying file " + in + " -> " + target, e);
		} finally {
			// The writer is closed first so that buffered bytes are flushed before the reader is
			// released.
			closeStream(writer);
			closeStream(reader);
		}
	}

	public static void copyStream(InputStream in, OutputStream out, IOProgress progressListener) throws IOException {
		final byte[] buffer = new byte[1024];
		int size;
		long totalCopied = 0L;
		int previousProgress = 0;
		// With no listener, totalSize is never used, because progress is only computed inside the
		// listener branch.
		long totalSize = progressListener == null ? 0 : progressListener.getTotalSize();

		while ((size = in.read(buffer)) != -1) {
			out.write(buffer, 0, size);

			// Stop if the thread was interrupted
			if (Thread.currentThread().isInterrupted()) {
				throw new ImporterException(ImporterException.Reason.INTERRUPTED);
			}

			if (progressListener != null) {
				totalCopied += size;
				// Progress is a whole percentage. For example, 512 copied out of 2048 gives 25,
				// and the listener is called only when this value rises.
				int progress = (int)(totalCopied * 100 / totalSize);

				if (previousProgress < progress) {
					progressListener.onProgress(totalCopied, progress);
					previousProgress = progress;
				}
			}
		}
	}

	/**
	 * Method which ensures that directories to target file exists, or create it
	 * otherwise
	 *
	 * @param targetFile to create directories on path
	 */
	public static void ensureParentDirExists(File targetFile) {
		File parentDir = targetFile.getParentFile();

		// A file at the file system root has no parent to create.
		if (parentDir == null) {
			// On top of file system we will be sure always that directories exists
			return ;
		}

		ensureDirExists(parentDir);
	}

	/**
	 * Method which ensures that target path exists as directory on
	 * file system or if not exist, it will create directory under that path
	 *
	 * @param targetDir to ensure that exists on file system or to create
	 */
	public static void ensureDirExists(File targetDir) {
		if (targetDir.exists() && targetDir.isDirectory()) {
			// do nothing
		} else if (targetDir.exists() && !targetDir.isDirectory()) {
			throw new ImporterException(ImporterException.Reason.INVALID_PATH,
					"Target directory is not a directory" + targetDir);
		} else if (!targetDir.mkdirs()) {
			throw new ImporterException(ImporterException.Reason.INVALID_PATH,
					"Cannot create full dir path for " + targetDir);
		}
	}

	/**
	 * Rejects zip entries which would be extracted outside of the target directory
	 */
	private static void checkInsideDir(File targetDir, File targetFile) throws IOException {
		String dirPath = targetDir.getCanonicalPath();
		String filePath = targetFile.getCanonicalPath();
		// The separator suffix stops a sibling such as "/data/out2" from matching "/data/out". An
		// entry that resolves to the directory itself is allowed.
		if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
			throw new ZipException("Zip entry outside of target directory: " + targetFile);
		}
	}

	/**
	 * Unzip file into target directory
	 *
	 * @param file   file to unzip
	 * @param targetDir where unzipped files will be visible
	 */
	public static final void unzip(File file, File targetDir, IOProgress progressListener) {
		String fileName;
		File targetFile;
		ZipInputStream zin = null;
		BufferedOutputStream os = null;

		try {
			zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(file)));

			ZipEntry fileInZip;

			while ((fileInZip = zin.getNextEntry()) != null) {
				fileName = fileInZip.getName();
				targetFile = new File(targetDir, fileName);
				// The entry is checked before any directory or file is created for it.
				checkInsideDir(targetDir, targetFile);

				if (fileInZip.isDirectory()) {
					ensureDirExists(targetFile);
				} else {
					ensureParentDirExists(targetFile);
					os = new BufferedOutputStream(new FileOutputStream(targetFile));
					// The progress percentage restarts for each entry, because copyStream keeps
					// its own totals.
					copyStream(zin, os, progressListener);
					// The stream is closed per entry so only the current one stays open. If it
					// fails mid-entry, the finally block closes it again.
					closeStream(os);
				}
			}
		} catch (Exception e) {
			throw new ImporterException(ImporterException.Reason.UNZIPPING_ERROR,
					"Error while unzipping file " + file, e);
		} finally {
			if (os != null) {
				closeStream(os);
			}
			if (zin != null) {
				closeStream(zin);
			}
		}
	}
	
	/**
	 * Method which unpack all files the zipped as one from
	 * file to target path
	 * 
	 * @param file			to unzip
	 * @param targetDir		path to unpack file into
	 */
	public static final void unpack(File file, File targetDir) {
		
		try {
			
			ZipFile zip = new ZipFile(file);
			try {
			
			for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements();) {
				
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File target = new File(targetDir, entry.getName());
				
				if (entry.isDirectory()) {
					continue;
				}

				// Directory entries are skipped before this check, so only file entries are
				// validated.
				checkInsideDir(targetDir, target);

				if (!target.exists()) {
					target.getParentFile().mkdirs();
					target.createNewFile();
				}

				InputStream is = zip.getInputStream(entry);
				
				try {

					// An existing target is truncated and overwritten.
					OutputStream os = new FileOutputStream(target);

					try {
						byte[] buf = new byte[4096];
						int len;
					    while ((len = is.read(buf)) != -1) {
					        os.write(buf, 0, len);
					    }
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
			}
			} finally {
				zip.close();
			}
		} catch (ZipException e) {
			// ZipException extends IOException, so this catch must come before the broader one.
			throw new ImporterException(ImporterException.Reason.UNZIPPING_ERROR, e);
		} catch (IOException e) {
			System.err.println("Cannot write to disk");
			throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR, e);
		}
	}

	/**
	 * Method which deletes directory with all content
	 *
	 * @param dir		directory to delete
	 * @return	true if everything goes well
	 */
	public static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        // Recursion stops at the first child that cannot be deleted and leaves the remaining
	        // content in place.
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}
}

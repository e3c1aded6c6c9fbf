package valtetix.appcoe.core.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.osgi.framework.Bundle;

import valtetix.appcoe.core.encryption.Decrypt;

/**
 * Copies and deletes files and directory trees. An instance copies only the files whose extension
 * is in its filter (every file without a filter). No method throws: each failure is reported
 * through AppCOEException and the work goes on.
 */
public class FileUtil {

	/**
	 * The suffix is cut from the name before the filter test, so the filter sees the decrypted
	 * file's own extension.
	 */
	private static final String ENC_EXTENSION = ".enc";

	private final String[] extensionFilter;

	/**
	 * A copier of every file.
	 */
	public FileUtil() {
		this(null);
	}

	/**
	 * @param extensionFilter the extensions of the files to copy, without the dot
	 */
	public FileUtil(String[] extensionFilter) {
		// The array is stored as given; null means every file passes.
		this.extensionFilter = extensionFilter;
	}

	/**
	 * Copies the tree under srcDir to destDir, decrypting the encrypted files (name.ext.enc, copied
	 * to name.ext when ext passes the filter) and copying the plain ones that pass the filter. A
	 * missing srcDir copies nothing.
	 */
	public void decryptCopyDirectory(File srcDir, File destDir) {
		copy(srcDir, destDir, true, true);
	}

	/**
	 * Copies the tree under srcDir to destDir. A missing srcDir copies nothing.
	 */
	public void copyDirectory(File srcDir, File destDir) {
		copy(srcDir, destDir, true, false);
	}

	/**
	 * Copies the files of srcDir to destDir, and its subdirectories too when recursive is set. A
	 * missing srcDir copies nothing.
	 */
	public void copyDirectory(File srcDir, File destDir, boolean recursive) {
		copy(srcDir, destDir, recursive, false);
	}

	private void copy(File srcDir, File destDir, boolean recursive, boolean decrypt) {
		// listFiles gives null when srcDir is missing or is not a directory, which is how a
		// missing source copies nothing.
		File[] files = srcDir.listFiles();
		if (files == null) {
			return;
		}
		// Created before any filtering, so a destination may be left empty when no file passes.
		destDir.mkdirs();
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				if (recursive) {
					// Directories are entered whatever the filter says, and the decrypt flag
					// carries down to them.
					copy(file, new File(destDir, name), true, decrypt);
				}
			} else if (decrypt && name.endsWith(ENC_EXTENSION)) {
				name = name.substring(0, name.length() - ENC_EXTENSION.length());
				if (accepts(name)) {
					try {
						// Overwrites any existing file with the decrypted text, written in UTF-8
						// by Files.writeString.
						Files.writeString(new File(destDir, name).toPath(), new Decrypt().decrypt_file(file));
					} catch (IOException e) {
						// Only logged; this file is skipped and the loop goes on.
						new AppCOEException(e);
					}
				}
			} else if (accepts(name)) {
				copyTo(file, new File(destDir, name));
			}
		}
	}

	private boolean accepts(String name) {
		int dot = name.lastIndexOf('.');
		// A name with no dot never passes a filter. Only the text after the last dot is compared,
		// case-sensitively, so "a.tar.h" is tested as "h".
		return extensionFilter == null || dot != -1 && Arrays.asList(extensionFilter).contains(name.substring(dot + 1));
	}

	/**
	 * Copies the bundle entry bundleFolder + srcFileName to destDir/destFileName, overwriting it.
	 * 
	 * @param srcFileName the stored name, or null when it is destFileName
	 */
	public static void copyFile(Bundle bundle, String bundleFolder, String destDir, String destFileName, String srcFileName) {
		String entryName = bundleFolder + (srcFileName != null ? srcFileName : destFileName);
		URL entry = bundle.getEntry(entryName);
		if (entry == null) {
			new AppCOEException(new FileNotFoundException(bundle.getSymbolicName() + "/" + entryName));
			return;
		}
		try (InputStream in = entry.openStream()) {
			Files.copy(in, new File(destDir, destFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			new AppCOEException(e);
		}
	}

	/**
	 * Copies the file src to dest, overwriting it. The parent of dest must exist.
	 */
	public static void copyTo(File src, File dest) {
		try {
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			new AppCOEException(e);
		}
	}

	/**
	 * Copies the file src to dest, overwriting it.
	 */
	public static void copyFrom(File src, File dest) {
		copyTo(src, dest);
	}

	/**
	 * Deletes dir and everything under it. A missing dir is left alone.
	 */
	public static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		try {
			Files.deleteIfExists(dir.toPath());
		} catch (IOException e) {
			new AppCOEException(e);
		}
	}

	/**
	 * @return true when dir does not exist or holds nothing
	 */
	public static boolean directoryIsEmpty(File dir) {
		String[] names = dir.list();
		return names == null || names.length == 0;
	}
}

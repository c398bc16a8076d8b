// Stand-in for the Play APK expansion zip library, which no registry serves: reads the entries of
// an expansion file, and gives a stored (uncompressed) entry as a descriptor on its bytes.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ZipResourceFile {
	private final File file;
	private final ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException {
		file = new File(zipFileName);
		zip = ZipFile.builder().setFile(file).get();
	}

	/**
	 * Returns null when the entry is missing.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipArchiveEntry entry = zip.getEntry(assetPath);
		return entry == null ? null : zip.getInputStream(entry);
	}

	/**
	 * Returns null when the entry is missing or compressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipArchiveEntry entry = zip.getEntry(assetPath);
		if (entry == null || entry.getMethod() != ZipArchiveEntry.STORED)
			return null;
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
		} catch (IOException e) {
			return null;
		}
	}
}

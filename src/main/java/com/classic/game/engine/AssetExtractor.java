/*
 * Copies each file entry under "assets" in an APK zip into the app's private directory named after
 * the package. A marker file records a finished copy, so later calls only rebuild and return the
 * path. Any IOException yields null.
 */
package com.classic.game.engine;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AssetExtractor {
	private Context context;
	private AssetManager assets;

	public AssetExtractor(Context context) {
		this.context = context;
		assets = context.getAssets();
	}

	/**
	 * Returns the path "<dir>/assets", or null if an IOException occurs. After one complete
	 * copy, later calls copy nothing.
	 */
	public final String Extract(String apkFile, String pkg) {
		// getDir creates the directory if it is absent. Entry names keep their "assets/..."
		// prefix, so the files land under root/assets.
		File root = context.getDir(pkg, Context.MODE_PRIVATE);
		String assetPath = root.getAbsolutePath() + "/assets";
		File done = new File(root, "assets.done");

		if(!done.exists())
		try {

			File dir = new File(assetPath);
			dir.mkdir();

			ZipFile apk = new ZipFile(apkFile);
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// Directory entries are skipped; each file's parent folders are created from its
				// own path instead.
				if (!name.startsWith("assets") || entry.isDirectory())
					continue;
				File dstfile = new File(root + "/" + name);
				dstfile.getParentFile().mkdirs();
				BufferedInputStream input = new BufferedInputStream(apk
						.getInputStream(entry));
				byte buffer[] = new byte[2048];
				BufferedOutputStream output = new BufferedOutputStream(

				new FileOutputStream(dstfile), 2048);
				// Copies in 2048-byte chunks until read returns -1, so an empty entry becomes an
				// empty file.
				do {
					int size;
					if ((size = input.read(buffer, 0, buffer.length)) == -1)
						break;
					output.write(buffer, 0, size);
				} while (true);
				output.flush();
				output.close();
				input.close();
			}
			apk.close();
			// Written last, so a copy that failed partway is done again on the next call.
			done.createNewFile();

		} catch (IOException exception) {
			exception.printStackTrace();
			// The marker is not written on failure, so the caller gets null and the next call
			// tries again.
			assetPath = null;
		}
		return assetPath;
	}
}

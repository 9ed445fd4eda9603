/*
 * Extracts every entry of a zip file under a target directory, routing each entry name through
 * entryFile, which rejects names resolving outside that directory before anything is created.
 */
package com.l99.image2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	
	public static void unzip(String zipPath,String descDir)
			throws Exception {
		ZipInputStream Zin = new ZipInputStream(new FileInputStream(
				zipPath));
		ZipEntry entry;
		String name;
		try {
		while ((entry = Zin.getNextEntry()) != null) {
			name = entry.getName();
			if (entry.isDirectory()) {
				// Directory entry names end with a slash, trimmed before creating the folders.
				name = name.substring(0, name.length() - 1);
				entryFile(descDir, name).mkdirs();
			} else {
				File f = entryFile(descDir, name);
				File dir = f.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				f.createNewFile();
				
				FileOutputStream out = new FileOutputStream(f);
				try {
				byte[] buffer = new byte[1024];
				int r = 0;
				// read returns -1 at the end of the current entry, not the whole archive.
				while ((r = Zin.read(buffer)) != -1) {
					out.write(buffer, 0, r);
					out.flush();
				}
				
				} finally {
					out.close();
				}
			}
		}
		
		} finally {
			Zin.close();
		}
	}

	private static File entryFile(String descDir, String name) throws IOException {
		String base = new File(descDir + File.separator).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		File f = new File(descDir + File.separator + name);
		String path = f.getCanonicalPath();
		// Canonical paths resolve .. segments and links, so only the base itself or paths under it
		// pass.
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + name);
		}
		return f;
	}
}

/*
 * Copies a test resource from the classpath into a folder of the phone, replacing any earlier copy
 * of that name, and gives the public Music folder as one place to copy into.
 */
package com.ec.moovid;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Puts the test media (src/test/resources) where the phone keeps its files. */
final class TestMedia {

	static File copy(String resource, File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		// A resource that is not on the classpath gives a null stream, so Files.copy throws.
		try (InputStream in = TestMedia.class.getResourceAsStream("/" + resource)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	static File music() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
	}
}

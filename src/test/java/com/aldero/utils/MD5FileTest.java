/*
 * Pins down MD5File's output: lowercase hex digests for bytes and strings, and for files one
 * digest per 10 MiB chunk, joined together.
 */
package com.aldero.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

public class MD5FileTest {

	static String md5(byte[] bytes) throws Exception {
		// %032x on a positive BigInteger gives 32 lowercase hex digits with leading zeros kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	@Test
	public void digestsBytesAndStringsAsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5File.getMD5String("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5File.getMD5String(new byte[0]));
	}

	@Test
	public void aFileGetsOneDigestPerTenMegabyteChunk() throws Exception {
		int chunk = 10 * 1024 * 1024;
		// Three bytes past one chunk force a second, short chunk; the i*31 pattern makes the two
		// chunks' contents differ.
		byte[] bytes = new byte[chunk + 3];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31);
		}
		File file = File.createTempFile("md5", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		assertEquals(md5(Arrays.copyOf(bytes, chunk)) + md5(new byte[] { bytes[chunk], bytes[chunk + 1],
				bytes[chunk + 2] }), MD5File.getFileMD5String(file));

		// Exactly one chunk gives a single digest with nothing added for an empty tail, and an
		// empty file gives an empty string.
		new RandomAccessFile(file, "rw").getChannel().truncate(chunk).close();
		assertEquals(md5(Arrays.copyOf(bytes, chunk)), MD5File.getFileMD5String(file));
		new RandomAccessFile(file, "rw").getChannel().truncate(0).close();
		assertEquals("", MD5File.getFileMD5String(file));
	}
}

/*
 * Tests the archive helpers on temporary files: appending files as entries, walking them in order,
 * and reading one entry back both whole and from a seek offset. It also round-trips the string and
 * length field codecs. Failures are checked for a missing entry, a missing archive and a file too
 * large for an int length.
 */
package com.brividex.api.pay.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mb.mp.api.util.XorInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArchiveIoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appendedFilesAreWalkedAndReadBack() throws Exception {
		byte[] first = "first body, masked with its seed".getBytes(StandardCharsets.UTF_8);
		// Each byte is i*7 cut to a byte, so a misplaced or dropped byte shows up as a mismatch.
		byte[] second = new byte[3000];
		for (int i = 0; i < second.length; i++) {
			second[i] = (byte) (i * 7);
		}
		File archive = new File(tmp.getRoot(), "pay.dat");
		assertTrue(ArchiveIo.appendFileToArchive(archive.getPath(), write("a.txt", first).getPath(), "res/a.txt"));
		assertTrue(ArchiveIo.appendFileToArchive(archive.getPath(), write("b.bin", second).getPath(), "res/b.bin"));

		final List<String> paths = new ArrayList<String>();
		// The lambda records each path and yields false; since both paths appear, false lets the
		// walk go on, and the return value 0 is the success result.
		assertEquals(0, ArchiveIo.walkArchiveFile(archive.getPath(), (entry, in) -> paths.add(entry.getPath()) && false));
		assertEquals(List.of("res/a.txt", "res/b.bin"), paths);

		// Reading back the second entry, not the first, shows that the lookup steps correctly past
		// an earlier entry.
		InputStream in = ArchiveIo.openEntryStream(archive.getPath(), "res/b.bin");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ArchiveIo.copyStream(in, body);
		in.close();
		assertArrayEquals(second, body.toByteArray());

		// 1003 is no multiple of any seed length, so a seek must carry the key on.
		XorInputStream entry = (XorInputStream) ArchiveIo.openEntryStream(archive.getPath(), "res/b.bin");
		// The stream's position right after opening marks the body start, so the seek lands 1003
		// bytes into the body; the rest must equal second from index 1003 on.
		entry.seek(entry.getPosition() + 1003);
		body.reset();
		ArchiveIo.copyStream(entry, body);
		entry.close();
		assertArrayEquals(Arrays.copyOfRange(second, 1003, second.length), body.toByteArray());

		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		// Non-ASCII text checks that strings round-trip as multibyte text, not one byte per char.
		ArchiveIo.writeString(fields, "crème brûlée");
		ArchiveIo.writeLength(fields, 42);
		InputStream fieldsIn = new ByteArrayInputStream(fields.toByteArray());
		assertEquals("crème brûlée", ArchiveIo.readString(fieldsIn));
		// Reading the length after the string shows that readString consumes exactly its own
		// bytes.
		assertEquals(42, ArchiveIo.readLength(fieldsIn));
	}

	@Test
	public void missingEntryOrArchiveFails() throws Exception {
		File archive = new File(tmp.getRoot(), "pay.dat");
		ArchiveIo.appendFileToArchive(archive.getPath(), write("a.txt", new byte[] { 1, 2 }).getPath(), "res/a.txt");
		// A missing entry and a missing archive both give null, and walking a missing archive
		// returns -1 before the null walker is ever used.
		assertNull(ArchiveIo.openEntryStream(archive.getPath(), "res/none"));
		File missing = new File(tmp.getRoot(), "missing.dat");
		assertNull(ArchiveIo.openEntryStream(missing.getPath(), "res/a.txt"));
		assertEquals(-1, ArchiveIo.walkArchiveFile(missing.getPath(), null));

		// Past 4 GiB the length wraps to a small positive int; a sparse file takes no space.
		File huge = new File(tmp.getRoot(), "huge.bin");
		try (RandomAccessFile raf = new RandomAccessFile(huge, "rw")) {
			// (1L << 32) + 10 is 4294967306 bytes; cut to an int that is 10, so createEntry must
			// refuse the file rather than record a 10-byte entry.
			raf.setLength((1L << 32) + 10);
		}
		assertNull(ArchiveIo.createEntry(huge, "res/huge.bin"));
	}

	/**
	 * Writes data to a named file in the temporary folder, which JUnit removes after each test.
	 */
	private File write(String name, byte[] data) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), data);
		return file;
	}
}

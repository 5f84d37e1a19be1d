/*
 * Round-trips one text through two alphabet ciphers built with the same argument 29 and the same
 * key. Each must change the text, restore it exactly, and return null for lowercase input.
 */
package com.brividex.api.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.mb.mp.api.util.ShuffledAlphabetCipher;

import org.junit.Test;

public class CipherTest {

	@Test
	public void permutedAlphabetCodecDecodesWhatItEncodes() {
		PermutedAlphabetCodec codec = new PermutedAlphabetCodec(29);
		String encoded = codec.encode("BELLASO", "APPLE.2024");
		assertNotEquals("APPLE.2024", encoded);
		assertEquals("APPLE.2024", codec.decode("BELLASO", encoded));
		assertNull(codec.encode("BELLASO", "apple"));
	}

	@Test
	public void shuffledAlphabetCipherDecryptsWhatItEncrypts() {
		ShuffledAlphabetCipher cipher = new ShuffledAlphabetCipher(29);
		String encrypted = cipher.encrypt("BELLASO", "APPLE.2024");
		assertNotEquals("APPLE.2024", encrypted);
		assertEquals("APPLE.2024", cipher.decrypt("BELLASO", encrypted));
		assertNull(cipher.encrypt("BELLASO", "apple"));
	}
}

/*
 * Round-trips XXTEA encrypt and decrypt for every length from 1 to 33 bytes with a 16-byte key,
 * and for a UTF-8 JSON payload with a 5-byte key. It checks the ciphertext length, that the output
 * differs from the input, and that a different key does not recover the data.
 */
package com.td.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

/** XXTEA：加密后可由同一密钥解回，密文长度按 4 字节补齐再加 4 字节长度 */
public class XXTEATest {

	@Test
	public void roundTrip() throws Exception {
		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		for (int n = 1; n <= 33; n++) {
			byte[] data = new byte[n];
			for (int i = 0; i < n; i++) data[i] = (byte) (i * 37 + n);
			// A copy is passed, so data keeps the plaintext for the comparisons even if encrypt
			// writes into its argument.
			byte[] enc = XXTEA.encrypt(data.clone(), key);
			// The data is padded up to a multiple of 4 bytes, plus 4 bytes of length: n=5 gives
			// 8+4=12 and n=8 gives 12 as well.
			assertEquals(((n + 3) / 4) * 4 + 4, enc.length);
			// Only the first n bytes are compared, which is enough to show the plaintext is not
			// copied through.
			assertFalse(Arrays.equals(Arrays.copyOf(enc, n), data));
			assertArrayEquals(data, XXTEA.decrypt(enc, key));
		}
		byte[] json = "{\"deviceId\":\"35\",\"model\":\"华为 P30\"}".getBytes("UTF-8");
		byte[] enc = XXTEA.encrypt(json, "short".getBytes("UTF-8"));
		assertArrayEquals(json, XXTEA.decrypt(enc, "short".getBytes("UTF-8")));
		// Decrypting with a different key must not give back the original bytes.
		assertFalse(Arrays.equals(json, XXTEA.decrypt(enc, "other".getBytes("UTF-8"))));
	}
}

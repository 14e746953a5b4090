/*
 * Runs AesTool's main in a child JVM through ChildJvm, because the tool ends with System.exit, and
 * checks its exit codes, output and files for an encrypt-then-decrypt round trip and for a run
 * with no key. AesCrypt is also called directly to show that a changed key does not give back the
 * plain text.
 */
package sinfo.common.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sinfo.common.ChildJvm;

public class AesToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptsThenDecryptsAFileBackToTheSameBytes() throws Exception {
		File plain = tmp.newFile("plain.txt");
		byte[] data = "売買注文 order 12345\nsecond line, not a whole block".getBytes("UTF-8");
		Files.write(plain.toPath(), data);
		File enc = new File(tmp.getRoot(), "plain.enc");
		File dec = new File(tmp.getRoot(), "plain.dec");

		// Encryption takes the key as text with -k; the decryption run below gives it in hex with
		// -H, and the round trip only passes if both name the same key bytes.
		assertEquals(0, ChildJvm.run(AesTool.class, "-e", "-3", "-k", "mysecret", "-i", plain.getPath(), "-o", enc.getPath()).exitCode);
		byte[] cipherText = Files.readAllBytes(enc.toPath());
		// The input is not a whole number of 16-byte blocks, so a padded cipher text must still
		// come out as a multiple of 16.
		assertEquals(0, cipherText.length % 16);
		assertFalse(Arrays.equals(data, Arrays.copyOf(cipherText, data.length)));

		assertEquals(0, ChildJvm.run(AesTool.class, "-d", "-3", "-H", "6d79736563726574", "-i", enc.getPath(), "-o", dec.getPath()).exitCode);
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
	}

	@Test
	public void aWrongKeyDoesNotGiveThePlainTextBack() throws Exception {
		byte[] key = "0123456789abcdef".getBytes("US-ASCII");
		byte[] data = "the plain text of a file".getBytes("US-ASCII");
		byte[] cipherText = new AesCrypt().encrypt(data, 0, data.length, key);
		// Changing one key byte leaves decryption two outcomes, both accepted: an
		// IllegalArgumentException for bad padding, or bytes that differ from the input.
		key[0] = 'X';
		try {
			assertFalse(Arrays.equals(data, new AesCrypt().decrypt(cipherText, 0, cipherText.length, key)));
		} catch (IllegalArgumentException badPadding) {
			// refused outright: no plain text either
		}
	}

	@Test
	public void refusesARunWithNoKey() throws Exception {
		File plain = tmp.newFile("plain.txt");
		// No key option is given, so the tool exits with status 1 and the message before doing any
		// work.
		ChildJvm run = ChildJvm.run(AesTool.class, "-e", "-i", plain.getPath());
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("Please specify key"));
	}
}

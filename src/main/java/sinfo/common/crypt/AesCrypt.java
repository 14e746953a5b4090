/*
 * Both directions go through doFinal, which builds a fresh Cipher each call. An instance holds no
 * state, and separate calls don't share cipher state.
 */
package sinfo.common.crypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(CBC モード、PKCS#5 パディング、IV はゼロ)による暗号化と復号です.<br>
 * 鍵の長さ(16/24/32 バイト)で AES-128/192/256 が決まります.
 */
public class AesCrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public byte[] encrypt(byte[] in, int off, int len, byte[] key) {
		return doFinal(Cipher.ENCRYPT_MODE, in, off, len, key);
	}

	public byte[] decrypt(byte[] in, int off, int len, byte[] key) {
		return doFinal(Cipher.DECRYPT_MODE, in, off, len, key);
	}

	private byte[] doFinal(int mode, byte[] in, int off, int len, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A key whose length AES does not accept makes init throw InvalidKeyException, which
			// is a GeneralSecurityException.
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			return cipher.doFinal(in, off, len);
		} catch (GeneralSecurityException e) {
			// Checked failures such as a bad key or, on decrypt, bad padding from a wrong key or
			// damaged data, become the unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}

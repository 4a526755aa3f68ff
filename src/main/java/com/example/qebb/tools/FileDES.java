/*
 * Encrypts text into a file and decrypts it back with DES under a key derived from a password. An
 * instance holds only the key, and each call makes its own Cipher, so one instance serves both
 * directions. A file only decrypts with the same password it was written with.
 */
package com.example.qebb.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 缓存文件的 DES 加密与解密（SDcardRW 使用）。文件内容为 UTF-8 文本加密后的字节。
 */
public class FileDES {

	/**
	 * ECB with PKCS5 padding needs no IV, so the file holds only ciphertext, always a multiple of
	 * 8 bytes.
	 */
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKey key;

	private FileDES(String password) throws Exception {
		// 由口令的 MD5 取前 8 个字节作为 DES 密钥
		byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		DESKeySpec spec = new DESKeySpec(Arrays.copyOf(digest, 8));
		key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}

	public static FileDES getFileDESInstance(String password) throws Exception {
		return new FileDES(password);
	}

	/**
	 * 把 data 加密写入 destPath（覆盖原文件）
	 */
	public void doEncryptFile(String data, String destPath) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Padding always adds 1 to 8 bytes: 10 UTF-8 bytes become 16 bytes of ciphertext, and 16
		// become 24.
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		OutputStream out = new FileOutputStream(destPath);
		try {
			out.write(encrypted);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 读出并解密文件 file，返回文本
	 */
	public String doDecryptFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		// The whole file is read into memory, because doFinal needs all the ciphertext at once.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// A wrong password or a truncated file normally fails the padding check and throws
		// BadPaddingException.
		return new String(cipher.doFinal(bytes.toByteArray()), "UTF-8");
	}
}

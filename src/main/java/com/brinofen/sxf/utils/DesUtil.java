/*
 * Wraps a JCE DES cipher in ECB mode with no padding, keyed by an 8-byte key that is given raw or
 * as hex text. encode zero-pads its input to a multiple of 8 bytes through addByte before
 * encrypting. Both decode methods expect ciphertext whose length is already a multiple of 8, and
 * they return the plaintext with any trailing zero bytes still in place. byte2hex and hex2byte
 * convert between byte arrays and uppercase hex text. All calls on one instance share its single
 * Cipher and re-initialise it each time.
 */
package com.brinofen.sxf.utils;

import com.sun.crypto.provider.SunJCE;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.ArrayUtils;

public class DesUtil {
	private static String Algorithm = "DES"; // 加密算法

	static {
		// Runs once at class load; Security.addProvider returns -1 without change if the provider
		// is already installed.
		Security.addProvider(new SunJCE());
	}

	Cipher cipher = null;
	SecretKey deskey = null;

	// keybyte为加密密钥，长度为8字节

	public DesUtil(byte[] keybyte) throws Exception {
		if (keybyte == null || keybyte.length != 8)
			throw new Exception("KEY length must be 8 !");
		deskey = new SecretKeySpec(keybyte, Algorithm);
		// With NoPadding, doFinal throws IllegalBlockSizeException unless the input length is a
		// multiple of 8.
		cipher = Cipher.getInstance("DES/ECB/NoPadding");
	}

	// hexKey为十六进制表示的加密密钥

	public DesUtil(String hexKey) throws Exception {
		// Sixteen hex digits give the 8 bytes the other constructor requires.
		this(hex2byte(hexKey));
	}

	public byte[] encode(byte[] input) throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		return cipher.doFinal(addByte(input));
	}

	// 传入编码数据

	public byte[] decode(byte[] input) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		return cipher.doFinal(input);
	}

	// 传入十六进制表示的编码数据

	public byte[] decode(String input) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		return cipher.doFinal(hex2byte(input));
	}

	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
			// "ffffffff".
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;

		}
		return hs.toUpperCase();

	}

	public static byte[] hex2byte(String hex) {
		// Each pair of characters becomes one byte; with odd length the last character is ignored,
		// and non-hex text throws NumberFormatException.
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer
					.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

		}
		return bts;
	}

	static byte[] addByte(byte[] src) {
		// Example: 13 bytes gives 8 - 5 = 3 zero bytes, for 16 in total; 16 bytes gives 8, so the
		// array is returned unchanged.
		int addLen = 8 - src.length % 8;
		if (addLen == 8) {
			return src;
		}
		byte[] addBytes = new byte[addLen];
		for (int i = 0; i < addBytes.length; i++) {
			addBytes[i] = (byte) 0;
		}
		return ArrayUtils.addAll(src, addBytes);

	}

	public static void main(String[] args) throws Exception {

		DesUtil des = new DesUtil( "0000000000000000");

		String pin = new String(des.decode("8B73E1AAC69A2C3F")).trim();
		System.out.println(pin);

	}

}

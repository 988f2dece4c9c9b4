/*
 * Gives the SHA-1 digest of a byte array as hex text through DesUtil.byte2hex. Every Java platform
 * must provide SHA-1, so the checked exception is rethrown unchecked.
 */
package com.brinofen.sxf.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1摘要工具类
 */
public class HiSHA1Util {

	/**
	 * 计算SHA1摘要，返回大写十六进制串
	 */
	public static String encrypt2Hex(byte[] data) {
		try {
			return DesUtil.byte2hex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Turns bytes into two-digit hexadecimal text, and digest hashes a byte array with MessageDigest
 * before encoding the result with no separator.
 */
package com.velraria.identity.common.support.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HexDigest {
	public static String toHexString(byte[] b, String closeChar, boolean isCapital) {
		StringBuilder sb = new StringBuilder();
		for (byte temp : b) {
			// Masking with 0xFF makes a negative byte such as -1 print as ff, not ffffffff;
			// single-digit values like 0x0a get a leading zero below.
			String thisByte = Integer.toHexString(temp & 0xFF);
			if (isCapital) {
				thisByte = thisByte.toUpperCase();
			}
			if (thisByte.length() == 1) {
				sb.append("0");
			}
			// The separator follows every byte, including the last: {1, 171} with ":" gives
			// "01:ab:".
			sb.append(thisByte).append(closeChar);
		}
		return sb.toString();
	}

	public static String digest(byte[] b, boolean isCapital) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			md.reset();
			md.update(b);
			
			return toHexString(md.digest(), "", isCapital);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}

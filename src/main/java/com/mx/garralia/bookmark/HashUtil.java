/*
 * Computes an MD5 digest and renders it as 32 lower-case hex characters.
 */
package com.mx.garralia.bookmark;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, the file keys of the sync protocols.
 */
public final class HashUtil
{

	public static String md5(byte[] data)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest)
			{
				// Masking to 0..255 keeps a negative byte from formatting as eight hex digits; for
				// example, -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

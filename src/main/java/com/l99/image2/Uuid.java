/*
 * Builds a random identifier as the MD5 hex digest of a hostName:time:random seed string and
 * prints it in the 8-4-4-4-12 grouping. The static block seeds a plain Random from SecureRandom
 * and looks up the host name on a background thread. Identifiers made before that thread finishes
 * get an empty host name. generate can be called again to replace both seed and hash.
 */
package com.l99.image2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class Uuid {

	private String seed = "";

	private String hash = "";

	private static String hostName = "";
	private static SecureRandom secureRandom;

	static {
		secureRandom = new SecureRandom();
		long secureInitializer = secureRandom.nextLong();
		// random is declared at the bottom of the class; assigning to it here is legal Java.
		random = new Random(secureInitializer);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The lookup may touch the network, so it runs off the thread that loads the
					// class.
					hostName = InetAddress.getLocalHost().toString();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	public Uuid() {

		// 生成唯一ID：对 主机名:时间:随机数 做MD5摘要
		generate(false);

	}

	public void generate(boolean secure) {
		StringBuffer sbValueBeforeMD5 = new StringBuffer(128);
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		try {
			long time = System.currentTimeMillis();
			long rand = 0;

			// With secure true the random part comes from SecureRandom; otherwise it comes from
			// the faster seeded Random.
			if (secure) {
				rand = secureRandom.nextLong();
			} else {
				rand = random.nextLong();
			}

			// The seed can be as long as needed; the MD5
			// hash will always return 128 bits.
			sbValueBeforeMD5.append(hostName).append(":").append(Long.toString(time)).append(":").append(Long.toString(rand));

			seed = sbValueBeforeMD5.toString();
			digest.update(seed.getBytes());

			byte[] array = digest.digest();
			StringBuffer sb = new StringBuffer(32);
			for (int j = 0; j < array.length; ++j) {
				// Masking maps the signed byte to 0–255, and padding keeps two digits per byte;
				// e.g. 0x0A becomes "0a", so 16 bytes give 32 characters.
				int b = array[j] & 0xFF;
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(b));
			}

			hash = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the 32-character hash from generate; uppercases it and splits it 8-4-4-4-12 into a
	 * 36-character string.
	 */
	public String toString() {
		String raw = hash.toUpperCase();
		StringBuffer sb = new StringBuffer(64);
		sb.append(raw.substring(0, 8)).append("-").append(raw.substring(8, 12))
				.append("-").append(raw.substring(12, 16)).append("-")
				.append(raw.substring(16, 20)).append("-")
				.append(raw.substring(20));
		return sb.toString();
	}

	private static Random random;

}

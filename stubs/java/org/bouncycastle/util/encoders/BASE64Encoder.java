/*
 * Replacement, not the original library class: a Base64 encoder over one byte array, handing on
 * to bcprov's org.bouncycastle.util.encoders.Base64 (only the members the program calls).
 */
package org.bouncycastle.util.encoders;

public class BASE64Encoder {
	private final byte[] data;

	public BASE64Encoder(byte[] data) {
		this.data = data;
	}

	public String encode() {
		return Base64.toBase64String(data);
	}
}

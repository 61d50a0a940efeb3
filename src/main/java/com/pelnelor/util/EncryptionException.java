package com.pelnelor.util;

/**
 * Report fatal errors during encryption, decryption, and encoding/decoding.
 */
public class EncryptionException extends Exception {

	public EncryptionException(Throwable cause) {
		
		super(cause);
	}

}

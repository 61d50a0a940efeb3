/*
 * Checks that DES encryption round-trips a string long enough to give multi-line base64 output,
 * and that a blank string is refused with IllegalArgumentException.
 */
package com.pelnelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringEncrypterTest {

    @Test
    void desRoundTripAndEmptyInput() throws Exception {
        StringEncrypter des = new StringEncrypter(StringEncrypter.DES_ENCRYPTION_SCHEME);
        String secret = "a password long enough to wrap the base64 output over more than one line";
        String encrypted = des.encrypt(secret);
        assertNotEquals(secret, encrypted);
        assertEquals(secret, des.decrypt(encrypted));
        assertThrows(IllegalArgumentException.class, () -> des.encrypt("  "));
    }
}

/*
 * Checks that AwsEncryptedPassword gives a string back unchanged after encryptString and
 * decryptString, and returns null for empty, plain or altered input. Also checks that
 * decodeAccessToken returns a dot-separated token's middle part as text, or an empty string when
 * the token is malformed or null.
 */
package com.garvovex.intellicenter2.presentation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AwsEncryptedPasswordTest {

    private final AwsEncryptedPassword encryption = new AwsEncryptedPassword();

    @Test
    public void storedValuesComeBackAndUnreadableOnesGiveNull() {
        String stored = encryption.encryptString("owner@example.com");
        assertNotEquals("owner@example.com", stored);
        assertEquals("owner@example.com", encryption.decryptString(stored));

        // The splash screen treats null as "no saved login".
        assertNull(encryption.decryptString(""));
        assertNull(encryption.decryptString("plain text"));
        char[] tampered = stored.toCharArray();
        // The middle character becomes 'A', or 'B' if it already was 'A', so the string always
        // changes.
        tampered[tampered.length / 2] = tampered[tampered.length / 2] == 'A' ? 'B' : 'A';
        assertNull(encryption.decryptString(new String(tampered)));
    }

    @Test
    public void accessTokenPayloadIsDecodedOrEmpty() {
        String payload = "{\"username\":\"abc-123\"}";
        // The token has three dot-separated parts. The middle part is the payload in URL-safe
        // Base64 without padding, and only that part is compared with the result.
        String token = "eyJhbGciOiJIUzI1NiJ9."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8))
                + ".c2lnbmF0dXJl";
        assertEquals(payload, AwsEncryptedPassword.decodeAccessToken(token));
        assertEquals("", AwsEncryptedPassword.decodeAccessToken("not-a-token"));
        assertEquals("", AwsEncryptedPassword.decodeAccessToken(null));
    }
}

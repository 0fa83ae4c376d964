/*
 * Checks the static helpers of Coder against fixed expected outputs. Digests of the same bytes
 * taken from an array, a file and a stream must agree, and digests come back as lowercase hex. The
 * hex, backslash-u and URL encodings must round-trip, and bad input must raise PRException. The
 * two tests share no state.
 */
package shz.p.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.p.PRException;

class CoderTest {

    /**
     * Fixes the charset so that the expected digests do not depend on the platform's default
     * encoding.
     */
    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void hashes(@TempDir File dir) throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", Coder.md5(utf8("hello")));
        File file = new File(dir, "hello.txt");
        Files.write(file.toPath(), utf8("hello"));
        // The same digest from a file and from a stream shows that both overloads read the whole
        // content, not just a first buffer.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Coder.md5(file));
        assertEquals("5d41402abc4b2a76b9719d911017c592", Coder.md5(new ByteArrayInputStream(utf8("hello"))));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Coder.sha256(utf8("abc")));
        // The message is the first argument and the key is the second.
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                Coder.hmacSha1(utf8("The quick brown fox jumps over the lazy dog"), utf8("key")));
        // An unknown algorithm name surfaces as PRException.
        assertThrows(PRException.class, () -> Coder.hash(utf8("x"), "NO-SUCH"));
    }

    @Test
    void encodings() {
        // The bytes cover the edges: 15 needs a leading zero, 127 is the largest positive value,
        // and -128 and -1 must print as 80 and ff.
        byte[] bytes = {0, 1, 15, 16, 127, -128, -1};
        assertEquals("00010f107f80ff", Coder.hexEncode(bytes));
        // Decoding accepts upper and lower case digits mixed in one string.
        assertArrayEquals(bytes, Coder.hexDecode("00010F107f80ff"));
        assertEquals("", Coder.hexEncode(new byte[0]));
        // An odd length and a non-hex pair are both refused.
        assertThrows(PRException.class, () -> Coder.hexDecode("abc"));
        assertThrows(PRException.class, () -> Coder.hexDecode("zz"));

        // Every character becomes backslash-u plus four lowercase hex digits, even ASCII, so 'a'
        // gives 0061.
        assertEquals("\\u4e2d\\u0061\\u00e9", Coder.unicodeEncode("中aé"));
        assertEquals("中aé", Coder.unicodeDecode("\\u4e2d\\u0061\\u00e9"));
        assertEquals("x中y", Coder.unicodeDecode("x\\u4E2Dy"));
        // 1500 characters encode to 9000 characters, six per character, which checks that long
        // input round-trips.
        String long1 = String.join("", java.util.Collections.nCopies(1500, "字"));
        assertEquals(long1, Coder.unicodeDecode(Coder.unicodeEncode(long1)));
        // a backslash-u without four hex digits stays as it is
        assertEquals("C:\\users\\x中", Coder.unicodeDecode("C:\\users\\x\\u4e2d"));

        // A space becomes '+', '&' and '=' are percent-encoded, and 中 is written as its three
        // UTF-8 bytes E4 B8 AD.
        assertEquals("a+b%26c%3D%E4%B8%AD", Coder.urlEncode("a b&c=中"));
        assertEquals("a b&c=中", Coder.urlDecode("a+b%26c%3D%E4%B8%AD"));
    }
}

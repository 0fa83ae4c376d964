/*
 * Tests DefaultEncryptManager through a singleton subclass. One test covers wrapping a session key
 * with the public key, unwrapping it with the manager's private key and replacing the key pair.
 * The other covers MD5 signing of maps and objects and checking those signs, with and without a
 * public key. Both tests share Manager.INSTANCE, so resets in one change the pair the other sees.
 * signAndCheck only ever reads the current publicKey(), so the order in which the tests run does
 * not matter.
 */
package shz.p.coder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import shz.p.PRException;

class DefaultEncryptManagerTest {

    /**
     * A caller's singleton: the constructor makes a new key pair
     */
    static final class Manager extends DefaultEncryptManager {
        /**
         * Built once when the class loads and then shared by both tests.
         */
        static final Manager INSTANCE = new Manager();

        private Manager() {
        }
    }

    public static class Order {
        String no = "A1";
        int amount = 5;
        String sign = "ignored";
    }

    @Test
    void keyExchange() {
        Manager m = Manager.INSTANCE;
        String key = m.encryptKey("会话密钥", m.publicKey());
        assertEquals("会话密钥", m.decryptKey(key));
        for (int i = 0; i < 5; i++) {
            String old = m.publicKey();
            // Each reset must give a new public key, and a key wrapped under the new pair must
            // still unwrap.
            m.resetKeyPair();
            assertNotEquals(old, m.publicKey());
            assertEquals("k" + i, m.decryptKey(m.encryptKey("k" + i, m.publicKey())));
        }
        // The key wrapped before the first reset can no longer be unwrapped, so the old private
        // key is not kept.
        assertThrows(PRException.class, () -> m.decryptKey(key));
    }

    @Test
    void signAndCheck() {
        Manager m = Manager.INSTANCE;
        Map<String, String> data = new HashMap<>();
        data.put("b", "2");
        data.put("a", "1");
        data.put("SIGN", "x");
        data.put("c", null);
        // Values are joined in key order with SIGN and the null value of c skipped, then the key
        // is appended: "1" + "2" + "key" gives "12key".
        String sign = m.sign("key", data);
        assertEquals(Coder.md5("12key".getBytes(StandardCharsets.UTF_8)), sign);
        // With a null public key the sign is compared as a plain MD5 digest.
        m.checkSign("key", null, sign, data);
        // With a public key, the sign passed in is the one-argument sign() of the digest, and it
        // is checked against that public key.
        m.checkSign("key", m.publicKey(), m.sign(sign), data);
        // An empty map gives the digest of "key" alone, which does not match.
        assertThrows(PRException.class, () -> m.checkSign("key", null, sign, new HashMap<>()));
        assertThrows(PRException.class, () -> m.checkSign("other", m.publicKey(), m.sign(sign), data));

        // an object is signed through its field values, sorted by name
        assertEquals(Coder.md5("5A1key".getBytes(StandardCharsets.UTF_8)), m.sign("key", new Order()));
        // values of a map need not be strings
        Map<String, Object> mixed = new HashMap<>();
        mixed.put("a", 1);
        mixed.put("b", "2");
        // The Integer 1 contributes "1", so the mixed map signs exactly like the string map.
        assertEquals(sign, m.sign("key", mixed));
    }
}

/*
 * Tests Encipher, an AES cipher configured through the fluent EncryptParam, and RsaEncipher. The
 * seed derives the AES key, so a second Encipher with the same seed decrypts the first one's
 * output. With no iv in CBC mode, a random iv is put before each ciphertext, so equal plaintexts
 * encrypt differently. An Encipher must survive Java serialization, and a bad key size or a cipher
 * name without a mode is refused with a fixed message. RsaEncipher is a shared instance that
 * encrypts with either key of its pair and decrypts with the other.
 */
package shz.p.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import shz.p.PRException;

class EncipherTest {

    /**
     * 12 bytes for the four Chinese characters plus 10 ASCII bytes make 22, which is not a
     * multiple of 16, so padding is exercised.
     */
    private static final byte[] TEXT = "对称加密 symmetric".getBytes(StandardCharsets.UTF_8);

    @Test
    void aesCbcWithIv() throws Exception {
        // Sixteen bytes, which is one AES block.
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        Encipher encipher = new Encipher(EncryptParam.get().seed("seed").iv(iv));
        byte[] cipher = encipher.encrypt(TEXT);
        assertFalse(Arrays.equals(TEXT, cipher));
        assertArrayEquals(TEXT, encipher.decrypt(cipher));
        // the same seed gives the same key
        assertArrayEquals(TEXT, new Encipher(EncryptParam.get().seed("seed").iv(iv)).decrypt(cipher));
        // Decrypting with a key from another seed raises PRException.
        assertThrows(PRException.class, () -> new Encipher(EncryptParam.get().seed("other").iv(iv)).decrypt(cipher));

        // by default CBC with no iv: a random one goes before the ciphertext
        Encipher cbc = new Encipher(EncryptParam.get().seed("seed"));
        assertArrayEquals(TEXT, cbc.decrypt(cbc.encrypt(TEXT)));
        // Two encryptions differ because each one draws its own random iv.
        assertFalse(Arrays.equals(cbc.encrypt(TEXT), cbc.encrypt(TEXT)));
        // A deserialized copy still decrypts, so the key material survives serialization.
        Encipher copy = (Encipher) new ObjectInputStream(new ByteArrayInputStream(serialize(cbc))).readObject();
        assertArrayEquals(TEXT, copy.decrypt(cbc.encrypt(TEXT)));

        // ECB takes no iv, here with a 256-bit key.
        Encipher ecb = new Encipher(EncryptParam.get().seed("s").size(256).cipherModel("AES/ECB/PKCS5Padding"));
        assertArrayEquals(TEXT, ecb.decrypt(ecb.encrypt(TEXT)));
        // Both refusals happen in the constructor, before any encryption is attempted.
        assertEquals("不支持的密钥大小", assertThrows(PRException.class, () -> new Encipher(EncryptParam.get().seed("s").size(64))).getMessage());
        assertEquals("不支持的加密模式", assertThrows(PRException.class, () -> new Encipher(EncryptParam.get().seed("s").cipherModel("AES"))).getMessage());
    }

    private static byte[] serialize(Object o) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes and flushes the object stream before toByteArray reads the
        // buffer.
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(o);
        }
        return out.toByteArray();
    }

    @Test
    void rsaBothDirections() {
        RsaEncipher rsa = RsaEncipher.getInstance();
        // Asking for 2048 bits returns the same object as the no-argument call.
        assertSame(rsa, RsaEncipher.getInstance(2048));
        KeyPair pair = rsa.getKeyPair();
        // Keys are handed over as their encoded bytes, not as Key objects.
        byte[] pub = pair.getPublic().getEncoded(), pri = pair.getPrivate().getEncoded();
        assertArrayEquals(TEXT, rsa.decryptByPrivateKey(rsa.encryptByPublicKey(TEXT, pub), pri));
        assertArrayEquals(TEXT, rsa.decryptByPublicKey(rsa.encryptByPrivateKey(TEXT, pri), pub));
        // Plaintext is not valid RSA ciphertext, and a two-byte array is not a valid encoded key,
        // so each fails with PRException.
        assertThrows(PRException.class, () -> rsa.decryptByPrivateKey(TEXT, pri));
        assertThrows(PRException.class, () -> rsa.encryptByPublicKey(TEXT, new byte[]{1, 2}));
    }
}

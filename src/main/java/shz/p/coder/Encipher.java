/*
 * Symmetric encryption with a key derived from an EncryptParam: initKey generates the key from a
 * seeded random source and creates one Cipher, and encrypt and decrypt re-initialise that Cipher
 * on every call. With no IV configured, non-ECB encryption puts the provider's random IV in front
 * of the output and decryption reads it back from there. The Cipher is transient and rebuilt from
 * the stored parameters after deserialisation, while the key itself is serialised.
 */
package shz.p.coder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import shz.p.PRException;
import shz.p.Validator;

/**
 * 加解密工具
 *
 */
public final class Encipher implements Serializable {
    private static final long serialVersionUID = 4659132275734509364L;

    private EncryptParam encryptParam;
    private Key key;
    private transient Cipher cipher;

    public Encipher(EncryptParam encryptParam) {
        this.initKey(encryptParam);
    }

    /**
     * 初始化密钥
     *
     * @param encryptParam 密钥及加密模式等参数定义类
     */
    public void initKey(EncryptParam encryptParam) {
        // The size must be 128, 192 or 256; a null Integer throws NullPointerException on
        // unboxing, before the try, so it is not wrapped.
        Validator.requireNon(encryptParam.size != 128 && encryptParam.size != 192 && encryptParam.size != 256,
                "不支持的密钥大小");

        // The transformation needs algorithm, mode and padding parts; the algorithm part names
        // both the KeyGenerator and the SecretKeySpec.
        String[] split = encryptParam.cipherModel.split("/");
        Validator.requireNon(split.length != 3, "不支持的加密模式");

        this.encryptParam = encryptParam;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(split[0]);
            SecureRandom random = SecureRandom.getInstance(encryptParam.rngAlgorithm, encryptParam.provider);
            // Seeding before any output is drawn makes SHA1PRNG yield a key that follows from the
            // seed alone, so equal seeds give equal keys; getBytes uses the platform default
            // charset.
            random.setSeed(encryptParam.seed.getBytes());
            keyGen.init(encryptParam.size, random);
            this.key = new SecretKeySpec(keyGen.generateKey().getEncoded(), split[0]);

            this.cipher = Cipher.getInstance(encryptParam.cipherModel);
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }

    /**
     * 加密
     *
     * @param plaintext 待加密的明文
     * @return 密文
     */
    public byte[] encrypt(byte[] plaintext) {
        try {
            if (encryptParam.iv == null || encryptParam.iv.length == 0) {
                // Every call re-inits the one shared Cipher, so calls on the same Encipher must
                // not overlap.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // 未给向量而模式需要时,随机向量放在密文之前
                byte[] iv = cipher.getIV(), ciphertext = cipher.doFinal(plaintext);
                // For AES/CBC/PKCS5Padding, a 20-byte plaintext pads to 32 bytes and the result is
                // 16 IV bytes plus 32, i.e. 48; ECB gives a null IV and no prefix.
                return iv == null ? ciphertext : ByteBuffer.allocate(iv.length + ciphertext.length).put(iv).put(ciphertext).array();
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(encryptParam.iv));
            }
            return cipher.doFinal(plaintext);
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 解密
     *
     * @param ciphertext 待解密的密文
     * @return 明文
     */
    public byte[] decrypt(byte[] ciphertext) {
        try {
            if (encryptParam.iv == null || encryptParam.iv.length == 0) {
                if (encryptParam.cipherModel.split("/")[1].equalsIgnoreCase("ECB")) {
                    cipher.init(Cipher.DECRYPT_MODE, key);
                } else {
                    // 向量在密文之前
                    int n = cipher.getBlockSize();
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ciphertext, 0, n));
                    return cipher.doFinal(ciphertext, n, ciphertext.length - n);
                }
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encryptParam.iv));
            }
            return cipher.doFinal(ciphertext);
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            this.cipher = Cipher.getInstance(encryptParam.cipherModel);
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }
}

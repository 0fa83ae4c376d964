/*
 * Process-wide RSA holder: one lazily created instance keeps the current key pair, while its
 * encrypt and decrypt methods take encoded key bytes on each call instead of using that pair.
 * Public keys are parsed as X.509 encodings and private keys as PKCS#8, the formats RSA key
 * getEncoded returns, so bytes from getKeyPair() can be passed straight back in. Every JCA failure
 * is wrapped by PRException.of.
 */
package shz.p.coder;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import shz.p.Message;
import shz.p.PRException;
import shz.p.Validator;

/**
 * RSA非对称加解密
 *
 */
public final class RsaEncipher implements Serializable {
    private static final long serialVersionUID = -6327429785791566955L;

    private static final String KEY_ALGORITHM = "RSA";

    /**
     * 密钥大小,默认1024位,即128字节
     */
    private int keySize;
    private KeyPair keyPair;

    private static volatile RsaEncipher instance;

    private RsaEncipher(int keySize) {
        // Construction fails once instance is set, so no second object can be created after
        // getInstance has run, even through reflection.
        Validator.requireNon(instance != null, Message.IllegalStateException);

        this.initKeyPair(keySize);
    }

    /**
     * 初始化密钥
     *
     * @param keySize 密钥大小,默认1024位,即128字节
     */
    public void initKeyPair(int keySize) {
        try {
            // keySize is stored before generation so that the no-arg initKeyPair reuses it;
            // replacing keyPair changes it for every holder of the singleton.
            this.keySize = keySize;
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            keyPairGenerator.initialize(this.keySize);
            this.keyPair = keyPairGenerator.generateKeyPair();
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }

    /**
     * 初始化密钥对
     */
    public void initKeyPair() {
        this.initKeyPair(this.keySize);
    }

    /**
     * 获得RSA非对称加解密对象
     *
     * @param keySize 密钥大小,默认1024位,即128字节
     * @return RSA非对称加解密对象
     */
    public static RsaEncipher getInstance(int keySize) {
        // Double-checked locking on the volatile field; keySize matters only on the first call, so
        // getInstance(2048) after getInstance() still returns the 1024-bit instance.
        if (instance == null) {
            synchronized (RsaEncipher.class) {
                if (instance == null) {
                    instance = new RsaEncipher(keySize);
                }
            }
        }

        return instance;
    }

    /**
     * 获得RSA非对称加解密对象,默认密钥大小为1024
     *
     * @return RSA非对称加解密对象
     */
    public static RsaEncipher getInstance() {
        return getInstance(1024);
    }

    /**
     * Deserialisation yields the current singleton instead of a second copy.
     */
    private Object readResolve() {
        return instance;
    }

    /**
     * 使用公钥加密
     *
     * @param plaintext 明文
     * @param publicKey 公钥
     * @return 密文
     */
    public byte[] encryptByPublicKey(byte[] plaintext, byte[] publicKey) {
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey key = keyFactory.generatePublic(x509EncodedKeySpec);
            // The bare name RSA leaves mode and padding to the provider; with SunJCE that is
            // PKCS#1 v1.5, which caps plaintext at key bytes minus 11, e.g. 117 bytes for a
            // 1024-bit key, and gives 128-byte ciphertext.
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(plaintext);
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }

    /**
     * 使用私钥解密
     *
     * @param ciphertext 密文
     * @param privateKey 私钥
     * @return 明文
     */
    public byte[] decryptByPrivateKey(byte[] ciphertext, byte[] privateKey) {
        try {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey key = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(ciphertext);
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }

    /**
     * 使用私钥加密
     *
     * @param plaintext  明文
     * @param privateKey 私钥
     * @return 密文
     */
    public byte[] encryptByPrivateKey(byte[] plaintext, byte[] privateKey) {
        try {
            // Paired with decryptByPublicKey, so anyone with the public key can recover data that
            // only the private key holder could produce.
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey key = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(plaintext);
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }

    /**
     * 使用公钥解密
     *
     * @param ciphertext 密文
     * @param publicKey  公钥
     * @return 明文
     */
    public byte[] decryptByPublicKey(byte[] ciphertext, byte[] publicKey) {
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey key = keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(ciphertext);
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }

    /**
     * 获得密钥对
     *
     * @return 密钥对
     */
    public KeyPair getKeyPair() {
        return this.keyPair;
    }
}

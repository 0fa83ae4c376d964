/*
 * Fluent parameter holder for Encipher: get() creates an instance with defaults, and each setter
 * assigns one field and returns this for chaining. The fields are package-private and read
 * directly by Encipher, which is where they are validated; the setters check nothing.
 */
package shz.p.coder;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 此类定义了 {@link Encipher}的各种参数
 *
 */
public final class EncryptParam implements Serializable {
    private static final long serialVersionUID = 5465653308048318136L;
    /**
     * 随机算法,默认采用SHA1PRNG算法
     */
    String rngAlgorithm = "SHA1PRNG";
    /**
     * 随机算法提供商,默认采用SUN提供的算法
     */
    String provider = "SUN";
    /**
     * 生成密钥算法的种子
     */
    String seed;
    /**
     * 密钥大小(128、192或256),默认128,即16字节
     */
    Integer size = 128;
    /**
     * 加密所用的初始向量,为空时ECB模式不使用向量,其它模式以随机向量放在密文之前
     */
    byte[] iv;
    /**
     * 加密的算法/模式/填充,默认采用AES/CBC/PKCS5Padding模式
     */
    String cipherModel = "AES/CBC/PKCS5Padding";
    /**
     * 公钥
     */
    String publicKey;
    /**
     * 签名密钥
     */
    String signKey;

    private EncryptParam() {
    }

    /**
     * 获得一个实例
     *
     * @return 一个加密参数实例
     */
    public static EncryptParam get() {
        return new EncryptParam();
    }

    public EncryptParam rngAlgorithm(String rngAlgorithm) {
        this.rngAlgorithm = rngAlgorithm;
        return this;
    }

    public EncryptParam provider(String provider) {
        this.provider = provider;
        return this;
    }

    /**
     * Encipher.initKey calls getBytes on the seed, so it must be set before an Encipher is built
     * from these parameters.
     */
    public EncryptParam seed(String seed) {
        this.seed = seed;
        return this;
    }

    public EncryptParam size(Integer size) {
        this.size = size;
        return this;
    }

    /**
     * The array is kept by reference, so later changes by the caller alter what Encipher uses;
     * null and empty both select Encipher's no-IV path.
     */
    public EncryptParam iv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    /**
     * Encipher splits this on / and requires exactly three parts; the second part is compared with
     * ECB when decrypting without an IV.
     */
    public EncryptParam cipherModel(String cipherModel) {
        this.cipherModel = cipherModel;
        return this;
    }

    public EncryptParam publicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public EncryptParam signKey(String signKey) {
        this.signKey = signKey;
        return this;
    }

    @Override
    public String toString() {
        return "EncryptParam{" +
                "rngAlgorithm='" + rngAlgorithm + '\'' +
                ", provider='" + provider + '\'' +
                ", seed='" + seed + '\'' +
                ", size=" + size +
                ", iv=" + Arrays.toString(iv) +
                ", cipherModel='" + cipherModel + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", signKey='" + signKey + '\'' +
                '}';
    }
}

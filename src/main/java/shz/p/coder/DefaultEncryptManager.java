/*
 * Uses the RSA key pair of the shared RsaEncipher singleton for key exchange and request signing.
 * Subclasses can publish the public key, decrypt keys that peers encrypted with it, and verify
 * signatures built by sign: an MD5 hex over sorted field values plus a secret sign key, optionally
 * RSA-encrypted with the private key.
 */
package shz.p.coder;

import java.text.Collator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import shz.PropHelp;
import shz.R;
import shz.ToList;
import shz.p.Validator;

/**
 * 数据加密默认实现<br />
 * 注意,该类的子类必须为单例模式,因为构造会重置密钥
 *
 */
public abstract class DefaultEncryptManager implements EncryptManager {
    /**
     * The singleton is shared by every manager instance, and initKeyPair replaces its pair for all
     * of them; the byte fields hold the encodings read right after each reset.
     */
    protected final RsaEncipher rsaEncipher = RsaEncipher.getInstance();
    protected byte[] privateKey;
    protected byte[] publicKey;

    protected DefaultEncryptManager() {
        rsaEncipher.initKeyPair();
        this.privateKey = rsaEncipher.getKeyPair().getPrivate().getEncoded();
        this.publicKey = rsaEncipher.getKeyPair().getPublic().getEncoded();
    }

    public final String publicKey() {
        return encodeBytes(this.publicKey);
    }

    public final void resetKeyPair() {
        rsaEncipher.initKeyPair();
        this.privateKey = rsaEncipher.getKeyPair().getPrivate().getEncoded();
        this.publicKey = rsaEncipher.getKeyPair().getPublic().getEncoded();
    }

    public final String encryptKey(String key, String publicKey) {
        return encodeBytes(rsaEncipher.encryptByPublicKey(stringToBytes(key), decodeString(publicKey)));
    }

    protected final String decryptKey(String key) {
        return bytesToString(rsaEncipher.decryptByPrivateKey(decodeString(key), this.privateKey));
    }

    public final String sign(String signature) {
        return encodeBytes(rsaEncipher.encryptByPrivateKey(stringToBytes(signature), privateKey));
    }

    @Override
    public String sign(String signKey, Object data) {
        Map<String, ?> map;
        if (data instanceof Map) {
            // noinspection unchecked
            map = (Map<String, ?>) data;
        } else {
            map = PropHelp.fieldValueMap(data);
        }

        // 收集参与签名的键后排序
        List<String> list = ToList.get(map.size()).build();
        // Entries with null values and keys named null, sign or pl_sign in any case are skipped;
        // only values enter the string, joined without separators in Chinese-collation key order,
        // so {b=2, a=1, sign=x} with sign key k hashes "12k".
        map.forEach((k, v) -> {
            if (v == null) {
                return;
            }
            String s = k.toLowerCase(Locale.CHINA);
            // 排除null、sign及pl_sign键
            if ("null".equals(s) || "sign".equals(s) || "pl_sign".equals(s)) {
                return;
            }
            list.add(k);
        });
        list.sort(Collator.getInstance(Locale.CHINA));

        // md5
        return Coder.md5(stringToBytes(list.stream()
                .map(k -> String.valueOf(map.get(k)))
                .collect(Collectors.joining())
                + signKey));
    }

    @Override
    public final void checkSign(String signKey, String publicKey, String signature, Object data) {
        // 不为空则使用公钥解密签名
        if (R.nonBlank(publicKey)) {
            // A non-blank public key means the signature is treated as encrypted with the matching
            // private key, as sign(String) produces it, and it is decrypted before the compare.
            signature = bytesToString(rsaEncipher.decryptByPublicKey(decodeString(signature), decodeString(publicKey)));
        }
        Validator.requireNon(!Objects.equals(sign(signKey, data), signature), "无效签名");
    }
}

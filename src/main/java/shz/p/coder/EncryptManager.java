package shz.p.coder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 数据加密管理
 *
 */
public interface EncryptManager {

    /**
     * 签名
     *
     * @param signKey 签名密钥
     * @param data    被签名的数据(Map或对象)
     * @return 签名
     */
    String sign(String signKey, Object data);

    /**
     * 验签,失败时抛出异常
     *
     * @param signKey   签名密钥
     * @param publicKey 公钥,不为空时先用它解密签名
     * @param signature 签名
     * @param data      被签名的数据
     */
    void checkSign(String signKey, String publicKey, String signature, Object data);

    /**
     * Base64编码
     */
    default String encodeBytes(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Base64解码
     */
    default byte[] decodeString(String s) {
        return Base64.getDecoder().decode(s);
    }

    /**
     * UTF-8编码
     */
    default byte[] stringToBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * UTF-8解码
     */
    default String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

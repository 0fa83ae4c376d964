package shz.p.coder;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import shz.Constant;
import shz.IOHelp;
import shz.R;
import shz.p.PRException;
import shz.p.Validator;

/**
 * 编码助手类
 *
 */
public final class Coder {
    private Coder() {
        throw new IllegalStateException();
    }

    /**
     * 获得{@link MessageDigest}实例
     *
     * @param algorithm 算法名
     */
    private static MessageDigest getInstance(String algorithm) {
        // A new MessageDigest is created on every call because a digest object carries running
        // state; an unknown algorithm name surfaces as the wrapped NoSuchAlgorithmException.
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw PRException.of(e);
        }
    }

    /**
     * Hash编码
     *
     * @param bytes     被编码的数据
     * @param algorithm 算法名
     * @return Hash编码后的数据
     */
    public static byte[] hash(byte[] bytes, String algorithm) {
        MessageDigest instance = getInstance(algorithm);
        instance.update(bytes);
        return instance.digest();
    }

    /**
     * 转成16进制
     *
     * @param bytes 被转码的字节数组
     * @return 16进制字符串
     */
    public static String hexEncode(byte[] bytes) {
        if (R.isEmpty(bytes)) {
            return "";
        }
        // Each byte needs two characters, so 3 bytes give a 6-char array.
        char[] chars = new char[bytes.length << 1];
        int idx = 0;
        for (byte b : bytes) {
            // The unsigned shift plus the 0xF mask keeps both indexes in 0..15 even for negative
            // bytes: (byte) 0xAB gives indexes 10 and 11.
            chars[idx++] = Constant.ARRAY_16[(b >>> 4) & 0xF];
            chars[idx++] = Constant.ARRAY_16[b & 0xF];
        }
        return new String(chars);
    }

    /**
     * 转成字节数组
     *
     * @param s 十六进制编码的字符串
     * @return 字节数组
     */
    public static byte[] hexDecode(String s) {
        if (R.isBlank(s)) {
            return R.empty(byte[].class);
        }
        // An odd length cannot split into digit pairs, so it is passed to Validator.requireNon as
        // the failure condition, with the length in the message.
        Validator.requireNon((s.length() & 1) != 0, "非法十六进制编码,长度%d", s.length());
        byte[] bytes = new byte[s.length() >>> 1];
        for (int i = 0; i < s.length(); i += 2) {
            // Character.digit returns -1 for any non-hex char and accepts both letter cases, so
            // "0aF1" decodes to {0x0a, (byte) 0xf1}.
            int h = Character.digit(s.charAt(i), 16);
            int l = Character.digit(s.charAt(i + 1), 16);
            Validator.requireNon(h < 0 || l < 0, "%d或%d位置出现非法字符", i, i + 1);

            bytes[i >>> 1] = (byte) ((h << 4) | l);
        }
        return bytes;
    }

    /**
     * md5编码，并编码成16进制
     *
     * @param bytes 被编码的数据
     * @return md5编码后的16进制字符串
     */
    public static String md5(byte[] bytes) {
        return hexEncode(hash(bytes, "MD5"));
    }

    /**
     * sha256编码，并编码成16进制
     *
     * @param bytes 被编码的数据
     * @return sha256编码后的16进制字符串
     */
    public static String sha256(byte[] bytes) {
        return hexEncode(hash(bytes, "SHA-256"));
    }

    /**
     * HMAC SHA1编码，并编码成16进制
     *
     * @param bytes 被编码的数据
     * @param key   HMAC密钥
     * @return 编码后的16进制字符串
     */
    public static String hmacSha1(byte[] bytes, byte[] key) {
        // SecretKeySpec rejects a null or empty key with IllegalArgumentException; it is built
        // outside the try, so that failure is not wrapped.
        SecretKey secretKey = new SecretKeySpec(key, "HmacSHA1");
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
        } catch (NoSuchAlgorithmException |
                InvalidKeyException e) {
            throw PRException.of(e);
        }
        return hexEncode(mac.doFinal(bytes));
    }

    /**
     * Hash编码
     *
     * @param is        被编码的数据
     * @param algorithm 算法名
     * @return Hash编码后的数据
     */
    public static byte[] hash(InputStream is, String algorithm) {
        MessageDigest instance = getInstance(algorithm);
        // The callback gets a reused buffer and the count just read, so only the first len bytes
        // go into the digest; digest() runs after IOHelp.read returns.
        IOHelp.read(is, (buffer, len) -> instance.update(buffer, 0, len));
        return instance.digest();
    }

    /**
     * md5编码，并编码成16进制
     *
     * @param is 被编码的数据
     * @return md5编码后的16进制字符串
     */
    public static String md5(InputStream is) {
        return hexEncode(hash(is, "MD5"));
    }

    /**
     * Hash编码
     *
     * @param file      被编码的文件
     * @param algorithm 算法名
     * @return Hash编码后的数据
     */
    public static byte[] hash(File file, String algorithm) {
        return hash(IOHelp.getBis(file), algorithm);
    }

    /**
     * md5编码，并编码成16进制
     *
     * @param file 被编码的文件
     * @return md5编码后的16进制字符串
     */
    public static String md5(File file) {
        return hexEncode(hash(file, "MD5"));
    }

    /**
     * unicode编码,每个字符编码为\\u加四位16进制
     *
     * @param s 被编码的字符串
     * @return unicode编码后的字符串
     */
    public static String unicodeEncode(String s) {
        if (R.isBlank(s)) {
            return s;
        }
        // Every char becomes exactly six characters, a backslash-u plus four hex digits, hence the
        // capacity.
        StringBuilder sb = new StringBuilder(s.length() * 6);
        for (int i = 0; i < s.length(); i++) {
            sb.append("\\u");
            String hex = Integer.toHexString(s.charAt(i));
            if (hex.length() != 4) {
                if (hex.length() == 2) {
                    sb.append("00");
                } else if (hex.length() == 1) {
                    sb.append("000");
                } else {
                    sb.append("0");
                }
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * unicode解码
     *
     * @param s unicode编码的字符串
     * @return unicode解码后的字符串
     */
    public static String unicodeDecode(String s) {
        // Besides returning blank input unchanged, this guarantees a buffer of at least one char,
        // which addBuffer needs.
        if (R.isBlank(s)) {
            return s;
        }

        // Decoded chars are staged in at most 1024 chars and flushed to the builder whenever the
        // buffer fills.
        char[] buffer = new char[Math.min(1024, s.length())];
        AtomicInteger bufferOffset = new AtomicInteger();
        char[] array4 = new char[4];
        AtomicInteger array4Offset = new AtomicInteger();
        AtomicReference<Character> last = new AtomicReference<>();
        StringBuilder sb = new StringBuilder();
        unicodeDecode0(s, buffer, bufferOffset, array4, array4Offset, last, sb::append);
        // 存在剩余字符
        if (bufferOffset.get() > 0) {
            sb.append(buffer, 0, bufferOffset.get());
        }
        // 存在剩余的未成功形成unicode位的字符
        if (array4Offset.get() > 0) {
            sb.append(array4, 0, array4Offset.get());
        }
        // 至多只有一个剩下,且与array4只能存在一个
        if (last.get() != null) {
            sb.append(last.get());
        }
        return sb.toString();
    }

    /**
     * Scans s, with any carried char in front, writing decoded chars through addBuffer; on return
     * last holds the final char if the scan stopped just before it, else null.
     */
    private static void unicodeDecode0(String s,
                                       char[] buffer,
                                       AtomicInteger bufferOffset,
                                       char[] array4,
                                       AtomicInteger array4Offset,
                                       AtomicReference<Character> last,
                                       Consumer<char[]> consumer) {
        // last添加到s尾部
        int len = last.get() == null ? s.length() : s.length() + 1;
        int i = 0;
        // 存在未成功形成unicode位的字符
        if (array4Offset.get() > 0) {
            int min = Math.min(4 - array4Offset.get(), len);
            for (; i < min; i++) {
                array4[array4Offset.getAndIncrement() + i] = getChar(s, i, last);
            }

            // 依旧无法形成unicode位
            if (array4Offset.get() != 4) {
                last.set(null);
                return;
            }
            // 成功形成unicode位
            addBuffer(buffer, bufferOffset, parseChar(array4), consumer);
            array4Offset.set(0);
        }

        // Stops one short of the end, so the final char is never consumed here but stored in last
        // for the caller to append.
        while (i < len - 1) {
            char cu;

            char cur = getChar(s, i, last);
            // 出现u0000字样
            if (cur == '\\' && ((cu = getChar(s, i + 1, last)) == 'u' || cu == 'U')) {
                i += 2;
                int min = Math.min(len, i + 4);
                int mark = i;
                for (; i < min; i++) {
                    array4[i - mark] = getChar(s, i, last);
                }

                // 不足四位或非16进制,无法形成unicode位,\\u及其后字符原样保留
                if (min < mark + 4 || !isHex(array4)) {
                    addBuffer(buffer, bufferOffset, cur, consumer);
                    i = mark - 1;
                    continue;
                }
                // 成功形成unicode位
                addBuffer(buffer, bufferOffset, parseChar(array4), consumer);
            } else {
                addBuffer(buffer, bufferOffset, cur, consumer);
                i++;
            }
        }

        // 到了s的最后位
        if (i == len - 1) {
            // 记录最后位
            last.set(getChar(s, i, last));
        } else {
            last.set(null);
        }
    }

    /**
     * Indexes a virtual string with last, when set, placed before s: index 0 is last and index i
     * maps to s.charAt(i - 1).
     */
    private static char getChar(String s, int i, AtomicReference<Character> last) {
        if (last.get() == null) {
            return s.charAt(i);
        } else {
            if (i == 0) {
                return last.get();
            } else {
                return s.charAt(i - 1);
            }
        }
    }

    /**
     * Called only after a full four-char read, because the length test before it short-circuits,
     * so no stale chars from a shorter read are checked.
     */
    private static boolean isHex(char[] array4) {
        for (char c : array4) if (Character.digit(c, 16) < 0) return false;
        return true;
    }

    private static char parseChar(char[] array4) {
        return (char) Integer.parseInt(new String(array4), 16);
    }

    /**
     * Flushes before writing and only when full, so the consumer always receives a fully valid
     * array, and up to buffer.length chars can remain for the caller to append.
     */
    private static void addBuffer(char[] buffer, AtomicInteger bufferOffset, char c, Consumer<char[]> consumer) {
        if (bufferOffset.get() == buffer.length) {
            consumer.accept(buffer);
            bufferOffset.set(0);
        }
        buffer[bufferOffset.getAndIncrement()] = c;
    }

    /**
     * URL安全编码
     *
     * @param url     被编码的url
     * @param charset 编码
     * @return 编码后的url
     */
    public static String urlEncode(String url, Charset charset) {
        try {
            // Form encoding turns spaces into + rather than %20; the charset-name overload
            // declares UnsupportedEncodingException, which is wrapped here.
            return URLEncoder.encode(url, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw PRException.of(e);
        }
    }

    /**
     * URL安全编码,采用UTF-8编码
     *
     * @param url 被编码的url
     * @return 编码后的url
     */
    public static String urlEncode(String url) {
        return urlEncode(url, StandardCharsets.UTF_8);
    }

    /**
     * URL安全解码
     *
     * @param url     被解码的url
     * @param charset 编码
     * @return 解码后的url
     */
    public static String urlDecode(String url, Charset charset) {
        try {
            return URLDecoder.decode(url, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw PRException.of(e);
        }
    }

    /**
     * URL安全解码,采用UTF-8解码
     *
     * @param url 被解码的url
     * @return 解码后的url
     */
    public static String urlDecode(String url) {
        return urlDecode(url, StandardCharsets.UTF_8);
    }
}

/*
 * Sends HTTP(S) requests with HttpURLConnection and returns the response as a stream or a decoded
 * string. The full getIs chooses a proxy, applies the supplied SSLContext to HTTPS connections,
 * sets headers, writes any body and rejects every status but 200. The request methods read that
 * stream into a String. The short overloads fix POST or GET, no proxy, 10000 ms timeouts and
 * getDefaultSSLContext.
 */
package shz;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import shz.p.Message;
import shz.p.PRException;
import shz.p.Validator;
import shz.p.coder.Coder;

/**
 * @apiNote Http请求辅助
 */
public final class HttpHelp {

    private HttpHelp() {
        throw new IllegalStateException();
    }

    /**
     * Header set used when a request gives none: a mobile browser User-Agent, browser-style Accept
     * values and a UTF-8 JSON Content-Type.
     */
    public static Map<String, String> getDefaultHeaders() {
        return ToMap.get(8)
                .put("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/74.0.3729.131 Mobile Safari/537.36")
                .put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9," +
                        "image/webp,image/apng,*/*;q=0.8")
                .put("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6,zh-TW;q=0.4,ja;q=0.2,de;q=0.2")
                .put("Transfer-Encoding", "gzip, deflate")
                .put("Cache-Control", "max-age=0")
                .put("Connection", "keep-alive")
                .put("Content-Type", "application/json; charset=utf-8")
                .build();
    }

    /**
     * Adds Host, taken from the url by RegexHelp.getHost, to the map getDefaultHeaders returns.
     * getIs relies on this when the caller's headers are null or empty.
     */
    public static Map<String, String> getDefaultHeaders(final String url) {
        final Map<String, String> headers = getDefaultHeaders();
        headers.put("Host", RegexHelp.getHost(url));
        return headers;
    }

    /**
     * Each key and value is URL-encoded and prefixed with "&". If the url already holds "?", the
     * pairs are appended as they are; otherwise the first "&" is dropped and "?" added. For
     * example, "/p" with {a=1,b=2} gives "/p?a=1&b=2", and "/p?x=0" gives "/p?x=0&a=1&b=2". Pair
     * order follows the map's iteration.
     */
    public static String jointUrl(String url, Map<String, String> params) {
        if (R.isEmpty(params)) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        params.forEach((k, v) -> sb.append("&").append(Coder.urlEncode(k)).append("=").append(Coder.urlEncode(v)));
        return url.contains("?") ? url + sb.toString() : url + "?" + sb.substring(1);
    }

    public enum HttpMethod {
        GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS, TRACE, CONNECT;

        /**
         * Case-insensitive lookup. A null name, or one matching no constant, is reported as a
         * PRException carrying Message.UnsupportedOperationException.
         */
        public static HttpMethod get(String method) {
            try {
                return valueOf(method.toUpperCase());
            } catch (Exception e) {
                throw PRException.of(Message.UnsupportedOperationException);
            }
        }
    }

    /**
     * 禁用缓存
     *
     * @param url            url
     * @param sslContext     证书提供函数
     * @param header         请求头
     * @param method         请求方式
     * @param body           消息
     * @param proxyHost      代理地址
     * @param proxyPort      代理端口
     * @param connectTimeout 连接超时
     * @param readTimeout    读取超时
     * @return 流
     */
    public static InputStream getIs(String url, Supplier<SSLContext> sslContext,
                                    Map<String, String> header, HttpMethod method, byte[] body, String proxyHost,
                                    int proxyPort, int connectTimeout, int readTimeout) {
        Objects.requireNonNull(method);
        Validator.requireNonBlank(url);
        try {
            URL uri = new URL(url);
            HttpURLConnection conn;
            // A proxy is used only when the host is non-blank and the port positive; otherwise the
            // connection is direct.
            if (R.nonBlank(proxyHost) && proxyPort > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                conn = (HttpURLConnection) uri.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) uri.openConnection();
            }
            // The supplier is consulted only for HTTPS connections. A null SSLContext leaves the
            // connection's default socket factory in place, which absorbs getDefaultSSLContext's
            // null on failure.
            if (sslContext != null && conn instanceof HttpsURLConnection) {
                SSLContext ssl = sslContext.get();
                if (ssl != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
                }
            }
            // Null or empty headers are replaced by the defaults with Host, so the caller's map is
            // only read.
            if (R.isEmpty(header)) {
                header = getDefaultHeaders(url);
            }
            header.forEach(conn::setRequestProperty);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // setDoOutput must come before getOutputStream, and the body is written before
            // connect(). A null or empty body sends nothing, even for POST.
            if (R.nonEmpty(body)) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(body);
            }
            conn.connect();
            // requireNon throws when its condition holds, so every status except 200, including
            // 201 or 204, fails with the url and the server message.
            Validator.requireNon(HttpURLConnection.HTTP_OK != conn.getResponseCode(), "请求失败url:[%s],msg:[%s]",
                    url, conn.getResponseMessage());
            // The caller owns the returned stream and must close it.
            return conn.getInputStream();
        } catch (Throwable t) {
            // Every failure, from URL parsing through the status check, leaves through
            // PRException.of.
            throw PRException.of(t);
        }
    }

    /**
     * The method reference calls getDefaultSSLContext with no certificates, so HTTPS uses the
     * JVM's default trust.
     */
    public static InputStream getIs(String url, Map<String, String> header, byte[] body) {
        return getIs(url, HttpHelp::getDefaultSSLContext, header, HttpMethod.POST,
                body, null, 0, 10000, 10000);
    }

    /**
     * With no certificates, the JVM's default trust managers apply. Otherwise one trust manager
     * trusts a chain that leads, each certificate signed by the next, to one that any of the
     * certificates verifies (SSLContext.init uses only the first manager of a type). If context
     * creation fails, the result is null, which getIs treats as "keep default".
     */
    public static SSLContext getDefaultSSLContext(Certificate... certificates) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 未指定证书时使用系统默认的信任管理器
            sslContext.init(null, certificates.length == 0 ? null : new SSL509TrustManager[]{new SSL509TrustManager(certificates)}, null);
            return sslContext;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            return null;
        }
    }

    /**
     * Trust manager that getDefaultSSLContext installs when certificates are given; it keeps the
     * array as passed.
     */
    private static final class SSL509TrustManager implements X509TrustManager {
        private final Certificate[] certificates;

        public SSL509TrustManager(Certificate... certificates) {
            this.certificates = certificates;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Walks the chain from its first certificate. Each one must be within its validity
            // dates and is accepted at once if any given certificate's key verifies it; failing
            // that, the next chain certificate must have signed it. For example, with chain [leaf,
            // intermediate] and given {root}: the leaf fails against root but verifies with the
            // intermediate, then the intermediate verifies with root and the check returns.
            for (int j = 0; j < chain.length; j++) {
                X509Certificate cert = chain[j];
                cert.checkValidity();
                // Trusted once one of the certificates verifies it; else the next one in the chain must
                // verify it. At the chain's end the last certificate's failure is thrown.
                for (int i = 0; i < certificates.length; i++)
                    try {
                        cert.verify(certificates[i].getPublicKey());
                        return;
                    } catch (NoSuchAlgorithmException | InvalidKeyException |
                            NoSuchProviderException | SignatureException e) {
                        if (i == certificates.length - 1 && j == chain.length - 1) throw PRException.of(e);
                    }
                try {
                    cert.verify(chain[j + 1].getPublicKey());
                } catch (NoSuchAlgorithmException | InvalidKeyException |
                        NoSuchProviderException | SignatureException e) {
                    throw PRException.of(e);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * POST with default headers; a null body writes nothing.
     */
    public static InputStream getIs(String url, byte[] body) {
        return getIs(url, null, body);
    }

    /**
     * GET with default headers, no body, 10000 ms timeouts and JVM default trust.
     */
    public static InputStream getIs(String url) {
        return getIs(url, HttpHelp::getDefaultSSLContext, null, HttpMethod.GET,
                null, null, 0, 10000, 10000);
    }

    /**
     * Opens the stream through getIs with the same arguments, then reads the whole response via
     * IOHelp.getBr in the given charset into a StringWriter, so the entire body is held in memory.
     */
    public static String request(String url, Supplier<SSLContext> sslContext, Map<String, String> header,
                                 HttpMethod method, byte[] body, String proxyHost, int proxyPort,
                                 int connectTimeout, int readTimeout, Charset charset) {
        InputStream is = getIs(url, sslContext, header, method, body,
                proxyHost, proxyPort, connectTimeout, readTimeout);
        StringWriter sw = new StringWriter();
        IOHelp.read(IOHelp.getBr(is, charset), sw);
        return sw.toString();
    }

    /**
     * POST variant that decodes the response as UTF-8.
     */
    public static String request(String url, Map<String, String> header, byte[] body) {
        return request(url, HttpHelp::getDefaultSSLContext, header, HttpMethod.POST, body,
                null, 0, 10000, 10000, StandardCharsets.UTF_8);
    }

    public static String request(String url, byte[] body) {
        return request(url, null, body);
    }

    /**
     * GET counterpart of getIs(url) that returns the response decoded as UTF-8.
     */
    public static String request(String url) {
        return request(url, HttpHelp::getDefaultSSLContext, null, HttpMethod.GET, null,
                null, 0, 10000, 10000, StandardCharsets.UTF_8);
    }
}

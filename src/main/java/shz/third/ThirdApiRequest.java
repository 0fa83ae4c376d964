/*
 * Defines a third-party API call and its default settings: GET, null headers, body and proxy host,
 * proxy port 0, 10_000 for both timeouts, UTF-8 and the platform's default SSL context.
 * Implementations override only what differs.
 */
package shz.third;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import shz.HttpHelp;
import shz.p.PRException;

public interface ThirdApiRequest<D, T extends ThirdApiResponse> extends Serializable {
    String url();

    default SSLContext sslContext() {
        try {
            // NoSuchAlgorithmException is checked, so it is wrapped in an unchecked PRException to
            // keep the signature free of throws.
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            throw PRException.of(e);
        }
    }

    default Map<String, String> headers() {
        return null;
    }

    default HttpHelp.HttpMethod method() {
        return HttpHelp.HttpMethod.GET;
    }

    default String body() {
        return null;
    }

    default String proxyHost() {
        return null;
    }

    default int proxyPort() {
        return 0;
    }

    default int connectTimeout() {
        return 10_000;
    }

    default int readTimeout() {
        return 10_000;
    }

    default Charset charset() {
        return StandardCharsets.UTF_8;
    }

    T execute(D data);

    /**
     * Passes null, so init and execute implementations must accept null data.
     */
    default T execute() {
        return execute(null);
    }

    default void init(final D data) {
    }
}

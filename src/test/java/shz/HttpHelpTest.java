package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import shz.p.PRException;

class HttpHelpTest {

    @Test
    void getAndPostWithDefaultHeaders() throws Exception {
        String get = HttpHelp.request(TestSupport.url("/echo?a=1"));
        assertTrue(get.startsWith("GET /echo?a=1 \n"), get);
        assertTrue(get.contains("Mozilla/5.0"), get);

        String post = HttpHelp.request(TestSupport.url("/echo"), "{\"k\":\"值\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(post.startsWith("POST /echo {\"k\":\"值\"}"), post);

        try (InputStream is = HttpHelp.getIs(TestSupport.url("/is"))) {
            assertTrue(new String(IOHelp.read(is), StandardCharsets.UTF_8).startsWith("GET /is"));
        }
        String custom = HttpHelp.request(TestSupport.url("/h"), Collections.singletonMap("User-Agent", "me"), null);
        assertTrue(custom.startsWith("POST /h \nme"), custom);

        assertThrows(PRException.class, () -> HttpHelp.request(TestSupport.url("/missing")));
    }

    /**
     * A self-signed certificate for 127.0.0.1 made by the JDK's keytool, in dir/alias.p12
     */
    private static Certificate certificate(File dir, String alias) throws Exception {
        File store = new File(dir, alias + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias, "-ext", "san=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        return KeyStore.getInstance(store, "secret".toCharArray()).getCertificate(alias);
    }

    @Test
    void trustsAnyOfTheGivenCertificates(@TempDir File dir) throws Exception {
        Certificate a = certificate(dir, "a"), b = certificate(dir, "b");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(dir, "b.p12"), "secret".toCharArray()), "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
            for (Certificate[] trusted : new Certificate[][]{{b}, {a, b}, {b, a}})
                assertEquals("ok", HttpHelp.request(url, () -> HttpHelp.getDefaultSSLContext(trusted), null,
                        HttpHelp.HttpMethod.GET, null, null, 0, 5000, 5000, StandardCharsets.UTF_8));
            assertThrows(PRException.class, () -> HttpHelp.request(url, () -> HttpHelp.getDefaultSSLContext(a), null,
                    HttpHelp.HttpMethod.GET, null, null, 0, 5000, 5000, StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void jointUrlAndMethods() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("n", "中");
        assertEquals("http://h/p?q=a+b&n=%E4%B8%AD", HttpHelp.jointUrl("http://h/p", params));
        assertEquals("http://h/p?x=1&q=a+b&n=%E4%B8%AD", HttpHelp.jointUrl("http://h/p?x=1", params));
        assertEquals("http://h/p", HttpHelp.jointUrl("http://h/p", null));

        assertEquals(HttpHelp.HttpMethod.POST, HttpHelp.HttpMethod.get("post"));
        assertThrows(PRException.class, () -> HttpHelp.HttpMethod.get("fetch"));
        assertEquals("127.0.0.1", HttpHelp.getDefaultHeaders("http://127.0.0.1:8080/a").get("Host"));
    }
}

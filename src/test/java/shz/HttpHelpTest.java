/*
 * Exercises HttpHelp against live servers. Plain requests go to URLs from TestSupport, whose
 * responses echo the request. TLS requests go to HttpsServer instances built here on certificates
 * that keytool writes into a temporary folder. The TLS tests cover trusting the server's own
 * certificate at any position of the trusted array, and trusting only the root of a three-level
 * chain; each case is paired with a certificate that must be rejected. The last test checks query
 * building, method lookup and default headers without any network.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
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
        // The echoed text starts with the method, the path with its query, a space, the body
        // (empty here) and a newline, and it includes the default browser-like User-Agent.
        String get = HttpHelp.request(TestSupport.url("/echo?a=1"));
        assertTrue(get.startsWith("GET /echo?a=1 \n"), get);
        assertTrue(get.contains("Mozilla/5.0"), get);

        // Passing UTF-8 bytes as a body makes the request a POST, and the body comes back
        // unchanged.
        String post = HttpHelp.request(TestSupport.url("/echo"), "{\"k\":\"值\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(post.startsWith("POST /echo {\"k\":\"值\"}"), post);

        try (InputStream is = HttpHelp.getIs(TestSupport.url("/is"))) {
            assertTrue(new String(IOHelp.read(is), StandardCharsets.UTF_8).startsWith("GET /is"));
        }
        // A header map with a null body still sends POST, and the given User-Agent replaces the
        // default in the echo.
        String custom = HttpHelp.request(TestSupport.url("/h"), Collections.singletonMap("User-Agent", "me"), null);
        assertTrue(custom.startsWith("POST /h \nme"), custom);

        // Requesting the /missing path must surface as PRException rather than as a returned
        // string.
        assertThrows(PRException.class, () -> HttpHelp.request(TestSupport.url("/missing")));
    }

    /**
     * One password serves every generated store, its key entries and KeyStore.getInstance.
     */
    private static final char[] PASS = "secret".toCharArray();

    /**
     * A certificate for 127.0.0.1 made by the JDK's keytool in the given store, self-signed unless
     * more names a signer
     */
    private static Certificate certificate(File store, String alias, String... more) throws Exception {
        // keytool from the running JDK writes an RSA 2048 key pair into a PKCS12 store, valid for
        // two days, with a loopback IP subject alternative name so hostname checks pass; repeated
        // calls on one file add further aliases.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias,
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret"));
        command.addAll(Arrays.asList(more));
        // inheritIO sends keytool's output to the test log, and a nonzero exit fails here before
        // the store is read.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return KeyStore.getInstance(store, PASS).getCertificate(alias);
    }

    private static HttpsServer server(KeyStore store) throws Exception {
        // The store's key and certificate chain become the server identity; null trust managers
        // and a null random source leave the JSSE defaults.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which get reads back through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // Every path answers 200 with the two-byte body "ok"; the length passed to
        // sendResponseHeaders must match the bytes written.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String get(HttpsServer server, Certificate... trusted) {
        // The SSL context comes from getDefaultSSLContext(trusted); the asserts below show a
        // handshake succeeds only when a given certificate is the server's own or signs its chain.
        return HttpHelp.request("https://127.0.0.1:" + server.getAddress().getPort() + "/",
                () -> HttpHelp.getDefaultSSLContext(trusted), null, HttpHelp.HttpMethod.GET, null, null, 0, 5000,
                5000, StandardCharsets.UTF_8);
    }

    @Test
    void trustsAnyOfTheGivenCertificates(@TempDir File dir) throws Exception {
        Certificate a = certificate(new File(dir, "a.p12"), "a"), b = certificate(new File(dir, "b.p12"), "b");
        HttpsServer server = server(KeyStore.getInstance(new File(dir, "b.p12"), PASS));
        try {
            // The server presents b, so b alone and b beside a in either order must all be
            // accepted.
            for (Certificate[] trusted : new Certificate[][]{{b}, {a, b}, {b, a}})
                assertEquals("ok", get(server, trusted));
            // With only a trusted the handshake fails, and request reports it as PRException.
            assertThrows(PRException.class, () -> get(server, a));
        } finally {
            server.stop(0);
        }

        // the server's chain: a leaf signed by an intermediate signed by the root, and only the root is given
        File chain = new File(dir, "chain.p12");
        // bc:c marks root and inter as CAs so they may sign; -signer has keytool sign the new key
        // with that alias from the same store.
        Certificate root = certificate(chain, "root", "-ext", "bc:c");
        certificate(chain, "inter", "-ext", "bc:c", "-signer", "root");
        certificate(chain, "leaf", "-signer", "inter");
        // The combined store also holds the root and inter keys, so only leaf's key and chain are
        // copied into a new store; the server then presents leaf's chain through inter.
        KeyStore all = KeyStore.getInstance(chain, PASS), leaf = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises the empty store; without it setKeyEntry would fail.
        leaf.load(null, null);
        leaf.setKeyEntry("leaf", all.getKey("leaf", PASS), PASS, all.getCertificateChain("leaf"));
        HttpsServer chained = server(leaf);
        try {
            // Trusting root alone is enough because the chain leads from leaf through inter to
            // root, while an unrelated self-signed certificate is rejected.
            assertEquals("ok", get(chained, root));
            assertThrows(PRException.class, () -> get(chained, a));
        } finally {
            chained.stop(0);
        }
    }

    @Test
    void jointUrlAndMethods() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("n", "中");
        // Values are form-encoded in UTF-8, so the space becomes + and the non-ASCII character its
        // percent-escaped bytes; LinkedHashMap keeps q before n.
        assertEquals("http://h/p?q=a+b&n=%E4%B8%AD", HttpHelp.jointUrl("http://h/p", params));
        // An existing query is kept, and the new pairs follow it after &.
        assertEquals("http://h/p?x=1&q=a+b&n=%E4%B8%AD", HttpHelp.jointUrl("http://h/p?x=1", params));
        assertEquals("http://h/p", HttpHelp.jointUrl("http://h/p", null));

        // Method names match regardless of case, and an unknown name throws.
        assertEquals(HttpHelp.HttpMethod.POST, HttpHelp.HttpMethod.get("post"));
        assertThrows(PRException.class, () -> HttpHelp.HttpMethod.get("fetch"));
        // The default Host header holds the host without the port.
        assertEquals("127.0.0.1", HttpHelp.getDefaultHeaders("http://127.0.0.1:8080/a").get("Host"));
    }
}

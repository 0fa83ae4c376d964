package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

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

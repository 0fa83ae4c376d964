/*
 * Tests AbstractThirdApiRequest through Search, whose non-ignored, non-null fields become query
 * parameters. execute sends GET with those parameters, or POST with a JSON body, to a local test
 * server. The echoed request text is wrapped into Echo by analysis, and a failed call surfaces as
 * PRException.
 */
package shz.third;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import shz.HttpHelp;
import shz.TestSupport;
import shz.p.PRException;

class ThirdApiRequestTest {

    public static class Echo implements ThirdApiResponse {
        final String text;

        Echo(String text) {
            this.text = text;
        }
    }

    /**
     * A caller's request: its fields are the query parameters
     */
    static class Search extends AbstractThirdApiRequest<String, Echo> {
        /**
         * Collects every message passed to info, so the test can count them.
         */
        final List<String> log = new ArrayList<>();
        String q;
        Integer page = 2;
        String none;
        String path = "/search";
        boolean post;

        @Override
        protected void info(String msg) {
            log.add(msg);
        }

        @Override
        public void init(String data) {
            q = data;
        }

        @Override
        protected boolean ignoreField(String fieldName) {
            // Excludes log, path and post, which leaves q, page and none as candidate parameters.
            return super.ignoreField(fieldName) || fieldName.equals("log") || fieldName.equals("path") || fieldName.equals("post");
        }

        @Override
        public String url() {
            // GET appends the parameters through jointUrl, while POST sends the plain path and
            // carries q in the body instead.
            return post ? TestSupport.url(path) : jointUrl(TestSupport.url(path));
        }

        @Override
        public HttpHelp.HttpMethod method() {
            return post ? HttpHelp.HttpMethod.POST : HttpHelp.HttpMethod.GET;
        }

        @Override
        public String body() {
            return post ? "{\"q\":\"" + q + "\"}" : null;
        }

        @Override
        protected Echo analysis(String response) {
            return new Echo(response);
        }
    }

    @Test
    void executesGetAndPost() {
        Search get = new Search();
        // tCls resolves to Echo, the second type argument of Search.
        assertEquals(Echo.class, get.tCls);
        String text = get.execute("书").text;
        assertTrue(text.startsWith("GET /search?"), text);
        // The echo may show q either raw or percent-encoded, so both forms are accepted.
        assertTrue(text.contains("q=书") || text.contains("q=%E4%B9%A6"), text);
        assertTrue(text.contains("page=2"), text);
        // The echoed request carries a Mozilla/5.0 user agent that Search does not set itself.
        assertTrue(text.contains("Mozilla/5.0"), text);
        // One execute call logs two messages through info.
        assertEquals(2, get.log.size());

        Search post = new Search();
        post.post = true;
        assertTrue(post.execute("x").text.startsWith("POST /search {\"q\":\"x\"}"));

        Search missing = new Search();
        missing.path = "/missing";
        PRException e = assertThrows(PRException.class, () -> missing.execute("书"));
        // the url as it is, and the failure as the cause
        assertTrue(e.getMessage().contains("/missing?") && e.getMessage().contains("q=%E4%B9%A6"), e.getMessage());
        // The message keeps the url with its encoded query, and the server's Not Found error is
        // the cause.
        assertTrue(e.getCause().getMessage().contains("Not Found"), e.getCause().getMessage());
    }

    @Test
    void dataMapAndJointUrl() {
        Search search = new Search();
        search.init("a b");
        // Only q and page count: none is null, and the other three fields are ignored.
        assertEquals(2, search.dataMap().size());
        assertEquals("a b", search.dataMap().get("q"));
        String url = search.jointUrl("http://h/p");
        // Parameter order is not fixed, so either order passes. The space in "a b" is encoded as
        // "+".
        assertTrue(url.equals("http://h/p?q=a+b&page=2") || url.equals("http://h/p?page=2&q=a+b"), url);
        search.q = null;
        search.page = null;
        assertTrue(search.dataMap().isEmpty());
        // With no parameters left, jointUrl returns the url unchanged, without a trailing "?".
        assertEquals("http://h/p", search.jointUrl("http://h/p"));
    }
}

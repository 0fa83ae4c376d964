/*
 * Checks how Response and Message are built from throwables and from each other. It also checks
 * how PRException.exceptionCaught turns a throwable into a Response, passing only non-plain
 * failures to an error sink as code and message text.
 */
package shz.p;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class ResponseTest {

    @Test
    void failureResponsesFromThrowables() {
        Response<Object> notFound = Response.fail(PRException.of(Message.NOT_FOUND));
        assertEquals(404, notFound.getCode());
        assertEquals("资源不存在", notFound.getMsg());
        // A TimeoutException maps to 408.
        assertEquals(408, Response.fail(new TimeoutException()).getCode());
        // The InvocationTargetException is unwrapped: the cause's message is used with code 500,
        // and the given payload is kept.
        Response<String> target = Response.fail(new InvocationTargetException(new IllegalStateException("boom")), "p");
        assertEquals(500, target.getCode());
        assertEquals("boom", target.getMsg());
        assertEquals("p", target.getPayload());
        // With no message, the text is expected to point at where the exception was thrown, which
        // here names the test class.
        assertTrue(Response.fail(new IllegalStateException()).getMsg().contains("ResponseTest"));
        // A null throwable maps to the shared SERVER_ERROR instance.
        assertSame(PRException.SERVER_ERROR, PRException.of((Throwable) null));
        // Unwrapping also reaches a PRException cause, so its 400 is kept instead of 500.
        assertEquals(400, PRException.of(new InvocationTargetException(PRException.of(Message.fail("bad")))).msg().code());
    }

    @Test
    void exceptionCaughtReportsAllButPlainFailures() {
        List<String> errors = new ArrayList<>();
        // A plain failure from Message.fail gives 400 with %s filled in, and nothing is reported.
        Response<?> plain = PRException.exceptionCaught(PRException.of(Message.fail("参数%s错误", "x")), errors::add);
        assertEquals(400, plain.getCode());
        assertEquals("参数x错误", plain.getMsg());
        assertTrue(errors.isEmpty());
        // An unknown exception yields the shared SERVER_ERROR response, and the sink gets code 500
        // with the original message.
        assertSame(Response.SERVER_ERROR, PRException.exceptionCaught(new RuntimeException("db down"), errors::add));
        assertEquals(429, PRException.exceptionCaught(PRException.of(Message.TOO_MANY_REQUESTS), errors::add).getCode());
        assertEquals(List.of("code:500,msg:db down", "code:429,msg:服务器繁忙，请稍后再试"), errors);
    }

    @Test
    void messagesAndMapping() {
        assertFalse(Message.ok().error());
        assertEquals(200, Message.ok("done").code());
        // fail with no text defaults to 500, while fail with text defaults to 400, as
        // Response.fail("x", 1) also shows below.
        assertEquals(500, Message.fail(null).code());
        assertEquals(403, Message.fail(403, "no").code());
        // 200 is the success code, so it cannot label a failure.
        assertThrows(IllegalStateException.class, () -> Message.fail(200, "x"));
        assertEquals(404, Message.of(Response.fail(Message.NOT_FOUND)).code());
        assertEquals("成功", Message.of(Response.ok(1)).msg());
        assertEquals(500, Message.of(new RuntimeException("x")).code());

        Response<Integer> ok = Response.ok(2);
        assertEquals(4, Response.of(ok, (Integer i) -> i * 2).getPayload());
        // A failed response is not short-circuited: the code stays 403, and the mapper still runs,
        // giving payload 1.
        Response<Integer> mapped = Response.of(Response.fail(Message.FORBIDDEN), (Object o) -> 1);
        assertEquals(403, mapped.getCode());
        assertEquals(1, mapped.getPayload());
        // false maps to an error response.
        assertTrue(Response.of(false).error());
        assertEquals(400, Response.fail("x", 1).getCode());
        assertThrows(IllegalStateException.class, () -> Response.fail(200, "x"));
    }
}

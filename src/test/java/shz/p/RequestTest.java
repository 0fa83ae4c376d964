/*
 * Drives Request.invoke with RPC payloads that name a class, a method, an optional return type,
 * parameter type names and arguments. The instance comes either from a bean function passed to
 * invoke or from class data in the payload, as raw class bytes or a class folder. Each result is a
 * Response whose payload pairs the request id with the method's return value. Failures come back
 * as error responses, not exceptions.
 */
package shz.p;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.TestSupport;

class RequestTest {

    public static class Calc {
        public int add(int a, int b) {
            return a + b;
        }

        public Response<String> check(String s) {
            // Returning a Response lets the test check that a failure returned by the method
            // becomes the call's response.
            return s.isEmpty() ? Response.fail("空") : Response.ok(s);
        }

        public void touch() {
        }

        public int fail() {
            // Thrown to check that the exception message becomes the response message.
            throw new IllegalStateException("failed");
        }
    }

    private static <U> Response<IdPayload<String, U>> call(String id, String method, String rtype, String[] ptypes, Object[] args, Object data) {
        // The bean function builds a fresh Calc whatever class is requested.
        return Request.of(id, RpcPayload.of(Calc.class.getName(), method, rtype, ptypes, args, data)).invoke(c -> new Calc());
    }

    @Test
    void invokeThroughABeanFunction() {
        Response<IdPayload<String, Integer>> r = call("1", "add", null, new String[]{"int", "int"}, new Object[]{2, 3}, null);
        assertFalse(r.error());
        assertEquals("1", r.getPayload().id());
        assertEquals(5, r.getPayload().payload());
        // Naming the return type int gives the same result as leaving it null.
        assertEquals(7, RequestTest.<Integer>call("2", "add", "int", new String[]{"int", "int"}, new Object[]{3, 4}, null).getPayload().payload());
        // A void method yields a null payload but still a successful response.
        assertNull(call("3", "touch", null, new String[0], new Object[0], null).getPayload().payload());

        Response<IdPayload<String, String>> answered = call("4", "check", null, new String[]{"java.lang.String"}, new Object[]{"ok"}, null);
        assertEquals("ok", answered.getPayload().payload());
        Response<IdPayload<String, String>> refused = call("5", "check", null, new String[]{"java.lang.String"}, new Object[]{""}, null);
        // The inner failure's code and message are carried out, and the request id is still
        // attached.
        assertEquals(400, refused.getCode());
        assertEquals("空", refused.getMsg());
        assertEquals("5", refused.getPayload().id());
        assertEquals("failed", call("6", "fail", null, new String[0], new Object[0], null).getMsg());
    }

    @Test
    void invokeClassBytesAndClassFolder(@TempDir File dir) throws Exception {
        // Compiled at run time into the temp folder, so the class is on no class path the test's
        // loader sees; it adds 100, so 1 + 2 gives 103.
        File classFile = TestSupport.compile(dir, "gen.Adder", "package gen; public class Adder { public int add(int a, int b) { return a + b + 100; } }");
        // Class data passed as bytes, with no folder.
        Request.ClassInfo bytes = new Request.ClassInfo(null, new Object[0], Files.readAllBytes(classFile.toPath()));
        Response<IdPayload<Long, Integer>> r = Request.of(9L, RpcPayload.of("gen.Adder", "add", "int", new String[]{"int", "int"}, new Object[]{1, 2}, bytes)).invoke();
        assertEquals(103, r.getPayload().payload());

        // Only the folder is given here, with no bean function passed; the class is expected to be
        // loaded from the folder, giving 2 + 2 + 100 = 104.
        Request.ClassInfo folder = new Request.ClassInfo(dir.getPath(), new Object[0], null);
        Response<IdPayload<Long, Integer>> f = Request.of(9L, RpcPayload.of("gen.Adder", "add", null, new String[]{"int", "int"}, new Object[]{2, 2}, folder)).invoke(null);
        assertEquals(104, f.getPayload().payload());
    }

    @Test
    void refusals() {
        // Each refusal gets its own message: a blank id, a blank method name, a payload that is
        // not an RpcPayload, and an unknown class with neither bean function nor class data.
        assertEquals(Request.MISSING_ID.msg(), call(" ", "add", null, new String[0], new Object[0], null).getMsg());
        Response<IdPayload<String, Object>> blank = call("1", " ", null, new String[0], new Object[0], null);
        assertEquals(Request.RPC_MISSING_CLASS_NAME_OR_METHOD_NAME.msg(), blank.getMsg());
        assertEquals(Message.IllegalStateException.msg(), Request.of("1", "not rpc").invoke().getMsg());
        Response<?> noInstance = Request.of("1", RpcPayload.of("no.Such", "m", null, new String[0], new Object[0], null)).invoke(null);
        assertEquals(Request.RPC_MISSING_INSTANCE.msg(), noInstance.getMsg());
    }
}

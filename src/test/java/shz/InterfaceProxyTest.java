/*
 * Checks that InterfaceProxy builds an interface implementation whose calls all go to one executor
 * lambda. The executor receives the invoked Method and its argument array and returns the result.
 * The tests cover checking results against the declared return type, Object methods that never
 * reach the executor, and refusal of a type with no interfaces. They also cover the flag that
 * turns on saving generated proxy classes.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import shz.p.PRException;

class InterfaceProxyTest {

    public interface Calc {
        int add(int a, int b);

        String name();

        void ping();
    }

    @Test
    void answersThroughItsExecutor() {
        List<String> calls = new ArrayList<>();
        // The executor records each method name, so the last assertion can show which calls
        // reached it.
        Calc calc = InterfaceProxy.getProxy(Calc.class, p -> {
            calls.add(p.getMethod().getName());
            switch (p.getMethod().getName()) {
                case "add":
                    return (int) p.getArgs()[0] + (int) p.getArgs()[1];
                case "ping":
                    // Returned for a void method; the test expects the value to be dropped without
                    // error.
                    return "ignored";
                default:
                    return null;
            }
        });
        assertEquals(5, calc.add(2, 3));
        assertNull(calc.name());
        calc.ping();
        // toString and equals are expected to be answered by the proxy itself: neither appears in
        // calls, and equals is identity, so a second proxy over the same interface is unequal.
        assertEquals("", calc.toString());
        assertTrue(calc.equals(calc));
        assertFalse(calc.equals(InterfaceProxy.getProxy(Calc.class, p -> null)));
        assertEquals(java.util.Arrays.asList("add", "name", "ping"), calls);
    }

    @Test
    void refusesResultsThatDoNotFit() {
        Calc nulls = InterfaceProxy.getProxy(Calc.class, p -> null);
        // A null result cannot become add's primitive int, and a Long is accepted for neither int
        // nor String, so each call is expected to throw PRException.
        assertThrows(PRException.class, () -> nulls.add(1, 1));
        Calc wrong = InterfaceProxy.getProxy(Calc.class, p -> 1L);
        assertThrows(PRException.class, () -> wrong.add(1, 1));
        assertThrows(PRException.class, wrong::name);
        // Object implements no interfaces, so there is nothing to proxy.
        assertThrows(IllegalArgumentException.class, () -> InterfaceProxy.getProxy(Object.class, p -> null));
        // a class is proxied through the interfaces it declares
        Runnable r = (Runnable) InterfaceProxy.getProxy(Thread.class, p -> null);
        r.run();
    }

    @Test
    void savesGeneratedClassesOnRequest() {
        String key = "jdk.proxy.ProxyGenerator.saveGeneratedFiles";
        try {
            // Passing true is expected to set the JDK proxy generator property; the finally block
            // clears it so later tests in the same JVM do not write class files.
            InterfaceProxy.getProxy(Calc.class, p -> null, true);
            assertEquals("true", System.getProperty(key));
        } finally {
            System.clearProperty(key);
        }
    }
}

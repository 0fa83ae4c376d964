/*
 * Redirects System.out and System.err into buffers to check which stream each Log level writes to,
 * and the exact text: class name, a newline, the message, then the platform line separator.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import shz.p.Message;
import shz.p.PRException;

class LogTest {

    @Test
    void writesTypeThenMessage() {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(o, true));
            System.setErr(new PrintStream(e, true));
            Log log = new Log();
            log.info(LogTest.class, "started");
            log.debug(null, "d");
            log.error(LogTest.class, PRException.of(Message.NOT_FOUND));
            log.fatal(null, "f");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String n = System.lineSeparator();
        // A null type leaves an empty first line; info and debug go to out, error and fatal go to
        // err, and the error entry shows the exception's message.
        assertEquals("shz.LogTest\nstarted" + n + "\nd" + n, o.toString());
        assertEquals("shz.LogTest\n资源不存在" + n + "\nf" + n, e.toString());
    }
}

package shz;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helpers: classes compiled at run time, out of the test class path, and an HTTP echo server
 * on 127.0.0.1.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Compiles source of the class className into dir and returns the .class file
     */
    public static File compile(File dir, String className, String source) throws IOException {
        File java = new File(dir, "src/" + className.replace('.', '/') + ".java");
        java.getParentFile().mkdirs();
        Files.write(java.toPath(), source.getBytes(StandardCharsets.UTF_8));
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), java.getPath()) != 0)
            throw new IllegalStateException("compilation failed");
        return new File(dir, className.replace('.', '/') + ".class");
    }

    private static HttpServer server;

    /**
     * The URL of path on a server of 127.0.0.1, started on an ephemeral port at the first call. It
     * answers every request with "METHOD path?query body" and, on a second line, the User-Agent
     * header; /missing answers 404.
     */
    public static synchronized String url(String path) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", exchange -> {
                byte[] body = IOHelp.read(exchange.getRequestBody());
                String agent = exchange.getRequestHeaders().getFirst("User-Agent");
                byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(body, StandardCharsets.UTF_8) + "\n" + agent).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}

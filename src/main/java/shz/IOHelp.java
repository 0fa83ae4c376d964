package shz;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import shz.p.PRException;

/**
 * IO helpers. Every read closes what it read; IOException is rethrown through PRException.
 */
public final class IOHelp {

    private IOHelp() {
        throw new IllegalStateException();
    }

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    public static BufferedInputStream getBis(File file) {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * Creates the parent folders of path when they are missing
     */
    public static BufferedOutputStream getBos(String path) {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            return new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedReader getBr(File file) {
        return getBr(getBis(file), StandardCharsets.UTF_8);
    }

    public static BufferedReader getBr(InputStream is, Charset charset) {
        return new BufferedReader(new InputStreamReader(is, charset));
    }

    /**
     * All bytes of the stream; an empty array for a null stream
     */
    public static byte[] read(InputStream is) {
        if (is == null) return R.empty(byte[].class);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        read(is, (buffer, len) -> bos.write(buffer, 0, len));
        return bos.toByteArray();
    }

    /**
     * Hands the stream to consumer chunk by chunk: the buffer and the count of bytes read into it
     */
    public static void read(InputStream is, BiConsumer<byte[], Integer> consumer) {
        try {
            byte[] buffer = new byte[8192];
            for (int len; (len = is.read(buffer)) != -1; )
                consumer.accept(buffer, len);
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            close(is);
        }
    }

    public static void read(BufferedReader br, Consumer<String> consumer) {
        try {
            for (String line; (line = br.readLine()) != null; )
                consumer.accept(line);
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            close(br);
        }
    }

    /**
     * Copies reader into writer; the reader is closed, the writer is left open
     */
    public static void read(Reader reader, Writer writer) {
        try {
            char[] buffer = new char[8192];
            for (int len; (len = reader.read(buffer)) != -1; )
                writer.write(buffer, 0, len);
            writer.flush();
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            close(reader);
        }
    }

    /**
     * A string with a URL scheme opens as a URL, any other as a class-path resource or else as a file path
     */
    public static InputStream getIsFromURL(String path) {
        try {
            if (path.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) return new URL(path).openStream();
        } catch (IOException e) {
            throw PRException.of(e);
        }
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        return is != null ? is : getBis(new File(path));
    }
}

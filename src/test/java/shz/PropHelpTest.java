/*
 * Exercises PropHelp loading Properties from a class-path name, a file path and a file URI. It
 * then binds them onto objects whose fields are matched by name, with dotted keys filling nested
 * objects. It also checks two reverse views: a map from dotted field path to the class that
 * declares the field, and a map from the same paths to field values rendered as strings.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropHelpTest {

    public enum Level {LOW, HIGH}

    public static class Db {
        String host;
        int port;
    }

    public static class Config {
        String name;
        int port;
        Double ratio;
        LocalDateTime start;
        Level level;
        /**
         * Holds a default, so the test can show that a dropped blank property leaves the field
         * untouched.
         */
        String empty = "kept";
        Db db;
    }

    public static class Node {
        String name;
        /**
         * A field of its own type; fieldClassMap(Node) is expected to hold only name, with no
         * entry for next.
         */
        Node next;
    }

    @Test
    void propertiesFromFileAndClassPath(@TempDir File dir) throws Exception {
        Properties prop = PropHelp.getProp("app.properties");
        assertEquals("demo", prop.getProperty("name"));
        // blank values are dropped
        assertFalse(prop.containsKey("empty"));

        File file = new File(dir, "x.properties");
        // The second entry's value is a single space, so only k survives and both loads give one
        // entry.
        Files.write(file.toPath(), "k=v\nblank= ".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, PropHelp.getProp(file.getPath()).size());
        assertEquals(1, PropHelp.getProp(file.toURI().toString()).size());
    }

    @Test
    void toObjectWithNestedKeys() {
        // Besides strings, the expected values show conversion to int, Double, LocalDateTime and
        // an enum by constant name.
        Config config = PropHelp.toObject(Config.class, "app.properties");
        assertEquals("demo", config.name);
        assertEquals(8080, config.port);
        assertEquals(0.5, config.ratio);
        assertEquals(LocalDateTime.of(2024, 3, 5, 8, 7), config.start);
        assertEquals(Level.HIGH, config.level);
        assertEquals("kept", config.empty);
        assertEquals("127.0.0.1", config.db.host);
        assertEquals(5432, config.db.port);

        Properties none = new Properties();
        none.setProperty("name", "n");
        // a key that only starts with the field's name is not under it
        none.setProperty("dbName", "x");
        // Only name is bound; since no key starts with db., the nested object is never created and
        // stays null.
        Config plain = PropHelp.toObject(Config.class, none);
        assertEquals("n", plain.name);
        assertNull(plain.db);
    }

    @Test
    void fieldMaps() {
        Map<String, Class<?>> classes = PropHelp.fieldClassMap(Config.class);
        assertEquals(Config.class, classes.get("port"));
        assertEquals(Db.class, classes.get("db.host"));
        // Eight entries: the six leaf fields of Config plus db.host and db.port, with db itself
        // replaced by its leaves rather than listed.
        assertEquals(8, classes.size());
        // a field that points back to a type on the path is not followed
        assertEquals(Collections.singletonMap("name", Node.class), PropHelp.fieldClassMap(Node.class));

        Config config = PropHelp.toObject(Config.class, "app.properties");
        Map<String, String> values = PropHelp.fieldValueMap(config);
        assertEquals("8080", values.get("port"));
        assertEquals("5432", values.get("db.port"));
        assertEquals("HIGH", values.get("level"));
        // The predicate keeps only the fields it accepts, so only name is rendered.
        assertEquals(1, PropHelp.fieldValueMap(config, f -> f.getName().equals("name")).size());
    }
}

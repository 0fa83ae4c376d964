/*
 * Runs a short demo of the library: a two-entry LRU cache, an MD5 digest, a parsed time string,
 * and a properties file loaded into the nested Config and Db classes.
 */
import java.nio.charset.StandardCharsets;

import shz.PropHelp;
import shz.TimeHelp;
import shz.p.coder.Coder;
import shz.s.cache.LRUCache;

/**
 * A caller of the library: run from the repository root as README shows.
 */
public class Example {

    public static class Db {
        String host;
        int port;
    }

    public static class Config {
        String name;
        Db db;
    }

    public static void main(String[] args) {
        LRUCache<String, String> cache = new LRUCache<>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        // Reading a makes b the least recently used entry, so putting c past the capacity of 2 is
        // expected to evict b and keep a, which the print checks.
        cache.get("a");
        cache.put("c", "3");
        System.out.println("LRU keeps a: " + cache.containsKey("a") + ", b evicted: " + !cache.containsKey("b"));

        System.out.println("md5(hello) = " + Coder.md5("hello".getBytes(StandardCharsets.UTF_8)));
        System.out.println("parse(2024/3/5 8:7) = " + TimeHelp.parse("2024/3/5 8:7"));

        Config config = PropHelp.toObject(Config.class, "example/example.properties");
        System.out.println("config: " + config.name + " -> " + config.db.host + ":" + config.db.port);
    }
}

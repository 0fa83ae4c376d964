package shz;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import shz.p.PRException;

/**
 * File helpers
 */
public final class FileHelp {

    private FileHelp() {
        throw new IllegalStateException();
    }

    /**
     * The file at path, else the class-path resource of that name
     */
    public static File findFile(String path) {
        File file = new File(path);
        if (file.exists()) return file;
        URL url = Thread.currentThread().getContextClassLoader().getResource(path);
        return url == null ? file : urlToFile(url);
    }

    public static File urlToFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw PRException.of(e);
        }
    }

    /**
     * Adds every line of the file to lines
     */
    public static void readString(String path, List<String> lines) {
        IOHelp.read(IOHelp.getBr(findFile(path)), lines::add);
    }

    /**
     * Every file below folder, depth first and sorted by name, so that each walk has the same order
     */
    public static void consumer(String folder, Consumer<File> consumer) {
        walk(findFile(folder), consumer);
    }

    private static void walk(File file, Consumer<File> consumer) {
        File[] files = file.listFiles();
        if (files == null) return;
        Arrays.sort(files, Comparator.comparing(File::getName));
        for (File f : files)
            if (f.isDirectory()) walk(f, consumer);
            else consumer.accept(f);
    }

    /**
     * Every file below folder with the folder its converted copy goes to: the same relative place
     * under the sibling folder named folder + "-converted", so the sources are never overwritten
     */
    public static void consumer(String folder, BiConsumer<File, File> consumer) {
        File root = findFile(folder).getAbsoluteFile().toPath().normalize().toFile();
        String out = new File(root.getParentFile(), root.getName() + "-converted").getPath();
        int start = root.getPath().length();
        walk(root, f -> consumer.accept(f, new File(out + f.getParent().substring(start))));
    }
}

/*
 * Tests ImageHelp on images drawn in memory and on files in a JUnit temporary folder. It covers
 * PNG reading and writing, gray and RGB conversion, byte and string forms, resizing, rendering
 * text into images, tiling images or characters into grids, and converting a folder tree. Small
 * helpers build solid-colour images and inspect pixels. They compare colours within a tolerance
 * and detect drawn text by a low blue value.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageHelpTest {

    private static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private static BufferedImage filled(int w, int h, Color color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    /**
     * Only the low byte, the blue channel, is tested, so dark text on white is found while a blue
     * or white background is not.
     */
    private static boolean hasDark(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFF) < 128) return true;
        return false;
    }

    private static void assertColor(Color expected, BufferedImage image, int x, int y) {
        Color c = new Color(image.getRGB(x, y));
        // A tolerance of 16 per channel absorbs small colour shifts from scaling and conversion.
        assertTrue(Math.abs(c.getRed() - expected.getRed()) < 16 && Math.abs(c.getGreen() - expected.getGreen()) < 16
                && Math.abs(c.getBlue() - expected.getBlue()) < 16, c + " at " + x + "," + y);
    }

    @Test
    void readWriteAndTransforms(@TempDir File dir) throws Exception {
        BufferedImage image = filled(20, 10, new Color(200, 100, 50));
        // The a subfolder does not exist yet, so write must create the missing parent folders.
        String path = new File(dir, "a/b.png").getPath();
        ImageHelp.write(image, path);
        BufferedImage back = ImageHelp.read(path);
        assertEquals(20, back.getWidth());
        // PNG is lossless, so a pixel read back equals the original exactly.
        assertEquals(image.getRGB(3, 3), back.getRGB(3, 3));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        assertEquals(image.getRGB(0, 0), ImageHelp.read(png.toByteArray()).getRGB(0, 0));

        BufferedImage gray = ImageHelp.toGray(image);
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, gray.getType());
        byte[] bytes = ImageHelp.toBytes(gray);
        // A 20 by 10 gray image gives 200 bytes, one per pixel.
        assertEquals(200, bytes.length);
        // toStr and strToBytes round-trip the bytes, and a blank string decodes to no bytes.
        assertArrayEquals(bytes, ImageHelp.strToBytes(ImageHelp.toStr(gray)));
        assertEquals(0, ImageHelp.strToBytes(" ").length);
        assertEquals(BufferedImage.TYPE_INT_RGB, ImageHelp.toRgb(gray).getType());

        // resize keeps the source image type; scale by 0.5 turns height 10 into 5, and scale with
        // a width and height gives exactly 40 by 30.
        BufferedImage small = ImageHelp.resize(image, 10, 5);
        assertEquals(10, small.getWidth());
        assertEquals(image.getType(), small.getType());
        assertEquals(5, ImageHelp.scale(image, 0.5).getHeight());
        assertEquals(40, ImageHelp.scale(image, 40, 30).getWidth());
        assertEquals(30, ImageHelp.scale(image, 40, 30).getHeight());
    }

    @Test
    void fromStrAndFromFile(@TempDir File dir) throws Exception {
        // The top-right pixel stays background white, while the drawn text leaves dark pixels
        // somewhere.
        BufferedImage whole = ImageHelp.fromStr("AB", 60, 30, "Dialog", Font.PLAIN, 20, 5, 25);
        assertEquals(60, whole.getWidth());
        assertColor(Color.WHITE, whole, 59, 0);
        assertTrue(hasDark(whole));
        // one character at a time, wrapping at the right limit
        BufferedImage each = ImageHelp.fromStr("ABCDEF", 60, 60, "Dialog", Font.PLAIN, 14, 2, 14, 20, 20, 20);
        // Dark pixels from y 22 down show that characters continued on a second line.
        assertTrue(hasDark(each.getSubimage(0, 22, 60, 38)));
        // columns at 10, 30, 50 and 70; x 90 lies in the 20 pixel right margin
        BufferedImage margin = ImageHelp.fromStr("ABCDEF", 100, 60, "Dialog", Font.PLAIN, 12, 10, 20, 20, 25, 20);
        assertTrue(hasDark(margin.getSubimage(0, 25, 100, 35)));
        assertFalse(hasDark(margin.getSubimage(85, 0, 15, 60)));
        assertTrue(hasDark(ImageHelp.fromStr("Hello", 120, 40, "Dialog", Font.PLAIN)));

        File text = new File(dir, "t.txt");
        Files.write(text.toPath(), "line\tone\nline two".getBytes(StandardCharsets.UTF_8));
        // The first text line must land in the top 20 rows and the second from y 22, so the
        // newline starts a new line.
        BufferedImage file = ImageHelp.fromFile(text.getPath(), 120, 60, "Dialog", Font.PLAIN, 14, 2, 16, 20);
        assertTrue(hasDark(file.getSubimage(0, 0, 120, 20)));
        assertTrue(hasDark(file.getSubimage(0, 22, 120, 20)));
    }

    @Test
    void tilesFromImagesAndText(@TempDir File dir) throws Exception {
        Iterator<Color> colors = Arrays.asList(COLORS).iterator();
        // Four tiles in a 100 by 100 canvas form a 2 by 2 grid of 50 pixel cells filled row by
        // row; tile i is centred at (25 + i%2*50, 25 + i/2*50), e.g. i = 3 at (75, 75), and the
        // supplier's null ends the input after four.
        BufferedImage grid = ImageHelp.fromImages(() -> colors.hasNext() ? filled(8, 8, colors.next()) : null, 100, 100, 4, false, false);
        assertEquals(100, grid.getHeight());
        for (int i = 0; i < 4; i++) assertColor(COLORS[i], grid, 25 + i % 2 * 50, 25 + i / 2 * 50);
        // with cut only the used row stays; compress brings it back to w*h
        assertEquals(50, ImageHelp.fromImages(() -> filled(8, 8, Color.RED), 100, 100, 2, true, false).getHeight());
        // The supplier here never returns null, so the cell count bounds how many tiles are taken;
        // the short overload keeps the full 100 height.
        assertEquals(100, ImageHelp.fromImages(() -> filled(8, 8, Color.RED), 100, 100, 2).getHeight());
        // more cells than fit at the smallest side: the height grows past h
        assertEquals(6, ImageHelp.fromImages(() -> filled(1, 1, Color.RED), 2, 2, 12, true, false).getHeight());

        File images = new File(dir, "images");
        for (int i = 0; i < 4; i++) ImageHelp.write(filled(8, 8, COLORS[i]), new File(images, i + ".png").getPath());
        // The colours checked show the folder's files are placed in the order 0.png to 3.png.
        BufferedImage folder = ImageHelp.fromImages(images.getPath(), 100, 100);
        for (int i = 0; i < 4; i++) assertColor(COLORS[i], folder, 25 + i % 2 * 50, 25 + i / 2 * 50);
        // a file that no reader recognises is skipped
        Files.write(new File(images, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // The added text file leaves the four tiles and the 100 pixel height unchanged.
        assertEquals(100, ImageHelp.fromImages(images.getPath(), 100, 100).getHeight());

        File texts = new File(dir, "texts");
        texts.mkdirs();
        Files.write(new File(texts, "a.txt").toPath(), "he llo".getBytes(StandardCharsets.UTF_8));
        // five characters at side 16 need two rows of a 64 wide canvas
        BufferedImage text = ImageHelp.fromText(texts.getPath(), 64, 64, 16, true, false, true, Color.WHITE, null, Color.BLACK, "Dialog", Font.PLAIN);
        // Four 16 pixel cells fit across 64, so the five drawn characters take two rows and the
        // height is 32.
        assertEquals(32, text.getHeight());
        // The first character sits in the top-left cell and the fifth wraps to the start of the
        // second row.
        assertTrue(hasDark(text.getSubimage(0, 0, 16, 16)));
        assertTrue(hasDark(text.getSubimage(0, 16, 16, 16)));
        // The short overload keeps the full 64 height.
        assertEquals(64, ImageHelp.fromText(texts.getPath(), 64, 64, 16, "Dialog").getHeight());
    }

    @Test
    void convertWritesCopiesBesideTheSources(@TempDir File dir) throws Exception {
        File src = new File(dir, "pics");
        ImageHelp.write(filled(4, 4, Color.RED), new File(src, "a.png").getPath());
        ImageHelp.write(filled(4, 4, Color.BLUE), new File(src, "sub/b.png").getPath());
        Files.write(new File(src, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // The trailing "." must not reach the output name; copies land in pics-converted beside
        // pics with subfolders kept, the originals stay red, and non-image files are not copied.
        ImageHelp.convert(new File(src, ".").getPath(), ImageHelp::toGray);
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, ImageHelp.read(new File(dir, "pics-converted/a.png")).getType());
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, ImageHelp.read(new File(dir, "pics-converted/sub/b.png")).getType());
        assertColor(Color.RED, ImageHelp.read(new File(src, "a.png")), 0, 0);
        assertFalse(new File(src, ".-converted").exists());
        assertFalse(new File(dir, "pics-converted/notes.txt").exists());

        // each write closes its file
        String a = new File(src, "a.png").getCanonicalPath();
        // Each open file holds a descriptor, and /proc/self/fd lists this process's descriptors as
        // links, so none may resolve to a.png once write returns.
        ImageHelp.write(filled(4, 4, Color.RED), a);
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(a, fd.getCanonicalPath());
    }
}

/*
 * Reads, writes and converts images with ImageIO and Java2D, and builds new images from text or
 * from many tiles. Every read or write turns an IOException into PRException. The tile builders
 * (fromImages and fromText) take a grid from Help.whAndGcd, used as [image width, image height,
 * cell side]. They draw one item per cell, left to right and then top to bottom, and resize the
 * result to w by h only when compress is set and the grid height is not h. fromText draws each
 * character as its own small image through fromStr and then places it in a cell.
 */
package shz;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import shz.p.PRException;

/**
 * Image相关工具类
 **/
public final class ImageHelp {

    /**
     * Throwing here stops the class from being created, even through reflection.
     */
    private ImageHelp() {
        throw new IllegalStateException();
    }

    //读
    public static BufferedImage read(InputStream is) {
        // ImageIO.read returns null when no registered reader recognises the data, and that null
        // is passed on to the caller.
        try {
            return ImageIO.read(is);
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            // The stream is closed whether reading succeeds or fails, so callers must not use it
            // afterwards.
            IOHelp.close(is);
        }
    }

    public static BufferedImage read(File file) {
        try {
            // ImageIO opens and closes the file itself. Unrecognised content gives null.
            return ImageIO.read(file);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedImage read(String path) {
        return read(FileHelp.findFile(path));
    }

    public static BufferedImage read(byte[] bytes) {
        // The wrapping stream is closed by read(InputStream).
        return read(new ByteArrayInputStream(bytes));
    }

    //写
    public static void write(BufferedImage image, String path) {
        try (OutputStream os = IOHelp.getBos(path)) {
            // The format name is the text after the last dot, so "out/a.png" gives "png". A path
            // with no dot makes lastIndexOf return -1, and the whole path becomes the format name.
            // ImageIO.write reports a format that has no writer by returning false, and that
            // result is not used here.
            ImageIO.write(image, path.substring(path.lastIndexOf(".") + 1), os);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    //批量转换
    public static void convert(String folder, Function<BufferedImage, BufferedImage> convert) {
        FileHelp.consumer(folder, (s, d) -> {
            // A file that no reader recognises is skipped. mkdirs returns false for a directory that
            // already exists, so exists() lets an existing target pass. The output keeps the source
            // file name inside d.
            BufferedImage image = read(IOHelp.getBis(s));
            // The output format comes from the source file's extension, because write takes the
            // format from the file name. So a.jpg is written back as JPEG.
            if (image != null && (d.mkdirs() || d.exists()))
                write(convert.apply(image), new File(d, s.getName()).getAbsolutePath());
        });
    }

    //转码
    public static BufferedImage convert(BufferedImage image, int colorSpace, int type) {
        // When the image already has the requested type, the same instance is returned unchanged.
        // Only the type is compared, not the colour space. Otherwise the pixels are converted into
        // a new image of the same size.
        return image.getType() == type ? image : new ColorConvertOp(ColorSpace.getInstance(colorSpace), null).filter(image, new BufferedImage(image.getWidth(), image.getHeight(), type));
    }

    public static BufferedImage toRgb(BufferedImage image) {
        // TYPE_INT_RGB has no alpha channel, so any transparency is dropped.
        return convert(image, ColorSpace.CS_sRGB, BufferedImage.TYPE_INT_RGB);
    }

    public static BufferedImage toGray(BufferedImage image) {
        // The result stores one byte per pixel.
        return convert(image, ColorSpace.CS_GRAY, BufferedImage.TYPE_BYTE_GRAY);
    }

    public static byte[] toBytes(BufferedImage image) {
        // getData returns a copy of the raster. getDataElements with a null array allocates one
        // that matches the raster's transfer type, so the byte[] cast holds only for byte-based
        // rasters such as toGray's output. For those, the array holds one byte per pixel in row
        // order.
        return (byte[]) image.getData().getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
    }

    //编解码
    public static String toStr(BufferedImage image) {
        // The string holds raw pixel samples with no width, height or format header.
        return Base64.getEncoder().encodeToString(toBytes(image));
    }

    public static byte[] strToBytes(String str) {
        // Blank input gives an empty array instead of reaching the decoder.
        if (R.isBlank(str))
            return R.empty(byte[].class);
        // Base64.Decoder.decode throws IllegalArgumentException on text that is not valid Base64.
        byte[] bytes = Base64.getDecoder().decode(str);
        for (int i = 0; i < bytes.length; i++)
            if (bytes[i] < 0)
                bytes[i] += 256;
        return bytes;
    }

    /**
     * 压缩(沿用原图的颜色模型)
     *
     * @param image 源
     * @param w     新宽
     * @param h     新高
     * @return 新图片
     */
    public static BufferedImage resize(BufferedImage image, int w, int h) {
        ColorModel cm = image.getColorModel();
        // createCompatibleWritableRaster keeps the source's sample layout at the new size, so the
        // result shares the source's colour model and alpha handling.
        BufferedImage resizeImage = new BufferedImage(cm, image.getRaster().createCompatibleWritableRaster(w, h), cm.isAlphaPremultiplied(), null);
        Graphics g = resizeImage.createGraphics();
        try {
            // SCALE_SMOOTH scales the source to w by h before it is drawn at the origin.
            g.drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        } finally {
            if (g != null)
                g.dispose();
        }
        return resizeImage;
    }

    public static BufferedImage scale(BufferedImage image, double sx, double sy) {
        // With null hints, AffineTransformOp uses nearest-neighbour interpolation. A null
        // destination makes filter create an image sized to the transformed bounds, so sx 0.5 on a
        // 200-pixel width gives 100.
        return new AffineTransformOp(AffineTransform.getScaleInstance(sx, sy), null).filter(image, null);
    }

    public static BufferedImage scale(BufferedImage image, double ratio) {
        return scale(image, ratio, ratio);
    }

    public static BufferedImage scale(BufferedImage image, int w, int h) {
        // Multiplying by 1.0 makes the division floating point. Shrinking 400 pixels to 100 gives
        // 0.25, where integer division would give 0.
        return scale(image, w * 1.0 / image.getWidth(), h * 1.0 / image.getHeight());
    }

    /**
     * 由字符串生成Image
     * <p>
     * gapx或gapy为0时整串绘制，否则逐字绘制并按rightlimit换行
     *
     * @param str        字符串
     * @param w          图宽
     * @param h          图高
     * @param backc      图片背景颜色
     * @param bordc      图片边框颜色(无边框为null)
     * @param fontc      字体颜色
     * @param fontname   字体名
     * @param fontstyle  字体样式
     * @param fontsize   字号大小
     * @param strx       首字符x
     * @param stry       首字符y
     * @param gapx       列间间隔
     * @param gapy       行间间隔
     * @param rightlimit 右边距限制
     * @return 图片
     */
    public static BufferedImage fromStr(String str, int w, int h, Color backc, Color bordc, Color fontc, String fontname, int fontstyle, int fontsize, int strx, int stry, int gapx, int gapy, int rightlimit) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        try {
            g.setColor(backc);
            g.fillRect(0, 0, w, h);
            if (bordc != null) {
                g.setColor(bordc);
                // drawRect covers width+1 pixels, so w-1 and h-1 keep the border inside the image.
                g.drawRect(0, 0, w - 1, h - 1);
            }
            g.setColor(fontc);
            g.setFont(new Font(fontname, fontstyle, fontsize));
            // A zero gap draws the whole string in one call, shifted one pixel right and up when a
            // border is drawn. The y value is the text baseline, not the top.
            if (gapx == 0 || gapy == 0)
                g.drawString(str, bordc != null ? strx + 1 : strx, bordc != null ? stry - 1 : stry);
            else {//单字逐一绘制
                // nx starts at -1 so that the first character passes the test with nx 0. Rows are
                // not limited by h, and characters below the image are clipped.
                int nx = -1, ny = 0;
                for (char c : str.toCharArray()) {
                    // The test uses the next column's x. With strx 10, gapx 20, w 100 and
                    // rightlimit 20, characters go at 10, 30, 50 and 70, then the next one
                    // wraps to x 10 on the following row.
                    if (strx + (nx + 1) * gapx <= w - rightlimit)
                        nx++;
                    else {
                        ny++;
                        nx = 0;
                    }
                    g.drawString(c + "", strx + nx * gapx, stry + ny * gapy);
                }
            }
        } finally {
            if (g != null)
                g.dispose();
        }
        return image;
    }

    public static BufferedImage fromStr(String str, int w, int h, String fontname, int fontstyle, int fontsize, int strx, int stry, int gapx, int gapy, int rightlimit) {
        // The border matches the background, so it cannot be seen.
        return fromStr(str, w, h, Color.white, Color.white, Color.black, fontname, fontstyle, fontsize, strx, stry, gapx, gapy, rightlimit);
    }

    /**
     * @see #fromStr(String, int, int, String, int, int, int, int, int, int, int)
     */
    public static BufferedImage fromStr(String str, int w, int h, String fontname, int fontstyle, int fontsize, int strx, int stry) {
        // Zero gaps select the whole-string branch of fromStr.
        return fromStr(str, w, h, fontname, fontstyle, fontsize, strx, stry, 0, 0, 0);
    }

    public static BufferedImage fromStr(String str, int w, int h, String fontname, int fontstyle) {
        // Font size 20 with baseline y 20 keeps the first line of text inside the image.
        return fromStr(str, w, h, fontname, fontstyle, 20, 0, 20, 0, 0, 0);
    }

    /**
     * @param supplier 图片提供者，返回null则停止绘制
     * @param w        图宽
     * @param h        图高
     * @param count    最多绘制的图片个数
     * @param cut      是否裁剪
     * @param compress 生成图片的高与h不一致时，是否压缩为w*h
     * @return 图片
     */
    public static BufferedImage fromImages(Supplier<BufferedImage> supplier, int w, int h, int count, boolean cut, boolean compress) {
        int[] whg = Help.whAndGcd(w, h, count, 1, cut);
        BufferedImage image = new BufferedImage(whg[0], whg[1], BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        try {
            // Setting y to whg[1] before break ends the outer loop as well, so one null from the
            // supplier or a count of zero stops all drawing.
            for (int y = 0; y < whg[1]; y += whg[2])
                for (int x = 0; x < whg[0]; x += whg[2]) {
                    BufferedImage img;
                    if ((img = supplier.get()) == null || count == 0) {
                        y = whg[1];
                        break;
                    }
                    // Each tile is scaled to a square whose side is the grid's cell size.
                    g.drawImage(img.getScaledInstance(whg[2], whg[2], Image.SCALE_SMOOTH), x, y, null);
                    count--;
                }
        } finally {
            if (g != null)
                g.dispose();
        }
        // Only the height is compared, so a grid that differs from w in width alone is returned
        // unresized.
        return whg[1] != h && compress ? resize(image, w, h) : image;
    }

    public static BufferedImage fromImages(Supplier<BufferedImage> supplier, int w, int h, int count) {
        return fromImages(supplier, w, h, count, true, true);
    }

    public static BufferedImage fromImages(String folder, int w, int h, boolean cut, boolean compress) {
        AtomicInteger count = new AtomicInteger();
        // The first pass counts every entry the consumer visits, including files that later fail
        // to read. AtomicInteger is used because lambdas can capture only effectively final
        // locals.
        FileHelp.consumer(folder, f -> count.incrementAndGet());
        int[] whg = Help.whAndGcd(w, h, count.get(), 1, cut);
        BufferedImage image = new BufferedImage(whg[0], whg[1], BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        try {
            AtomicInteger x = new AtomicInteger(), y = new AtomicInteger();
            FileHelp.consumer(folder, f -> {
                // Once the rows are full, later files are still visited but skipped.
                if (y.get() >= whg[1])
                    return;
                // A file that no reader recognises is skipped and leaves its cell to the next one.
                BufferedImage tile = read(f);
                if (tile == null)
                    return;
                g.drawImage(tile.getScaledInstance(whg[2], whg[2], Image.SCALE_SMOOTH), x.get(), y.get(), null);
                // This moves to the next column and wraps at the grid width. With width 300 and
                // cell 100, x runs 0, 100, 200, then resets to 0 while y grows by 100.
                if (x.addAndGet(whg[2]) >= whg[0]) {
                    x.set(0);
                    y.addAndGet(whg[2]);
                }
            });
        } finally {
            if (g != null)
                g.dispose();
        }
        return whg[1] != h && compress ? resize(image, w, h) : image;
    }

    public static BufferedImage fromImages(String folder, int w, int h) {
        return fromImages(folder, w, h, true, true);
    }

    public static BufferedImage fromText(String folder, int w, int h, int fontsize, boolean cut, boolean compress, boolean trim, Color backc, Color bordc, Color fontc, String fontname, int fontstyle) {
        AtomicInteger count = new AtomicInteger();
        FileHelp.consumer(folder, f -> IOHelp.read(IOHelp.getBr(f), s -> {
            // With trim, only non-whitespace characters are counted. These are the same characters
            // the drawing pass skips, so the grid gets one cell per drawn character.
            if (trim) {
                for (char c : s.toCharArray())
                    if (!Character.isWhitespace(c))
                        count.incrementAndGet();
            } else
                count.addAndGet(s.length());
        }));
        // fontsize is passed to whAndGcd in place of the 1 that fromImages uses.
        int[] whg = Help.whAndGcd(w, h, count.get(), fontsize, cut);
        BufferedImage image = new BufferedImage(whg[0], whg[1], BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        try {
            AtomicInteger x = new AtomicInteger(), y = new AtomicInteger();
            FileHelp.consumer(folder, f -> {
                if (y.get() >= whg[1])
                    return;
                IOHelp.read(IOHelp.getBr(f), s -> {
                    for (char c : s.toCharArray()) {
                        if (y.get() >= whg[1])
                            break;
                        if (!(trim && Character.isWhitespace(c))) {
                            // Each character is drawn as a whole string at the bottom-left of its
                            // own cell-sized image. Its font size equals the cell side, not the
                            // fontsize argument.
                            g.drawImage(fromStr(c + "", whg[2], whg[2], backc, bordc, fontc, fontname, fontstyle, whg[2], 0, whg[2], 0, 0, 0), x.get(), y.get(), null);
                            if (x.addAndGet(whg[2]) >= whg[0]) {
                                x.set(0);
                                y.addAndGet(whg[2]);
                            }
                        }
                    }
                });
            });
        } finally {
            if (g != null)
                g.dispose();
        }
        return whg[1] != h && compress ? resize(image, w, h) : image;
    }

    public static BufferedImage fromText(String folder, int w, int h, int fontsize, String fontname) {
        // Trim, cut and compress are all on, with plain black text on white.
        return fromText(folder, w, h, fontsize, true, true, true, Color.white, Color.white, Color.black, fontname, Font.PLAIN);
    }

    /**
     * @see #fromText(String, int, int, int, String)
     */
    public static BufferedImage fromText(String folder, int w, int h, String fontname) {
        // The font size defaults to 16.
        return fromText(folder, w, h, 16, fontname);
    }

    /**
     * 由文件内容生成Image
     *
     * @param path      文本路径
     * @param w         图宽
     * @param h         图高
     * @param backc     图片背景颜色
     * @param bordc     图片边框颜色(无边框为null)
     * @param fontc     字体颜色
     * @param fontname  字体名
     * @param fontstyle 字体样式
     * @param fontsize  字号大小
     * @param strx      首字符x
     * @param stry      首字符y
     * @param gapy      行高
     * @return 图片
     */
    public static BufferedImage fromFile(String path, int w, int h, Color backc, Color bordc, Color fontc, String fontname, int fontstyle, int fontsize, int strx, int stry, int gapy) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        try {
            g.setColor(backc);
            g.fillRect(0, 0, w, h);
            if (bordc != null) {
                g.setColor(bordc);
                g.drawRect(0, 0, w - 1, h - 1);
            }
            g.setColor(fontc);
            g.setFont(new Font(fontname, fontstyle, fontsize));
            // Lines are drawn one per row, starting at baseline stry and moving down by gapy. Text
            // is never wrapped, so anything past the image edges is clipped.
            int y = stry;
            List<String> strings = new LinkedList<>();
            FileHelp.readString(path, strings);
            // Each tab becomes four spaces before the line is drawn.
            for (String s : ToList.explicitCollect(strings.stream().map(s1 -> s1.replaceAll("\t", "    ")), strings.size())) {
                g.drawString(s, strx, y);
                y += gapy;
            }
        } finally {
            if (g != null)
                g.dispose();
        }
        return image;
    }

    public static BufferedImage fromFile(String path, int w, int h, String fontname, int fontstyle, int fontsize, int strx, int stry, int gapy) {
        // The border is white on a white background, with black text.
        return fromFile(path, w, h, Color.white, Color.white, Color.black, fontname, fontstyle, fontsize, strx, stry, gapy);
    }

}

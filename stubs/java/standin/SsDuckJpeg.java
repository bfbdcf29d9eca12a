package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in helper: JPEG coding for the libSsDuck stand-in (stubs/native/SsDuck.c), which hands
 * JpgToRgb and RgbToJpg on to these methods. RGB24 means R, G, B bytes per pixel, row by row.
 */
public final class SsDuckJpeg {

    /** Decodes jpeg[0..length) into rgb (as much as fits); 0 on success, -1 on failure. */
    static int decode(byte[] jpeg, int length, byte[] rgb) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg, 0, length));
            if (image == null) {
                return -1;
            }
            int width = image.getWidth();
            int pixels = Math.min(width * image.getHeight(), rgb.length / 3);
            for (int i = 0; i < pixels; i++) {
                int p = image.getRGB(i % width, i / width);
                rgb[i * 3] = (byte) (p >> 16);
                rgb[i * 3 + 1] = (byte) (p >> 8);
                rgb[i * 3 + 2] = (byte) p;
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Encodes width x height RGB24 at quality 1..100 into out; the JPEG length, or -1. */
    static int encode(byte[] rgb, int width, int height, byte[] out, int quality) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < width * height; i++) {
                image.setRGB(i % width, i / width,
                        (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | rgb[i * 3 + 2] & 0xff);
            }
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(1, Math.min(quality, 100)) / 100f);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(bytes)) {
                writer.setOutput(stream);
                writer.write(null, new IIOImage(image, null, null), param);
            } finally {
                writer.dispose();
            }
            if (bytes.size() > out.length) {
                return -1;
            }
            System.arraycopy(bytes.toByteArray(), 0, out, 0, bytes.size());
            return bytes.size();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}

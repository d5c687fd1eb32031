/*
 * Stand-in for the third-party GIF decoder that AdManager calls, which no registry serves. It
 * splits a GIF, animated or not, into its frames at the block level and has the platform's image
 * decoder (Image.createImage) decode each frame as a GIF of its own.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GifDecoder {

    private final Vector frames = new Vector();

    private byte[] data;

    private int pos;

    /** Reads and decodes a whole GIF; returns 0 when it decoded, 1 when the data is no GIF. */
    public int decode(InputStream is) {
        frames.removeAllElements();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
            if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
                return 1;
            }
            // header (6 bytes), logical screen descriptor (7) and the global colour table
            pos = 13 + colorTableSize(data[10]);
            int headerEnd = pos;
            int controlStart = -1;
            while (pos < data.length && data[pos] != 0x3B) {
                int start = pos;
                if (data[pos] == 0x21) {
                    int label = data[pos + 1] & 0xff;
                    pos += 2;
                    skipSubBlocks();
                    if (label == 0xF9) {
                        controlStart = start;
                    }
                } else if (data[pos] == 0x2C) {
                    pos += 10 + colorTableSize(data[pos + 9]) + 1;
                    skipSubBlocks();
                    addFrame(headerEnd, controlStart >= 0 ? controlStart : start, start);
                    controlStart = -1;
                } else {
                    return 1;
                }
            }
        } catch (IOException e) {
            return 1;
        } catch (IllegalArgumentException e) {
            return 1;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 1;
        }
        return frames.isEmpty() ? 1 : 0;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Image getFrame(int n) {
        return (Image) frames.elementAt(n);
    }

    private static int colorTableSize(byte packed) {
        return (packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0;
    }

    private void skipSubBlocks() {
        int size;
        while ((size = data[pos++] & 0xff) != 0) {
            pos += size;
        }
    }

    /** One frame: the header and its colours, the frame's graphic control and image, a trailer. */
    private void addFrame(int headerEnd, int blockStart, int imageStart) {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.write(data, 0, headerEnd);
        if (blockStart < imageStart) {
            // the graphic control extension is 8 bytes long
            gif.write(data, blockStart, 8);
        }
        gif.write(data, imageStart, pos - imageStart);
        gif.write(0x3B);
        byte[] frame = gif.toByteArray();
        frames.addElement(Image.createImage(frame, 0, frame.length));
    }
}

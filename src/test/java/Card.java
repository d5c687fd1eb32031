/*
 * Builds test data on MicroEmulator's emulated memory card e/, a folder under user.home. folder
 * empties and recreates a named folder, and write stores bytes into a file. video builds a minimal
 * 3GP file out of size-prefixed boxes, and pack wraps clips into the package layout, with one
 * generated PNG thumbnail per clip. box and concat give video its nesting: each box is its length,
 * type and body, and a parent's body is its children's bytes joined.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes test files onto MicroEmulator's memory card e/ (under user.home). */
final class Card {

    static File folder(String name) {
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/e/" + name);
        // Deleting first means each test class sees only the files it writes, not leftovers of an
        // earlier run.
        deleteTree(folder);
        // mkdirs also creates any missing parents, such as the filesystem/e chain under a fresh
        // home.
        folder.mkdirs();
        return folder;
    }

    static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** A minimal 3GP: ftyp, moov (mvhd with timescale 1000, trak with a 176x144 tkhd), mdat. */
    static byte[] video(int seconds) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0); // version and flags
        m.writeInt(0); // creation
        m.writeInt(0); // modification
        m.writeInt(1000); // timescale
        // The duration is in timescale units, so 600 seconds is 600000, which the tests read back
        // as a player duration of 600000000 microseconds.
        m.writeInt(seconds * 1000); // duration
        // The 80 zero bytes fill out the rest of the mvhd body after its five ints.
        m.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        t.write(new byte[76]);
        // Width and height follow 76 zero bytes and are 16.16 fixed point: 176 << 16 is 176.0.
        t.writeInt(176 << 16);
        t.writeInt(144 << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(box("ftyp", "3gp4\0\0\0\0".getBytes("ISO-8859-1")));
        file.write(box("moov", concat(box("mvhd", mvhd.toByteArray()), trak)));
        // The mdat body is 64 + seconds zero bytes, so a 600 s clip has 664.
        file.write(box("mdat", new byte[64 + seconds]));
        return file.toByteArray();
    }

    /** A package as FileBrowser reads it; each clip a {title, seconds, 3GP bytes} triple. */
    static byte[] pack(boolean protectedPackage, String owner, Object[][] clips) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The protection flag is a single ASCII byte, '1' or '0'.
        out.writeByte(protectedPackage ? '1' : '0');
        // Each string is an int count of chars followed by two bytes per char from writeChars, so
        // "owner" takes 4 + 10 bytes.
        out.writeInt(owner.length());
        out.writeChars(owner);
        out.writeInt(clips.length);
        for (Object[] clip : clips) {
            byte[] thumbnail = png();
            out.writeInt(thumbnail.length);
            out.write(thumbnail);
            out.writeInt(((String) clip[0]).length());
            out.writeChars((String) clip[0]);
            byte[] data = (byte[]) clip[2];
            out.writeInt(data.length);
            // The clip's byte length is written before its seconds, and the bytes follow.
            out.writeInt((Integer) clip[1]);
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The length counts the box's own 8-byte header: a tkhd with an 84-byte body is 92 bytes.
        out.writeInt(8 + body.length);
        // writeBytes keeps only the low byte of each char, so a four-letter ASCII type gives four
        // bytes.
        out.writeBytes(type);
        out.write(body);
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] ab = new byte[a.length + b.length];
        System.arraycopy(a, 0, ab, 0, a.length);
        System.arraycopy(b, 0, ab, a.length, b.length);
        return ab;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, so the recursion stops there
        // and delete removes the file itself.
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}

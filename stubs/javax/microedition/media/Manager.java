/*
 * Stand-in for the phone's media manager (JSR-135). It comes ahead of MicroEmulator's jar on the
 * classpath and so replaces MicroEmulator's Manager, which has no player for a locator. MIDI from a
 * stream still goes to MicroEmulator's own MidiAudioPlayer; a 3GP locator gets a VideoPlayer, a
 * stand-in for the phone's video engine that keeps the player's states and clock and draws nothing.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;

public final class Manager {

    private Manager() {
    }

    /**
     * The protocol is ignored and the list is fixed; a JSR-135 Manager lists only the types of the
     * given protocol.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/midi", "video/3gpp"};
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[] {"file"};
    }

    /** Opens a 3GP file by its URL and reads the movie's duration and picture size from its boxes. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection connection = (InputConnection) Connector.open(locator, Connector.READ);
        DataInputStream in = connection.openDataInputStream();
        try {
            long timescale = 0;
            long duration = 0;
            int width = 0;
            int height = 0;
            byte[] type = new byte[4];
            while (true) {
                long size;
                try {
                    size = in.readInt() & 0xffffffffL;
                } catch (java.io.EOFException e) {
                    break;
                }
                in.readFully(type);
                long body = size == 1 ? in.readLong() - 16 : size - 8;
                String name = new String(type, "ISO-8859-1");
                if (name.equals("moov") || name.equals("trak")) {
                    continue; // a container: its boxes follow
                } else if (name.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    skip(in, version == 1 ? 16 : 8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    body -= version == 1 ? 32 : 20;
                } else if (name.equals("tkhd") && width == 0) {
                    int version = in.readInt() >>> 24;
                    skip(in, version == 1 ? 84 : 72);
                    width = in.readInt() >>> 16;
                    height = in.readInt() >>> 16;
                    body -= version == 1 ? 96 : 84;
                } else if (size == 0) {
                    break; // the last box runs to the end of the file
                }
                skip(in, body);
            }
            if (timescale == 0) {
                throw new MediaException("No movie header in " + locator);
            }
            return new VideoPlayer(duration * 1000000 / timescale, width, height);
        } finally {
            in.close();
            connection.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null type throws NullPointerException here, whereas a JSR-135 Manager tries to work
        // out the type itself.
        if (type.equals("audio/midi")) {
            MidiAudioPlayer midiPlayer = new MidiAudioPlayer();
            midiPlayer.open(stream, type);
            MIDletBridge.addMediaPlayer(midiPlayer);
            return midiPlayer;
        }
        throw new MediaException("Unsupported content type " + type);
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                in.readByte(); // throws EOFException at the end
                skipped = 1;
            }
            n -= skipped;
        }
    }
}

/*
 * Copies the open file's data, starting at the canvas's offset, into the canvas's file connection
 * in fixed-size chunks, logs the copy time in milliseconds, then asks the canvas to restart its
 * player. The streams and the buffer are held in VideoCanvas fields reached through its static
 * accessors.
 */
import java.util.Date;

final class PrepareTask implements Runnable {

    private final VideoCanvas owner;

    PrepareTask(final VideoCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            Date timeStart = new Date();
            VideoCanvas.setOutputStream(owner, VideoCanvas.getFileConnection(owner).openDataOutputStream());
            // the last of the buffers holds the tail
            VideoCanvas.setBufferCount(owner, VideoCanvas.getFileSize(owner) / VideoCanvas.getBufferSize() + 1);

            VideoCanvas.setInputStream(owner, FileBrowser.openFile.openDataInputStream());
            // Skipping to the item's offset makes the copy start at that item's data.
            VideoCanvas.getInputStream(owner).skip(VideoCanvas.getOffset(owner));
            VideoCanvas.setBuffer(owner, new byte[VideoCanvas.getBufferSize()]);


            int i;
            // With fileSize 10000 and buffer size 4096 the count is 3, so this loop copies two
            // full buffers (8192 bytes) and the tail is 1808 bytes; an exact multiple leaves a
            // zero-byte tail.
            for (i = 1; i < VideoCanvas.getBufferCount(owner); i++) {
                VideoCanvas.getInputStream(owner).readFully(VideoCanvas.getBuffer(owner), 0, VideoCanvas.getBufferSize());
                VideoCanvas.getOutputStream(owner).write(VideoCanvas.getBuffer(owner));
            }
            // copy the remaining tail that does not fill a whole buffer
            i = VideoCanvas.getFileSize(owner) - (VideoCanvas.getBufferCount(owner) - 1) * VideoCanvas.getBufferSize();
            VideoCanvas.setBuffer(owner, new byte[i]);
            VideoCanvas.getInputStream(owner).readFully(VideoCanvas.getBuffer(owner), 0, i);
            VideoCanvas.getOutputStream(owner).write(VideoCanvas.getBuffer(owner));
            Date timeEnd = new Date();
            long time = timeEnd.getTime() - timeStart.getTime();
            owner.log("Time: " + time);

            VideoCanvas.getInputStream(owner).close();
            VideoCanvas.getOutputStream(owner).close();
            VideoCanvas.restartPlayer(owner);
        } catch (Exception exception) {
            owner.log("prepareData: " + exception.toString());
        } catch (OutOfMemoryError error) {
            owner.log("prepareData: " + error.toString());
        } finally {
            // Closing again covers the failure paths; errors from streams already closed are
            // ignored.
            try {
                VideoCanvas.getOutputStream(owner).close();
                VideoCanvas.getInputStream(owner).close();
            } catch (Exception exception) {
            }
        }
    }
}

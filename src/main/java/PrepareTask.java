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
            // bytesWritten counts the buffers of the copy, the last of them the tail
            VideoCanvas.setBytesWritten(owner, VideoCanvas.getFileSize(owner) / VideoCanvas.getBufferSize() + 1);

            VideoCanvas.setInputStream(owner, FileBrowser.openFile.openDataInputStream());
            VideoCanvas.getInputStream(owner).skip(VideoCanvas.getDuration(owner));
            VideoCanvas.setBuffer(owner, new byte[VideoCanvas.getBufferSize()]);


            int i;
            for (i = 1; i < VideoCanvas.getBytesWritten(owner); i++) {
                VideoCanvas.getInputStream(owner).readFully(VideoCanvas.getBuffer(owner), 0, VideoCanvas.getBufferSize());
                VideoCanvas.getOutputStream(owner).write(VideoCanvas.getBuffer(owner));
            }
            // copy the remaining tail that does not fill a whole buffer
            i = VideoCanvas.getFileSize(owner) - (VideoCanvas.getBytesWritten(owner) - 1) * VideoCanvas.getBufferSize();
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
            try {
                VideoCanvas.getOutputStream(owner).close();
                VideoCanvas.getInputStream(owner).close();
            } catch (Exception exception) {
            }
        }
    }
}

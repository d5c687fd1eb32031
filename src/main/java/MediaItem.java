/*
 * Holds one media entry and, when constructed, turns its byte size and its duration in seconds
 * into display text; offset and both images are stored unchanged.
 */
import javax.microedition.lcdui.Image;

public final class MediaItem {

    public MediaItem(String name, int sizeBytes, int duration, long offset, Image thumbnail, Image preview) {
        this.name = name;
        this.sizeBytes = sizeBytes;
        final int kbytes = sizeBytes / 1024;
        // Below 1000 KB the size shows in KB, otherwise in whole MB by dividing the KB by 1000:
        // 2,500,000 bytes gives 2441 KB and then "2MB".
        this.sizeText = (kbytes < 1000) ? new StringBuffer().append(kbytes).append("KB").toString()
                : new StringBuffer().append(kbytes / 1000).append("MB").toString();
        final int hours = duration / 3600;
        final int minutes = (duration - hours * 3600) / 60;
        // 3725 seconds give 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
        this.durationText = new StringBuffer().append(twoDigits(hours)).append(":")
                .append(twoDigits(minutes)).append(":")
                .append(twoDigits(duration - hours * 3600 - minutes * 60)).toString();
        this.offset = offset;
        this.thumbnail = thumbnail;
        this.preview = preview;
    }

    private static String twoDigits(int number) {
        if (number < 10) {
            return new StringBuffer().append("0").append(number).toString();
        } else {
            return new StringBuffer().append("").append(number).toString();
        }
    }
    public String name;
    public int sizeBytes;
    public String sizeText;
    public String durationText;
    public long offset;
    public Image thumbnail;
    public Image preview;
}

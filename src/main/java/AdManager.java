/*
 * Fetches a banner ad for display and keeps a small trial counter in persistent storage. fetchAd
 * looks up the device's public IP once and caches it, requests an ad page, then parseAdHtml pulls
 * the click and image links from it and loadImages downloads and decodes the image. If any step
 * fails, a fixed fallback ad source is tried instead. checkActivation, saveActivation and
 * resetActivation share one record store whose single record has the form "code:digits-count".
 * Every step appends its progress and errors to a static log buffer.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class AdManager {
    /**
     * Grows with each logLine call; nothing in this class clears it.
     */
    private static StringBuffer log = new StringBuffer();
    private static Random random = new Random();
    private static boolean started = false;
    /**
     * Cached public IP; it is filled on the first fetchAd call and reused by later calls.
     */
    private static String userIp = null;
    private static void logLine(String s) {
        log.append(s + "\n");
    }
    /**
     * The value is made non-negative and then reduced modulo max + 1; min is never read, so only
     * max shapes the result.
     */
    private static int randomInt(int min, int max) {
        int v = random.nextInt();
        if (v < 0) v = -v;
        v = v % (max + 1);
        return v;
    }
    /**
     * Builds an ad from fixed click and image links. Any failure is only logged, so the caller
     * gets null rather than an exception.
     */
    private static AdInfo loadBuzzCityAd() {
        AdInfo ad = null;
        String clickURL = "http://click.buzzcity.net/click.php?partnerid=PARTNER_ID";
        String imgURL = "http://ads.buzzcity.net/show.php?partnerid=PARTNER_ID";
        try {
            Image[] images = loadImages(imgURL);
            ad = new AdInfo(clickURL, images);
        } catch (Exception e) {
            logLine(e.toString());
        }
        return ad;
    }
    /**
     * The uid argument is always replaced: the platform property is used if it is non-empty, and
     * "J2ME" otherwise. Any exception from downloading or parsing falls through to the fallback
     * ad, so the result is null only when that also fails.
     */
    public static AdInfo fetchAd(String uid, int width) {
        AdInfo ad = null;
        if((uid = System.getProperty("microedition.platform")) == null || uid.length() == 0)
            uid = "J2ME";
        String iid = "APID_PLACEHOLDER";
        // the random pick is discarded; the mydas request is always made
        randomInt(0, 3);
        int adSelect = 2;
        logLine("adSelect = " + adSelect);
        // The IP lookup is a network round trip, so it runs only while nothing is cached.
        if (userIp == null)
        {
            userIp = fetchPublicIp();
        }
        // The user agent is sent already URL-encoded, so it is not encoded again here.
        String AdRequestString = "http://ads.mp.mydas.mobi/getAd?apid=" + iid + "&auid="+uid+"&uip=" + userIp + "&ua=" + "Mozilla%2F5.0+%28Linux%3B+U%3B+Android+2.2.1%3B+en-us%3B+Droid+Build%2FFRG83D%29+AppleWebKit%2F533.1+%28KHTML%2C+like+Gecko%29+Version%2F4.0+Mobile+Safari%2F533.1";
        String adWeb;
        try {
            logLine("urlName = " + AdRequestString);
            adWeb = AdManager.downloadText(AdRequestString);
            logLine(adWeb);
            ad = AdManager.parseAdHtml(adWeb);
        } catch (Exception e) {
            logLine(e.toString());
            logLine("use BuzzCity");
            ad = AdManager.loadBuzzCityAd();
        }
        return ad;
    }
    /**
     * Returns the trimmed body of an IP-echo service. If the request throws an IOException, it
     * returns the device hostname property instead, which may be null.
     */
    private static String fetchPublicIp() {
        HttpConnection http = null;
        String serverURL = "http://www.ipservice.example/myIP.php";
        String ip = System.getProperty("microedition.hostname");
        InputStream is = null;
        StringBuffer strBuf = new StringBuffer();
        int ch;
        try {
            http = (HttpConnection) Connector.open(serverURL);
            http.setRequestMethod(HttpConnection.GET);
            http.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
            http.setRequestProperty("Content-Language", "en-CA");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            is = http.openDataInputStream();
            // The response is read byte by byte and each byte becomes one char, which is enough
            // for an ASCII address.
            while((ch=is.read())!=-1){
                strBuf.append((char)ch);
            }
            ip = strBuf.toString().trim();
            logLine("IP=" + ip);
            // An answer longer than 35 characters is treated as not an address and replaced by a
            // fixed value.
            if(ip.length()>35){
                ip="127.0.0.0";
            }
        } catch (IOException ioe) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (http != null) {
                    http.close();
                }
            } catch (IOException e) {
            }
        }
        return ip;
    }
    /**
     * Produces "VS" followed by 8 random uppercase letters, for example "VSKQWZABCD", 10
     * characters in all.
     */
    private static String randomVsCode()
    {
        char alA2z [] = new char[26];
        char vsRandomCode [] = new char[8];
        for (int i = 0; i < alA2z.length; ++i) {
            alA2z[i] = (char) ('A' + i);
        }
        for (int i = 0; i < vsRandomCode.length; ++i) {
            vsRandomCode[i] = alA2z[randomInt(0, 25)];
        }
        return "VS" + new String(vsRandomCode);
    }
    /**
     * Maps each character after the "VS" prefix to one digit as (c / 10 + c % 8) mod 10. Example:
     * 'A' (65) gives 6 + 1 = 7, and 'Z' (90) gives 9 + 2 = 11, which becomes 1. An 8-letter code
     * therefore yields 8 digits.
     */
    public static String extractDigits(String vsRandomCode)
    {
        String aDigits = "";
        char cs[] = vsRandomCode.substring(2).toCharArray();
        int xi[] = new int[cs.length];
        for (int i = 0; i < cs.length; i ++) {
            xi[i] = cs[i] / 10 + cs[i] % 8;
            xi[i] = xi[i] - (xi[i] / 10) * 10;
            aDigits = aDigits + String.valueOf(xi[i]);
        }
        return aDigits;
    }
    /**
     * Results: "OK" when the store is new, when the stored digits are no longer the "########"
     * placeholder, or when an exception is caught. "TRIAL" when aInit is true and fewer than 10
     * uses are recorded; in that case the count is also incremented and saved. The random code in
     * every other placeholder case.
     */
    public static String checkActivation(boolean aInit) {
        String aRet = "OK";
        try {
            RecordStore db;
            byte[] b = new byte[100];
            int len = 0;
            int aRandomPos = 0;
            int aCount = 0;
            String aDigits = "########";
            String aRandomCode = "";
            db = RecordStore.openRecordStore("VideoShow", true );
            logLine("ACTIVATION_TYPE has: " + db.getNumRecords() + " record");
            // On first run a new code is stored with count 1, and the result stays "OK".
            if (db.getNumRecords() < 1) {
                aRandomCode = randomVsCode();
                db.closeRecordStore();
                saveActivation(aRandomCode, aDigits, 1);
                extractDigits(aRandomCode);
            } else {
                // Record 1 is parsed as "code:digits-count". A record "VSABCDEFGH:########-3"
                // gives the code "VSABCDEFGH", the placeholder digits and a count of 3.
                len = db.getRecord(1, b, 0);
                String ar = new String(b, 0, len);
                aRandomPos = ar.indexOf(":");
                int aCountPos = ar.indexOf("-");
                aRandomCode = ar.substring(0, aRandomPos);
                aDigits = ar.substring(aRandomPos + 1, aCountPos);
                String sCount = ar.substring(aCountPos + 1);
                aCount = Integer.parseInt(sCount);
                db.closeRecordStore();
                if (aDigits.equals("########")) {
                    // Once 10 counted uses are reached, the code is returned whether or not aInit
                    // is set, so the count stops growing.
                    if (aCount >= 10) aRet = aRandomCode;
                    else {
                        if (aInit) {
                            aCount ++;
                            aRet = "TRIAL";
                            saveActivation(aRandomCode, aDigits, aCount);
                        }
                        else
                        {
                            aRet = aRandomCode;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logLine(e.toString());
        }
        logLine(aRet);
        return aRet;
    }
    /**
     * Overwrites the activation state with a single record "code:digits-count". The store is
     * deleted and recreated first, so the new record is the first in a fresh store and gets ID 1,
     * which the readers expect.
     */
    public static void saveActivation(String aRandomCode, String aDigits, int aCount)
    {
        try {
            RecordStore db;
            String recordStoreName = "VideoShow";
            if (RecordStore.listRecordStores() != null) {
                try {
                    // A failed delete, for example when the store does not exist yet, is only
                    // logged, and the save continues.
                    RecordStore.deleteRecordStore(recordStoreName);
                } catch (Exception e) {
                    logLine(e.toString());
                }
            }
            db = RecordStore.openRecordStore("VideoShow", true );
            String s;
            s = aRandomCode + ":" + aDigits + "-" + aCount;
            byte[] b = s.getBytes();
            db.addRecord(b, 0, b.length);
            db.closeRecordStore();
        } catch (Exception e) {
            logLine(e.toString());
        }
    }
    /**
     * Sets the use count back to 0, but only when exactly one record exists and its digits are
     * still the placeholder. The code is kept.
     */
    public static void resetActivation() {
        try {
            RecordStore db;
            byte[] b = new byte[100];
            int len = 0;
            int aRandomPos = 0;
            int aCount = 0;
            String aDigits = "########";
            String aRandomCode = "";
            db = RecordStore.openRecordStore("VideoShow", true );
            if (db.getNumRecords() == 1) {
                len = db.getRecord(1, b, 0);
                String ar = new String(b, 0, len);
                aRandomPos = ar.indexOf(":");
                int aCountPos = ar.indexOf("-");
                aRandomCode = ar.substring(0, aRandomPos);
                aDigits = ar.substring(aRandomPos + 1, aCountPos);
                String sCount = ar.substring(aCountPos + 1);
                aCount = Integer.parseInt(sCount);
                db.closeRecordStore();
                if (aDigits.equals("########")) {
                    aCount = 0;
                    saveActivation(aRandomCode, aDigits, aCount);
                }
            }
        } catch (Exception e) {
            logLine(e.toString());
        }
    }
    /**
     * Returns the whole response body decoded as UTF-8. Any status other than 200 becomes an
     * IOException, and the finally block closes the reader and the connection on both paths.
     */
    private static String downloadText(String urlName) throws IOException
    {
        HttpConnection http = null;
        String strBuf = null;
        InputStreamReader isr = null;
        int ch;
        try {
            http = (HttpConnection) Connector.open(urlName);
            int status = http.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP Response Code = " + status);
            }
            String type = http.getType();
            logLine("type = " + type);
            type.indexOf("text/html");
            isr = new InputStreamReader(http.openInputStream(), "UTF-8");
            strBuf = "";
            StringBuffer sb = new StringBuffer();
            // The body is read one char at a time until end of stream.
            while((ch = isr.read())>=0)
            {
                sb.append((char)ch);
            }
            strBuf = sb.toString();
            logLine("strLength=" + strBuf.length());
        } finally {
            if (isr != null) {
                isr.close();
            }
            if (http != null) {
                http.close();
            }
        }
        return strBuf;
    }
    /**
     * A 302 status is accepted but not followed; its body is read as image data. A GIF goes to
     * GifDecoder; any content type other than PNG or GIF is handled as ".jpg".
     */
    private static Image[] loadImages(String imgURL) throws IOException {
        HttpConnection http = null;
        DataInputStream is = null;
        byte[] imageData = null;
        Image[] images = null;
        try {
            http = (HttpConnection) Connector.open(imgURL);
            int status = http.getResponseCode();
            if (status != HttpConnection.HTTP_OK && status != HttpConnection.HTTP_MOVED_TEMP) {
                throw new IOException("HTTP Response Code = " + status);
            }
            int len = (int) http.getLength();
            String type = http.getType();
            String ext;
            logLine("loadImage status=" + status + " type=" + type + " len=" + len);
            if (type.equals("image/png")) {
                ext = ".png";
            } else if (type.equals("image/gif")) {
                ext = ".gif";
            } else {
                ext = ".jpg";
            }
            is = http.openDataInputStream();
            // When the server gives a positive length, exactly that many bytes are decoded.
            // Otherwise the image is read until end of stream.
            if (len > 0) {
                if (ext.equals(".gif")) {
                    logLine("GifDecoder");
                    GifDecoder gd = new GifDecoder();
                    if (is == null)
                    {
                        logLine("is is null");
                    }
                    int gifStatus = gd.decode(is);
                    int frameCount = gd.getFrameCount();
                    logLine("status=" + gifStatus + " frameCount=" + frameCount);
                    // The array holds one Image per decoded GIF frame; a frame count of 0 yields
                    // an empty array.
                    images = new Image[frameCount];
                    for (int i = 0; i < frameCount; ++i) {
                        images[i] = gd.getFrame(i);
                    }
                } else {
                    imageData = readBytes(is, len);
                    images = new Image[1];
                    images[0] = Image.createImage(imageData, 0, imageData.length);
                }
            } else {
                // Without a known length, at most 40960 bytes are kept. Longer bodies are cut off
                // at that size, and the truncated bytes are passed to the decoder.
                int count = 0;
                boolean loop = true;
                byte b = 0;
                imageData = new byte[40960];
                while (loop && count < imageData.length) {
                    try {
                        b = is.readByte();
                        imageData[count++] = b;
                    } catch (EOFException e) {
                        loop = false;
                    }
                }
                logLine("count=" + count);
                images = new Image[1];
                images[0] = Image.createImage(imageData, 0, count);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (http != null) {
                http.close();
            }
        }
        return images;
    }
    /**
     * Reads exactly len bytes in chunks of up to 4096. A stream that ends early raises
     * EOFException instead of returning a short array.
     */
    private static byte[] readBytes(DataInputStream is, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int remaining = len;
        while (remaining > 0) {
            int n = is.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    /**
     * Expects markup shaped like <a href="CLICK"><img src="IMG" ...>. Missing markers, or offsets
     * that do not fit, are reported as a plain Exception, which makes fetchAd fall back.
     */
    private static AdInfo parseAdHtml(String html) throws Exception {
            String imgURL = null;
            String clickURL = null;
            String strImg = null;
            try {
                if (html.indexOf("href=") < 0 || html.indexOf("src=") < 0) {
                    throw new StringIndexOutOfBoundsException();
                }
                // The offset of 6 skips the text href=" and the - 1 drops the closing quote before
                // "><img". For <a href="u"><img src="v"> the result is u.
                clickURL = html.substring(html.indexOf("href=") + 6, html.indexOf("><img") - 1);
                // The offset of 5 skips the text src=" and the image link ends at the next quote.
                // For src="v" the result is v.
                strImg = html.substring(html.indexOf("src=") + 5, html.indexOf("\"", html.indexOf("src=") + 6));
            } catch (StringIndexOutOfBoundsException s) {
                throw new Exception("StringIndexOutOfBoundsException");
            }
            imgURL = strImg;
                // unescape "&amp;" in the image URL
                String imgS = strImg;
                String imgT = "&";
                String imgE = "&amp;";
                StringBuffer sb = new StringBuffer();
                int offset = 0;
                int indexfound = imgS.indexOf(imgE);
                int length = imgE.length();
                // Each "&amp;" is replaced by "&", so "a.php?x=1&amp;y=2" becomes "a.php?x=1&y=2".
                // The text between matches is copied unchanged.
                while (indexfound != -1) {
                    sb.append(imgS.substring(offset, indexfound)).append(imgT);
                    offset = indexfound + length;
                    indexfound = imgS.indexOf(imgE, offset);
                }
                sb.append(imgS.substring(offset, imgS.length()));
                imgURL = (sb.toString());
            logLine("clickURL=" + clickURL);
            logLine("strImg=" + imgURL);
            Image[] images = loadImages(imgURL);
            AdInfo ad = new AdInfo(clickURL, images);
            return ad;
    }
}

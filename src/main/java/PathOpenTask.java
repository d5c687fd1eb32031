/**
 * Runnable that passes a path ending in "/", or "..", to FileBrowser.changeDirectory and any other
 * path to openEntry.
 */
final class PathOpenTask implements Runnable {

    private final String path;
    private final FileBrowser browser;

    PathOpenTask(final FileBrowser browser, final String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
        if (path.endsWith("/") || path.equals("..")) {
            browser.changeDirectory(path);
        } else {
            browser.openEntry(path);
        }
    }
}

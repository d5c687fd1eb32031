/**
 * Defers reloading the browser through FileBrowser.refreshSafely onto whichever thread runs it.
 */
final class LoaderTask implements Runnable {

    private final FileBrowser browser;

    LoaderTask(final FileBrowser browser) {
        this.browser = browser;
    }

    public final void run() {
        FileBrowser.refreshSafely(browser);
    }
}

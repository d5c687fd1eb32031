/**
 * Defers creating an entry so FileBrowser.createEntry runs on whatever thread executes this
 * runnable.
 */
final class CreateTask implements Runnable {

    private final FileBrowser browser;
    private final String name;
    private final boolean isDirectory;

    CreateTask(final FileBrowser browser, final String name, final boolean isDirectory) {
        this.browser = browser;
        this.name = name;
        this.isDirectory = isDirectory;
    }

    public final void run() {
        browser.createEntry(name, isDirectory);
    }
}

/**
 * Defers deleting an entry so FileBrowser.deleteEntry runs on whatever thread executes this runnable.
 */
final class StringRunner implements Runnable {

	private final String message;

	private final FileBrowser target;

	/**
	 * Constructs a string runner to delete a given entry when run.
	 * 
	 * @param target
	 *            The browser whose current folder holds the entry.
	 * @param uri
	 *            Name of the entry to delete
	 */
	StringRunner(final FileBrowser target, final String uri) {
		this.target = target;
		this.message = uri;
	}

	/**
	 * Run to delete the entry in the target.
	 */
	public final void run() {
		target.deleteEntry(message);
	}

}

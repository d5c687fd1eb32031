/**
 * Defers opening a path so FileBrowser.openPath runs on whatever thread executes this runnable.
 */
final class StringRunner implements Runnable {

	private final String message;

	private final FileBrowser target;

	/**
	 * Constructs a string runner to open a given string when run.
	 * 
	 * @param target
	 *            The target to open it in.
	 * @param uri
	 *            Path to open
	 */
	StringRunner(final FileBrowser target, final String uri) {
		this.target = target;
		this.message = uri;
	}

	/**
	 * Run to open the string in the target.
	 */
	public final void run() {
		target.openPath(message);
	}

}

/**
 * Defers deleting an entry so FileBrowser.deleteEntry runs on whatever thread executes this runnable.
 */
final class DeleteTask implements Runnable {

	private final String name;

	private final FileBrowser target;

	/**
	 * Constructs a task that deletes a given entry when run.
	 * 
	 * @param target
	 *            The browser whose current folder holds the entry.
	 * @param name
	 *            Name of the entry to delete
	 */
	DeleteTask(final FileBrowser target, final String name) {
		this.target = target;
		this.name = name;
	}

	/**
	 * Run to delete the entry in the target.
	 */
	public final void run() {
		// Acts on the name as given at construction, on the thread that runs the task, not the one
		// that built it.
		target.deleteEntry(name);
	}

}

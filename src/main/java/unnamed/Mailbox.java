/*
 * Single-slot handoff between threads: take blocks until the slot is non-null, then empties it.
 */
package unnamed;

public final class Mailbox
{
	private Object value;

	/**
	 * Overwrites any value not yet taken and returns it, then wakes every thread blocked in take.
	 */
	public final synchronized Object exchange(Object value) {
		Object oldValue = this.value;
		this.value = value;
		notifyAll();
		return oldValue;
	}

	public final synchronized Object take() throws InterruptedException {
		// wait until mail is delivered
		while (this.value == null) {
			wait();
		}
		Object value = this.value;
		this.value = null;
		return value;
	}
}

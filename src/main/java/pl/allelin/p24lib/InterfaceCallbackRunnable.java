/*
 * Runnable that calls handleInterfaceCallback on the activity owning the given JavaScript
 * interface, so the call can be posted as a task.
 */
package pl.allelin.p24lib;

final class InterfaceCallbackRunnable implements Runnable {
	
	private TransferActivity.JavaScriptInterface jsInterface;

	InterfaceCallbackRunnable(TransferActivity.JavaScriptInterface jsInterface) {
		this.jsInterface = jsInterface;
	}

	@Override
	public final void run() {
		jsInterface.transferActivity.handleInterfaceCallback();
	}
}

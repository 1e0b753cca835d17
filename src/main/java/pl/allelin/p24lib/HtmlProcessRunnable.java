/*
 * Runnable that passes the HTML stored on a TransferActivity JavaScript interface to that
 * interface's activity through processHtml.
 */
package pl.allelin.p24lib;

final class HtmlProcessRunnable implements Runnable {

	private TransferActivity.JavaScriptInterface jsInterface;

	HtmlProcessRunnable(TransferActivity.JavaScriptInterface jsInterface) {
		this.jsInterface = jsInterface;
	}

	@Override
	public final void run() {
		jsInterface.transferActivity.processHtml(jsInterface.html);
	}
}

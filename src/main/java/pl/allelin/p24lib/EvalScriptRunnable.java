/*
 * Runnable that wraps a script in a javascript: URL that calls eval inside a single-quoted string,
 * and loads it in the activity's second WebView.
 */
package pl.allelin.p24lib;

final class EvalScriptRunnable implements Runnable {

	private String script;
	
	private ScriptEvalTask task;

	EvalScriptRunnable(ScriptEvalTask parentObject, String script) {
		task = parentObject;
		this.script = script;
	}

	@Override
	public final void run() {
		String javaScript = "javascript:(function() {eval('%s'); })()";
		javaScript = String.format(javaScript, script);
		task.activity.secondWebView.loadUrl(javaScript);
	}
}

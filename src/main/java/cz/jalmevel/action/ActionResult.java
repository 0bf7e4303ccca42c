/*
 * Wraps the result string an action screen returns; is compares it by string equality, e.g.
 * is("SUCCESS").
 */
package cz.jalmevel.action;

/**
 * The outcome of an action screen: "SUCCESS" or the name of the importer's failure reason.
 */
public class ActionResult {

	private final String result;

	public ActionResult(String result) {
		this.result = result;
	}

	public boolean is(String result) {
		return this.result.equals(result);
	}

	public static ActionResultHandler createHandler() {
		return new ActionResultHandler();
	}
}

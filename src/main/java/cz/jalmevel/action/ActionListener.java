/*
 * Callback that ActionService invokes with each ActionEvent for every listener added to it.
 */
package cz.jalmevel.action;

public interface ActionListener {

	void onActionEvent(ActionEvent event);
}

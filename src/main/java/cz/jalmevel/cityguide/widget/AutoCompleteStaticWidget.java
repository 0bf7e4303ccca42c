/*
 * An edit field whose view is an AutoCompleteTextView fed with suggestions from a string-array
 * resource. The array id is stored in the saved bundle, so a re-created widget shows the same
 * suggestions.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import cz.jalmevel.cityguide.R;

public class AutoCompleteStaticWidget extends EditStaticWidget {

    /**
     * Resource id of the suggestions array; zero after the no-argument constructor until
     * onRestoreInstanceState fills it.
     */
    private int arrayId;


    public AutoCompleteStaticWidget()
    {
    }
    public AutoCompleteStaticWidget(int id, String label, String hint, int inputType, int arrayId) {
        super(id, label, hint, inputType);
        this.arrayId = arrayId;
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.widget_autocomplete;
    }

    @Override
	public void redraw() {
		super.redraw();

        // Relies on the layout's edit view being an AutoCompleteTextView; the suggestions are
        // reloaded and a new adapter is built on every redraw.
        AutoCompleteTextView ac = (AutoCompleteTextView)edit;
        String[] suggestions = getContext().getResources().getStringArray(arrayId);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, suggestions);

        ac.setAdapter(adapter);
	}

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("arrayId", arrayId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        arrayId = bundle.getInt("arrayId");
    }




}

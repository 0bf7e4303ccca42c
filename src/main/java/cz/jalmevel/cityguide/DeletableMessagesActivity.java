/*
 * Adds swipe-to-dismiss to the messages list. Only ListItemWidget rows can be swiped. A dismissed
 * row is removed together with the delimiter just above it, and its item is marked deleted in
 * FakeDB. A snackbar action restores the mark and both rows. The list view's own undo popup is
 * turned off, so the Undoable it gets back does nothing.
 */
package cz.jalmevel.cityguide;

import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;
import android.widget.AdapterView;

import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.kotlin_utils.FakeDB;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.widget.DelimiterWidget;
import cz.jalmevel.cityguide.widget.ListItemWidget;

import de.timroes.android.listview.EnhancedListView;

public class DeletableMessagesActivity extends MessagesActivity implements
        EnhancedListView.OnDismissCallback, EnhancedListView.OnShouldSwipeCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EnhancedListView enhancedListView = getEnhancedListView();

        enhancedListView.setDismissCallback(this);
        enhancedListView.disableUndoPopup();
        enhancedListView.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
        enhancedListView.enableSwipeToDismiss();
        enhancedListView.setSwipeDirection(EnhancedListView.SwipeDirection.END);
        enhancedListView.setSwipingLayout(0);
        enhancedListView.setShouldSwipeCallback(this);
        enhancedListView.setOnItemClickListener(this);
    }

    @Override
    protected int getListLayoutId() {
        // The layout must hold an EnhancedListView, since getEnhancedListView casts the list view
        // to it.
        return R.layout.activity_general_enhanced_list;
    }

    private EnhancedListView getEnhancedListView(){
        return (EnhancedListView) listView;
    }

    @Override
    public boolean onShouldSwipe(EnhancedListView listView, int position) {
        // Delimiters and other widget rows cannot be swiped.
        return adapter.getItem(position) instanceof ListItemWidget;
    }

    @Override
    public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
        // The cast relies on onShouldSwipe letting only ListItemWidget rows be swiped.
        final ListItemWidget listItemWidget = (ListItemWidget) adapter.getModel().remove(position);

        FakeDB.itemDeleted(listItemWidget.guid);

        // After the row is removed, the index just before it holds the delimiter that sat above
        // it; with the row at 4 and a delimiter at 3, both go and delimiterPosition is 3.
        int possibleDelimiter = position - 1;

        final int delimiterPosition;

        if(possibleDelimiter >= 0 && possibleDelimiter < adapter.getModel().size() && adapter.getModel().get(possibleDelimiter) instanceof DelimiterWidget) {
            delimiterPosition = possibleDelimiter;

            adapter.getModel().remove(possibleDelimiter);
        } else {
            delimiterPosition = -1;
        }

        adapter.notifyDataSetChanged();

        Snackbar.make(findViewById(R.id.fl_container), "Zpráva byla smazána", Snackbar.LENGTH_LONG)
            .setAction(R.string.snackbar_back_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FakeDB.itemDeletedGotBack(listItemWidget.guid);

                    // The delimiter is put back first so that position again points just after it;
                    // in the example the delimiter returns to 3 and the row to 4.
                    if (delimiterPosition > -1) {
                        adapter.getModel().add(delimiterPosition, new DelimiterWidget());
                    }

                    // The row is rebuilt from a fresh item load rather than reusing the removed
                    // widget.
                    Item i = AppUtils.loadItem(listItemWidget.guid);
                    adapter.getModel().add(position, createListableWidget(i));
                    adapter.notifyDataSetChanged();
                }
            }).show();

        // Does nothing, because restoring is handled by the snackbar action.
        return new EnhancedListView.Undoable() {
            @Override
            public void undo()
            {

            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click goes to the row widget itself when it acts as a click listener; other rows
        // ignore clicks.
        if (adapter.getItem(position) instanceof View.OnClickListener) {
            ((View.OnClickListener) adapter.getItem(position)).onClick(view);
        }
    }
}

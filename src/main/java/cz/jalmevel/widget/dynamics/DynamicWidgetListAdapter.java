/*
 * Presents the rows of its own model to a ListView. The view type of each row comes from the
 * mapper context by widget class. getView either reuses the holder tagged on a recycled view or
 * builds a new view and holder, then always calls map. After the model changes, the caller must
 * call notifyDataSetChanged.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ListView adapter over a DynamicWidgetListModel; each registered widget class is one view type.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DynamicWidgetListAdapter extends BaseAdapter {

    protected Context context;

    private final LayoutInflater inflater;

    private final MapperContext mapperContext;

    // The adapter creates and owns the model; callers change it through getModel.
    private final DynamicWidgetListModel model = new DynamicWidgetListModel();

    public DynamicWidgetListAdapter(Context context, MapperContext mapperContext) {
        this.context = context;
        this.mapperContext = mapperContext;
        inflater = LayoutInflater.from(context);
    }

    public DynamicWidgetListModel getModel() {
        return model;
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public Object getItem(int position) {
        return model.get(position);
    }

    @Override
    public long getItemId(int position) {
        return model.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so 1 is used when no class is registered.
        return Math.max(1, mapperContext.getRegisteredCount());
    }

    @Override
    public int getItemViewType(int position) {
        // ListView passes back only views of the same type as convertView, so a reused view was
        // built by a widget of the same class.
        return mapperContext.getViewMapperType((Class) model.get(position).getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicWidget widget = model.get(position);
        View view = convertView;
        ViewHolder holder;
        // The holder in the tag is reused only when the widget allows it. A widget that does not
        // recycle builds a new view and holder on every bind, and the given convertView is
        // ignored.
        if (view != null && widget.isRecycleView()) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = widget.getView(context, inflater);
            holder = widget.createViewHolder(view);
            // The tag is where the holder is found the next time this view is reused.
            view.setTag(holder);
        }
        // Binding runs for new and reused views alike, so map must set every field the row shows.
        widget.map(context, mapperContext, holder);
        return view;
    }
}

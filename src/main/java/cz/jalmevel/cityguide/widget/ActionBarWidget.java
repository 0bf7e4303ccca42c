/*
 * Builds the title bar of a screen as a dynamic widget. createViewHolder finds the title, action
 * text, share image and divider views, and map fills them from the fields. The title is rendered
 * as HTML when it looks like markup. On screens without a sharing activity, a one-time layout
 * listener sets the title's side margins after measuring how many lines it wrapped to.
 * setText1Action supplies an optional text action, and an Item adds a share icon that shares the
 * item through ShareUtils.
 */
package cz.jalmevel.cityguide.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.ShareUtils;
import cz.jalmevel.util.ScreenUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.ViewHolder;

public class ActionBarWidget extends NoIdDynamicWidget<ActionBarWidget.ActionBarWidgetHolder> {

    /**
     * The activity itself with the sharing constructor, or the given context otherwise; used for
     * the dimension lookups in map and setText1Action.
     */
    public final Context ctx;
    public final Item item;
    /**
     * Null with the two-argument constructor, and map uses that null to decide whether to install
     * the title-margin listener.
     */
    public final Activity sharingActivity;
    public final String text;
    /**
     * Set only through setText1Action and read on every map, so it must be set before the view is
     * mapped for the action to appear.
     */
    private String text1;
    private View.OnClickListener text1ClickListener;
    /**
     * Captured by map only when sharingActivity is null; otherwise it stays null and
     * setText1Action skips its margin update.
     */
    private TextView txtview;
    /**
     * Starts true and is cleared by setText1Action, after which a wrapped title no longer gets the
     * small right margin.
     */
    private boolean shrinkTitle = true;

    /**
     * With this constructor, map shows the share icon when item is not null and never installs the
     * layout listener.
     */
    public ActionBarWidget(Activity sharingActivity, final String text, Item item) {
        super();
        this.text = text;
        this.item = item;
        this.sharingActivity = sharingActivity;
        this.ctx = sharingActivity;
    }

    /**
     * Without an item or sharing activity there is no share icon, and the title margins are
     * adjusted after layout.
     */
    public ActionBarWidget(final String text, Context context) {
        super();
        this.text = text;
        this.item = null;
        this.sharingActivity = null;
        this.ctx = context;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.layout_actionbar;
    }

    @Override
    public ActionBarWidgetHolder createViewHolder(View view) {
        final ActionBarWidgetHolder holder = new ActionBarWidgetHolder();
        holder.txtview = (TextView) view.findViewById(R.id.actionbar_txtTitle);
        holder.imageAction1 = (ImageView) view.findViewById(R.id.actionbar_imgAction1);
        holder.txtAction1 = (TextView) view.findViewById(R.id.actionbar_txtAction1);
        holder.lineActionBar = view.findViewById(R.id.lineActionBar);

        return holder;
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, ActionBarWidgetHolder holder) {
        super.map(context, mapperContext, holder);

        // Only text containing both '<' and '>' goes through Html.fromHtml. For example
        // "a<b>c</b>" gets bold, while "a > b" stays plain; null or empty text goes to setText
        // unchanged.
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")){
            holder.txtview.setText(Html.fromHtml(text));
        } else {
            holder.txtview.setText(text);
        }
        // getDimension returns pixels, so the PX unit keeps the size from being scaled a second
        // time.
        holder.txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.textSize_bigger));

        if (sharingActivity == null){
            txtview = holder.txtview;
            // adjust title margins once the title has been laid out
            ViewTreeObserver vto = txtview.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs once per map; the newer removal
                    // method exists from API 16, and older versions need the deprecated name.
                    ViewTreeObserver obs = txtview.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= 16) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                    // The line count is only known after layout, which is why this check runs in
                    // the listener. A title on two or more lines gets the small right margin
                    // unless setText1Action has cleared shrinkTitle.
                    if (txtview.getLineCount() > 1 && shrinkTitle) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) txtview.getLayoutParams();
                        int left = (int) (ctx.getResources().getDimension(R.dimen.actionbar_title_marginLeft));
                        int right = (int) (ctx.getResources().getDimension(R.dimen.actionbar_title_marginRightSmall));

                        params.setMargins(left, 0, right, 0);
                        txtview.setLayoutParams(params);
                    } else {
                        // For a single-line title with action text, the left margin grows by 10 dp
                        // and the right margin equals text1's measured width. For example, text1
                        // measuring 120 px gives a right margin of 120, so the title stops before
                        // the action.
                        if (StringUtils.isNotEmpty(text1)) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) txtview.getLayoutParams();
                            int left = (int) (ctx.getResources()
                                    .getDimension(R.dimen.actionbar_title_marginLeft) + ScreenUtils.convertDpToPixel(10.0F));
                            int right = getTextWidthInPx(text1, txtview);

                            params.setMargins(left, 0, right, 0);
                            txtview.setLayoutParams(params);
                        }
                    }
                }
            });
        }

        // Null or empty text1 hides the action view with GONE, so it takes no space.
        holder.txtAction1.setText(text1);
        holder.txtAction1.setOnClickListener(text1ClickListener);
        holder.txtAction1.setVisibility(StringUtils.isNotEmpty(text1) ? View.VISIBLE : View.GONE);
        // The share icon is set up only when an item exists. Its click shares the item only if
        // ShareUtils.checkConnection passes.
        if (item != null) {
            holder.imageAction1.setImageResource(R.drawable.ic_action_share);
            holder.imageAction1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ShareUtils.checkConnection(sharingActivity)) {
                        ShareUtils.shareItem(sharingActivity, item);
                    }
                }
            });
            holder.imageAction1.setVisibility(View.VISIBLE);
        }
        // The divider image is chosen by a boolean resource read through the application context,
        // not ctx.
        if (Application.App.getContext().getResources().getBoolean(R.bool.use_image_as_top_divider)) {
            holder.lineActionBar.setBackgroundResource(R.drawable.actionbar_divider);
        }
    }

    private String getShareText(Item item) {
        switch (DashboardItem.valueOf(item)) {
            case EVENTS:
                return sharingActivity.getResources().getString(R.string.sharing_text_events);
            case MESSAGES:
                return sharingActivity.getResources().getString(R.string.sharing_text_messages);
            default:
                return sharingActivity.getResources().getString(R.string.sharing_text_default);
        }
    }

    public void onClickImage(View view){}

    public class ActionBarWidgetHolder extends ViewHolder{
        public TextView txtview, txtAction1;
        public ImageView imageAction1;
        public View lineActionBar;
    }

    /**
     * Stores the action for the next map. If a title view was already captured, its margins are
     * reset at once to the left and small right dimensions. Clearing shrinkTitle means later
     * layout passes leave wrapped titles alone and use the text1-width branch for single-line
     * ones.
     */
    public void setText1Action(String text1, View.OnClickListener text1ClickListener){
        this.text1ClickListener = text1ClickListener;
        this.text1 = text1;
        if (txtview!=null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) txtview.getLayoutParams();
            int left = (int) (ctx.getResources().getDimension(R.dimen.actionbar_title_marginLeft));
            int right = (int) (ctx.getResources().getDimension(R.dimen.actionbar_title_marginRightSmall));

            params.setMargins(left, 0, right, 0);
            txtview.setLayoutParams(params);
        }
        shrinkTitle = false;
    }

    /**
     * Measures the string's drawn bounds with the view's own paint, so the result follows the text
     * size set in map; an empty string gives width 0.
     */
    private int getTextWidthInPx(String s, TextView tv) {
        Rect bounds = new Rect();
        Paint textPaint = tv.getPaint();
        textPaint.getTextBounds(s, 0, s.length(), bounds);
        int width = bounds.width();
        return width;
    }
}

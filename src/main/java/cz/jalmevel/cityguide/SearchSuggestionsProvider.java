/*
 * Content provider that feeds the system search UI with item suggestions. query turns the typed
 * text into a cursor of rows holding an icon, title, subtitle and "item-<guid>" intent data, and
 * getSearchedItems runs the database search that SearchActivityOld also uses. Tapping a suggestion
 * fires ACTION_SEARCH with that data, which SearchActivityOld parses to open the item. Writes
 * through insert, delete and update are refused.
 */
package cz.jalmevel.cityguide;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.constant.Icon;
import cz.jalmevel.cityguide.entity.DaoSession;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.ItemDao;
import cz.jalmevel.cityguide.widget.ListItemWidget;

import java.util.List;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider
{
    static final String TAG = SearchSuggestionsProvider.class.getSimpleName();

    public static final String AUTHORITY = "cz.jalmevel.cityguide.SearchSuggestionsProvider";
    /**
     * Recent-query storage with a second text line per entry; the same authority and mode are
     * passed to setupSuggestions in the constructor.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    /**
     * Column order must match the array built in createRow, because MatrixCursor.addRow takes
     * values by position.
     */
    private static final String[] COLUMNS = {
            "_id",
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID
    };

    public SearchSuggestionsProvider()
    {
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        final String query = selectionArgs[0];
        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        // Empty or null text returns no cursor at all rather than an empty one.
        if (query!=null && query.length()>=1)
        {
            // Any exception while searching is logged, and the rows added before it are still
            // returned.
            try
            {
                // Row _id values count up from 0 in result order.
                long id=0;
                for (Item item: getSearchedItems(query))
                {
                    DashboardItem section = DashboardItem.valueOf(item.getItemSection());
                    int iconResId = 0;
                    // Icon by section: events use the item icon with false as the second argument,
                    // messages an envelope icon, surveys one fixed icon, and every other section
                    // the item icon with true.
                    if (section != null)
                    {
                        switch (section)
                        {
                            default: iconResId = cz.jalmevel.cityguide.constant.Icon.item2ResourceId(item, true); break;
                            case EVENTS: iconResId = cz.jalmevel.cityguide.constant.Icon.item2ResourceId(item, false); break;
                            case MESSAGES: iconResId = ListItemWidget.getEnvelopeIcon(item); break;
                            case SURVEY: iconResId = Icon.ICON_1067.resourceId; break;
                        }
                    }

                    // Any result below 1, such as the 0 left when no case set an icon, falls back
                    // to a default icon.
                    if (iconResId < 1)
                    {
                        iconResId = Icon.ICON_1000.resourceId;
                    }

                    cursor.addRow(createRow(
                            id++,
                            iconResId,
                            item.getTitle(),
                            item.getSubtitle(),
                            "item-"+item.getGuid()));
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed to lookup " + query, e);
            }
        }
        else
        {
            return null;
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * ACTION_SEARCH routes a tapped suggestion back to the searchable activity; "_-1" is the value
     * of SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT, so the row is not kept as a shortcut.
     */
    private Object[] createRow(Long id, int iconResId, String text1, String text2, String intentData)
    {
        return new Object[] { id, iconResId, text1, text2, intentData, Intent.ACTION_SEARCH, "_-1" };
    }

    /**
     * Returns items whose section is one of the listed values and whose title, subtitle or text
     * contains the query anywhere, sorted by title; for "park" each LIKE argument is "%park%".
     */
    public static List<Item> getSearchedItems(String query)
    {
        DaoSession daoSession = Application.App.getDB().newSession();
        // The search text is bound as a parameter, not concatenated into the SQL
        String likeQuery = "%" + query + "%";
        // queryRaw appends this text to greenDAO's own select, in which T is the alias of the item
        // table, so the clause has to start with WHERE; section values are written inline and each
        // of the three placeholders takes likeQuery.
        String queryString = ""
                + "WHERE("
                + "((T.'" + ItemDao.Properties.ItemSection.columnName + "'='1000') OR (T.'" + ItemDao.Properties.ItemSection.columnName + "'='2000') OR"
                + " (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.MAGAZINE.guid + "') OR (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.EVENTS.guid + "') OR"
                + " (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.BUSSTOPS.guid + "') OR (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.SURVEY.guid + "') OR"
                + " (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.MESSAGES.guid + "') OR (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.HIGHLIGHTS.guid + "') OR"
                + " (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.TOWNHALL.guid + "') OR (T.'" + ItemDao.Properties.ItemSection.columnName + "'='" + DashboardItem.SOS.guid + "'))"
                + " AND "
                + "((T.'" + ItemDao.Properties.Title.columnName + "' LIKE ?) OR (T.'" + ItemDao.Properties.Subtitle.columnName + "' LIKE ?) OR (T.'" + ItemDao.Properties.Text.columnName + "' LIKE ?))"
                + ")"
                + " ORDER BY " + ItemDao.Properties.Title.columnName;

        return daoSession.getItemDao().queryRaw(queryString, likeQuery, likeQuery, likeQuery);
    }
}

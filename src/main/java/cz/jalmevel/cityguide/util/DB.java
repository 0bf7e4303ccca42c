/*
 * Static greenDAO reads and deletes over the app database. Each method opens its own DaoSession,
 * so entities from separate calls are separate objects and nothing is cached in between. Section
 * listings share sectionItems, the message queries share messageSections, and the typed deletions
 * find their rows through loadAttributes.
 */
package cz.jalmevel.cityguide.util;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.constant.Constants;
import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.AttributeDao;
import cz.jalmevel.cityguide.entity.ContactCard;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.DaoSession;
import cz.jalmevel.cityguide.entity.GalleryGuide;
import cz.jalmevel.cityguide.entity.GalleryGuideDao;
import cz.jalmevel.cityguide.entity.GalleryPoint;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.ItemDao;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.entity.SectionDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and clean-ups of the content database.
 */
public class DB {

    public static DaoSession createSession() {
        // A new session on every call, taken from the database Application.App holds.
        return Application.App.getDB().newSession();
    }

    /** The content row (user, update address); a fresh install gets one pointing at the full export. */
    public static Content loadContent() {
        DaoSession session = createSession();
        Content content = session.getContentDao().load(Constants.CONTENT_ID);
        // The insert happens only when the row is missing, so later calls load the stored row.
        if (content == null) {
            content = new Content(Constants.CONTENT_ID);
            content.setUpdateContentUrl(DeveloperUtils.getOutputUrl());
            session.getContentDao().insert(content);
        }
        return content;
    }

    public static Item loadItem(long guid) {
        return createSession().getItemDao().load(guid);
    }

    public static Section loadSection(long guid) {
        return createSession().getSectionDao().load(guid);
    }

    public static Attribute loadAttribute(long guid) {
        return createSession().getAttributeDao().load(guid);
    }

    public static ContactCard loadContactCard(Long guid) {
        // A null guid returns null without querying.
        return guid == null ? null : createSession().getContactCardDao().load(guid);
    }

    public static GalleryGuide loadGuide(long guid) {
        return createSession().getGalleryGuideDao().load(guid);
    }

    public static List<GalleryGuide> loadGalleryGuides() {
        return createSession().getGalleryGuideDao().queryBuilder().orderAsc(GalleryGuideDao.Properties.SortIndex).list();
    }

    public static GalleryPoint loadGuidePoint(long guid) {
        return createSession().getGalleryPointDao().load(guid);
    }

    /** The item's attributes of the type, in their order. */
    public static List<Attribute> loadAttributes(long itemGuid, AttributeType type) {
        // Both conditions must hold, and results come in ascending sortIndex.
        return createSession().getAttributeDao().queryBuilder()
                .where(AttributeDao.Properties.AttributeItem.eq(itemGuid), AttributeDao.Properties.Type.eq(type.type))
                .orderAsc(AttributeDao.Properties.SortIndex).list();
    }

    /** Attributes of the given types whose value is one of the streets. */
    public static List<Attribute> loadStreetsForCleaning(List<String> streets, List<Integer> types) {
        // Matches attributes whose value is one of the streets and whose type is one of the types.
        return createSession().getAttributeDao().queryBuilder()
                .where(AttributeDao.Properties.Value.in(streets), AttributeDao.Properties.Type.in(types)).list();
    }

    private static QueryBuilder<Item> sectionItems(long sectionGuid) {
        // Items directly in the section, with no order. Callers add their own ordering.
        return createSession().getItemDao().queryBuilder().where(ItemDao.Properties.ItemSection.eq(sectionGuid));
    }

    public static List<Item> loadEvents() {
        return sectionItems(DashboardItem.EVENTS.guid).orderAsc(ItemDao.Properties.StartDate).list();
    }

    public static List<Item> loadVisitedEvents() {
        // Only events with a visited date, earliest start first.
        return sectionItems(DashboardItem.EVENTS.guid).where(ItemDao.Properties.VisitedDate.isNotNull())
                .orderAsc(ItemDao.Properties.StartDate).list();
    }

    public static List<Item> loadHighlights() {
        // Newest release first.
        return sectionItems(DashboardItem.HIGHLIGHTS.guid).orderDesc(ItemDao.Properties.ReleaseDate).list();
    }

    public static List<Item> loadSurveyQuestions() {
        return sectionItems(DashboardItem.SURVEY.guid).orderAsc(ItemDao.Properties.SortIndex).list();
    }

    public static List<Item> loadBusDepartItems(long sectionGuid) {
        return sectionItems(sectionGuid).list();
    }

    /** The section's messages, newest first. */
    public static List<Item> loadMessages(long sectionGuid) {
        return sectionItems(sectionGuid).orderDesc(ItemDao.Properties.ReleaseDate).list();
    }

    public static List<Item> loadItemsSearch(String query) {
        // The query is wrapped in %, and it matches on title or search text. % or _ typed in the
        // query act as wildcards. Results are sorted by title.
        String like = "%" + query + "%";
        QueryBuilder<Item> qb = createSession().getItemDao().queryBuilder();
        return qb.whereOr(ItemDao.Properties.Title.like(like), ItemDao.Properties.SearchText.like(like))
                .orderAsc(ItemDao.Properties.Title).list();
    }

    /** The messages section and its subsections. */
    private static List<Long> messageSections() {
        // Only direct subsections are added. For messages M with subsections A and B the result is
        // [M, A, B], and a subsection of A is not included.
        List<Long> guids = new ArrayList<Long>();
        guids.add(DashboardItem.MESSAGES.guid);
        for (Section s : createSession().getSectionDao().queryBuilder()
                .where(SectionDao.Properties.SectionSection.eq(DashboardItem.MESSAGES.guid)).list()) {
            guids.add(s.getGuid());
        }
        return guids;
    }

    /** The newest message's release time, 0 without messages. */
    public static long getLastReleaseDateTimestamp() {
        // Items without a release date are excluded. The newest one is taken with limit 1.
        List<Item> last = createSession().getItemDao().queryBuilder()
                .where(ItemDao.Properties.ItemSection.in(messageSections()), ItemDao.Properties.ReleaseDate.isNotNull())
                .orderDesc(ItemDao.Properties.ReleaseDate).limit(1).list();
        // For example, a newest message released at time t returns t's milliseconds, and no
        // messages returns 0.
        return last.isEmpty() ? 0L : last.get(0).getReleaseDate().getTime();
    }

    public static long getMessageCountReleasedAfter(long timestamp) {
        // gt is strictly after. Passing back the value of getLastReleaseDateTimestamp therefore
        // counts 0, since the newest message itself is not counted.
        return createSession().getItemDao().queryBuilder()
                .where(ItemDao.Properties.ItemSection.in(messageSections()),
                        ItemDao.Properties.ReleaseDate.gt(new Date(timestamp))).count();
    }

    private static void removeAttributes(long itemGuid, AttributeType type) {
        AttributeDao dao = createSession().getAttributeDao();
        // Rows are loaded first, then deleted together in one transaction. No matching rows means
        // nothing is deleted.
        dao.deleteInTx(loadAttributes(itemGuid, type));
    }

    public static void removeAllFreeHours(long itemGuid) {
        removeAttributes(itemGuid, AttributeType.FREE_SLOT);
    }

    public static void removeAllBusStops(long itemGuid) {
        removeAttributes(itemGuid, AttributeType.BUSSTOP_DEPART);
    }

    public static void removeAllParking(long itemGuid) {
        removeAttributes(itemGuid, AttributeType.PARKING_AVAILABILITY);
    }

    /** The street-cleaning lookups hold nothing between calls, so there is nothing to free. */
    public static void releaseStreetsForCleaning() {
    }

    public static void removeAllItems(List<Item> items) {
        ItemDao dao = createSession().getItemDao();
        // Items are deleted one at a time in list order through deleteCascade.
        for (Item item : items) {
            dao.deleteCascade(item);
        }
    }
}

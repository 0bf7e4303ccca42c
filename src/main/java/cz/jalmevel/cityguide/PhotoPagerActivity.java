/*
 * Pages through a list of Photo records passed serialized in the intent. The factory methods build
 * that list either from a guide point's image attributes or from its image media cards, and the
 * selected id is the GUID the pager should open at. The base class drives loadData, getPhotoCount
 * and loadPhoto, and onCreate moves the pager to the matching photo on first creation.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.github.chrisbanes.photoview.PhotoView;

import cz.jalmevel.cityguide.action.UrlReplacer;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.constant.MediaCardType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.MediaCard;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.BundleUtils;
import cz.jalmevel.util.ResourceUtils;
import cz.jalmevel.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PhotoPagerActivity extends AbstractPhotoPagerActivity
{
    private static final String PARAM_PHOTOS = "PARAM_PHOTOS";
    private static final String PARAM_SELECTED_ID = "PARAM_SELECTED_ID";

    private List<Photo> photos = new ArrayList<Photo>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            // Boxed to Long so equals compares it with Photo.id. A default of -1, or an id not in
            // the list, leaves the pager on its first shown item.
            Long guid = BundleUtils.getLong(getIntent(), PARAM_SELECTED_ID, -1L);
            for (int i = 0; i < photos.size(); i++)
            {
                if (guid.equals(photos.get(i).id))
                {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData()
    {
        // Unchecked cast of the serialized list put in by intent().
        this.photos = (List<Photo>) getIntent().getSerializableExtra(PARAM_PHOTOS);
    }

    @Override
    protected int getPhotoCount()
    {
        return photos.size();
    }

    @Override
    protected void loadPhoto(PhotoView photoView, int position)
    {
        Photo photo = photos.get(position);

        String uri;
        // A local path takes priority and is resolved alone. Without one, the URI comes from the
        // rewritten URL, with the empty path passed along.
        if (StringUtils.isNotEmpty(photo.path))
        {
            uri = ResourceUtils.resourceURI(this, photo.path);
        }
        else
        {
            uri = ResourceUtils.resourceURI(this, UrlReplacer.replaceGalleryImages(photo.url), photo.path);
        }

        if (uri == null)
        {
            uri = "file:///android_asset/Caches/" + photo.path;
        }

        Application.App.getPicasso().load(uri).placeholder(R.drawable.placeholder_loading).error(R.drawable.placeholder_error).into(photoView);
    }

    public static Intent intentForAttributes(Context ctx, long guidePointGuid, long selectedAttribute)
    {
        ArrayList<Photo> photos = new ArrayList<Photo>();

        // One Photo per image attribute, in the order DB returns them, with the attribute text as
        // the title.
        List<Attribute> attributes = DB.loadAttributes(guidePointGuid, AttributeType.IMAGE);
        for (Attribute attribute : attributes)
        {
            Photo photo = new Photo();
            photo.id = attribute.getGuid();
            photo.url = attribute.getUrl();
            photo.path = attribute.getPath();
            photo.title = attribute.getText();

            photos.add(photo);
        }

        return intent(ctx, photos, selectedAttribute);
    }

    public static Intent intentForMediaCards(Context ctx, long guidePointGuid, long selectedAttribute)
    {
        ArrayList<Photo> photos = new ArrayList<Photo>();

        List<MediaCard> cards = AppUtils.extractMediaCards(DB.loadGuidePoint(guidePointGuid), EnumSet.of(MediaCardType.IMAGE));
        for (MediaCard card : cards)
        {
            // Cards without a media URL are skipped. Because path is null for every card,
            // loadPhoto always takes the URL branch for these photos.
            if (StringUtils.isNotEmpty(card.getMediaUrl()))
            {
                Photo photo = new Photo();
                photo.id = card.getGuid();
                photo.url = card.getMediaUrl();
                photo.path = null;
                photo.title = card.getTitle();

                photos.add(photo);
            }
        }

        // Here selectedAttribute must be a media card GUID, since the ids compared in onCreate are
        // card GUIDs.
        return intent(ctx, photos, selectedAttribute);
    }

    /**
     * The list is an ArrayList so it can travel as a Serializable extra.
     */
    public static Intent intent(Context ctx, ArrayList<Photo> photos, long selectedAttribute)
    {
        Intent intent = new Intent(ctx, PhotoPagerActivity.class);
        intent.putExtra(PARAM_PHOTOS, photos);
        intent.putExtra(PARAM_SELECTED_ID, selectedAttribute);
        return intent;
    }

    /**
     * Serializable so a list of photos fits in an intent extra. The fixed serialVersionUID keeps
     * existing serialized data readable.
     */
    public static class Photo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public Long id;
        public String url;
        public String path;
        public String title;
    }
}

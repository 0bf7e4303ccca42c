/*
 * Shows one image attribute full-screen in a zoomable PhotoView. On first creation it loads the
 * Attribute named by the intent's GUID. If its file already exists locally it is shown at once;
 * otherwise ActionActivity is launched to download it. onActivityResult then reloads the attribute
 * and shows it on success, or closes the screen on any other result. loadFile builds the image URI
 * and hands it to the app's Picasso instance.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.MenuItem;

import com.github.chrisbanes.photoview.PhotoView;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.action.UrlReplacer;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.BundleUtils;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.Images;
import cz.jalmevel.util.ResourceUtils;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

import java.io.File;

public class PhotoAttributeActivity extends FragmentActivity
{
    private static final String PARAM_ATTRIBUTE_GUID = "PARAM_ATTRIBUTE_GUID";

    private PhotoView photoView;

    private long attributeGuid;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);
        photoView = (PhotoView) findViewById(R.id.photoView);
        // A missing extra yields -1, which is then passed to DB.loadAttribute unchanged.
        attributeGuid = BundleUtils.getLong(getIntent(), PARAM_ATTRIBUTE_GUID, -1L);

        // Loading and downloading happen only when there is no saved state, so recreating the
        // activity does not start a second download action.
        if (savedInstanceState == null)
        {
            Attribute model = DB.loadAttribute(attributeGuid);

            File temp = ResourceUtils.pathFile(this, model.getPath());
            if (IOUtils.isFileExists(temp))
            {
                loadFile(model);
            }
            else
            {
                // Tells the download action the remote URL and names the entity (Attribute), its
                // field (path) and its GUID.
                Parameters parameters = new Parameters();
                parameters.add(new Parameter("url", model.getUrl()));
                parameters.add(new Parameter("attribute", "path"));
                parameters.add(new Parameter("element", "Attribute"));
                parameters.add(new Parameter("guid", attributeGuid));

                ActionActivity.show(this, getString(R.string.api_image_download), parameters);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        ActionResult result = ActionActivity.onActionResult(requestCode, resultCode, data);
        // A null result means the returned activity result did not come from an ActionActivity
        // request, so it is ignored.
        if (result != null)
        {
            if (result.is("SUCCESS"))
            {
                // The attribute is read again from DB after the action succeeds instead of reusing
                // the model loaded in onCreate.
                Attribute model = DB.loadAttribute(attributeGuid);
                loadFile(model);
            }
            else
            {
                // Any result other than SUCCESS closes the screen, since there is no image to
                // show.
                finish();
            }
        }
    }

    private void loadFile(Attribute model)
    {
        // The gallery URL is rewritten by UrlReplacer and combined with the local path by
        // ResourceUtils into the URI Picasso loads. Placeholder and error drawables cover loading
        // and failure.
        String uri = ResourceUtils.resourceURI(this, UrlReplacer.replaceGalleryImages(model.getUrl()), model.getPath());
        Application.App.getPicasso().load(uri).placeholder(R.drawable.placeholder_loading).error(R.drawable.placeholder_error)
            .transform(new Images.BitmapTransform()).into(photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Callers must pass the GUID of an existing attribute, because onCreate reads the model
     * without a null check.
     */
    public static Intent intent(Context ctx, long attributeGuid)
    {
        Intent intent = new Intent(ctx, PhotoAttributeActivity.class);
        intent.putExtra(PARAM_ATTRIBUTE_GUID, attributeGuid);
        return intent;
    }
}

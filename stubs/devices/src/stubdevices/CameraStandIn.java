// Stand-in for the phone's camera and gallery apps: ACTION_IMAGE_CAPTURE writes the placeholder photo
// (stubs/devices/photo.jpg) to the EXTRA_OUTPUT uri, ACTION_GET_CONTENT and ACTION_PICK for images return it as a
// picture of the phone's Pictures folder; either answers RESULT_OK at once, as a user taking or picking a photo would.
// The start driver installs it for those intents; pickerFiles() declares the picker library's file provider.
package stubdevices;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.kbeanie.multipicker.utils.AMPFileProvider;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

public class CameraStandIn extends Activity {

	static final File PHOTO = new File("stubs/devices/photo.jpg");

	/**
	 * Declares the image picker library's file provider, whose uri the app hands the camera: the build's manifest is
	 * the app's own, without the entries a merged manifest takes from its libraries.
	 */
	public static void pickerFiles(Context context) {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ProviderInfo provider = pm.addProviderIfNotPresent(new ComponentName(context.getPackageName(), AMPFileProvider.class.getName()));
		provider.authority = context.getPackageName() + ".multipicker.fileprovider";
		provider.grantUriPermissions = true;
		provider.metaData = new Bundle();
		provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", com.kbeanie.multipicker.R.xml.paths);
		pm.addOrUpdateProvider(provider);
		AMPFileProvider files = new AMPFileProvider();
		files.attachInfo(context, provider);
		ShadowContentResolver.registerProviderInternal(provider.authority, files);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A camera app given no EXTRA_OUTPUT answers a thumbnail in the data extra; this one
			// always writes to the uri and returns no data.
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction())) {
				Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (OutputStream out = getContentResolver().openOutputStream(output)) {
					Files.copy(PHOTO.toPath(), out);
				}
				setResult(RESULT_OK);
			} else {
				File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				pictures.mkdirs();
				File picked = new File(pictures, PHOTO.getName());
				Files.copy(PHOTO.toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			}
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

/*
 * Fetches one file listed in the document and records it on its object. execute loads the object,
 * derives a local name, lets the interceptor swap the source, downloads into the data directory
 * and stores the name in the attribute. size serves the free-space check.
 */
package org.taltevik.command;

import java.net.URL;

import org.taltevik.ImportProgress;
import org.taltevik.ImporterConfig;
import org.taltevik.ObjectContext;
import org.taltevik.Parameters;
import org.taltevik.SyncObject;
import org.taltevik.utils.ImportUtils;

/**
 * Downloads the file an object's row names and stores its local name in the given property.
 */
public class DownloadedFileSizeCommand implements Command {

	private final ImporterConfig config;
	private final ImportProgress progress;
	private final String element;
	private final long guid;
	private final String attribute;
	private final URL url;

	public DownloadedFileSizeCommand(ImporterConfig config, ImportProgress progress, String element, long guid,
			String attribute, URL url) {
		this.config = config;
		this.progress = progress;
		this.element = element;
		this.guid = guid;
		this.attribute = attribute;
		this.url = url;
	}

	public long size() {
		return config.getImporterHttpClient().size(url);
	}

	@Override
	public void execute() {
		ObjectContext context = config.getObjectContext();
		SyncObject object = context.load(element, guid);
		// No download happens when the row is not in the store.
		if (object == null) return;
		String name = config.getImporterDelegate() != null
				? config.getImporterDelegate().resolveImportFileName(url) : ImportUtils.md5(url.toString());
		URL source = config.getDownloadFileInterceptor() != null
				? config.getDownloadFileInterceptor().intercept(object, element, attribute, url) : url;
		String path = config.getDataDirName() + "/" + name;
		if (config.getDownloadFileMethod() == ImporterConfig.DownloadFileMethod.POST) {
			config.getImporterHttpClient().post(source, path, new Parameters(), progress);
		} else {
			config.getImporterHttpClient().get(source, path, null, progress);
		}
		// Only the bare name is stored, without the data directory prefix.
		object.updateProperty(attribute, name);
		context.update(object);
	}

	@Override
	public String toString() {
		return "download " + url + " for " + element + " " + guid + "." + attribute;
	}
}

/*
 * Imports documents one after another. Each is fetched, or copied when local, to a path named by
 * the MD5 of its address. It is then read as JSON and parsed into sorted object writes and
 * deletions, followed by file downloads. Writes run first, optionally in one transaction, and the
 * objects they stored go to the delegate. File downloads run afterwards so they find the rows just
 * written.
 */
package org.taltevik;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taltevik.command.Command;
import org.taltevik.command.CommandList;
import org.taltevik.command.DBModificatorCommand;
import org.taltevik.command.DownloadedFileSizeCommand;
import org.taltevik.utils.IOUtils;
import org.taltevik.utils.ImportUtils;

/**
 * Runs an import: downloads each document (a zip holding data.json, or data.json itself), applies its
 * objects and deletions in the factory's entity order, then downloads the files its rows name.
 * The format is described in stubs/server/README.md.
 */
public class Importer {

	private final ImporterConfig config;
	/**
	 * One tracker is shared by document downloads and every DownloadedFileSizeCommand, so the
	 * delegate sees a single running total.
	 */
	private final ImportProgress progress;

	public Importer(ImporterConfig config) {
		this.config = config;
		this.progress = new ImportProgress(config.getImporterDelegate());
	}

	/**
	 * @param exclusive whether all changes of a document are stored in one transaction
	 * @param parameters sent as a POST form when given, else the document is fetched by GET
	 */
	public void importData(boolean exclusive, Parameters parameters, String... urls) {
		// An exception from any document stops the loop; documents imported before it stay
		// applied.
		for (String url : urls) {
			try {
				importDocument(exclusive, parameters, new URL(url));
			} catch (MalformedURLException e) {
				throw new ImporterException(ImporterException.Reason.INVALID_PATH, "Invalid url " + url, e);
			}
		}
	}

	private void importDocument(boolean exclusive, Parameters parameters, URL url) {
		// The MD5 gives a fixed-length name, so the same URL always lands at the same path.
		String path = config.getDataDirName() + "/import/" + ImportUtils.md5(url.toString());
		File file;
		if ("file".equals(url.getProtocol())) {
			// a document the app already holds (e.g. the install reward): copied in like a download
			File local = new File(url.getPath());
			file = StorageHelper.getInstance().saveFile(path, local.length());
			IOUtils.copyFile(local, file, null);
		} else {
			// Any Parameters object, even an empty one, selects POST.
			file = parameters != null
					? config.getImporterHttpClient().post(url, path, parameters, progress)
					: config.getImporterHttpClient().get(url, path, null, progress);
		}
		CommandList commands = parse(read(file));

		// Sizes are summed before any write. A lack of space therefore aborts with
		// NO_SPACE_AVAILABLE while the store is untouched.
		if (config.isPrefetchFileSize()) {
			long total = 0;
			for (Iterator<Command> i = commands.getDownloadSizeCommandsIterator(); i.hasNext();) {
				total += ((DownloadedFileSizeCommand) i.next()).size();
			}
			if (!StorageHelper.getInstance().isFreeSpaceForFile(total)) {
				throw new ImporterException(ImporterException.Reason.NO_SPACE_AVAILABLE);
			}
		}

		final Set<SyncObject> stored = new HashSet<SyncObject>();
		final Iterator<Command> modifications = commands.getModificatingCommandsIterator();
		// Wrapping the loop in a Runnable lets it run either inside the context's transaction or
		// directly.
		Runnable apply = new Runnable() {
			@Override
			public void run() {
				while (modifications.hasNext()) {
					DBModificatorCommand command = (DBModificatorCommand) modifications.next();
					// Deletions and ignored failures are left out of the set. After execute,
					// getObject gives the instance the store holds, not the one built while
					// parsing.
					if (execute(command) && !command.isDeletion()) stored.add(command.getObject());
				}
			}
		};
		if (exclusive) {
			config.getObjectContext().runInTransaction(apply);
		} else {
			apply.run();
		}
		if (config.getImporterDelegate() != null) config.getImporterDelegate().addData(stored);

		// Each file command loads its row and does nothing when the row is missing, so these must
		// run after the writes.
		for (Iterator<Command> i = commands.getNoModificatingCommandsIterator(); i.hasNext();) {
			execute(i.next());
		}
		// Deleting the parent directory also removes the .d folder that read unzips next to the
		// document.
		if (config.isCleanIfSuccess()) IOUtils.deleteDir(file.getParentFile());
	}

	/** @return false when the command failed and errors are to be ignored */
	private boolean execute(Command command) {
		try {
			command.execute();
			return true;
		} catch (ImporterException e) {
			if (config.getOnImporterErrorListener() != null) {
				config.getOnImporterErrorListener().onCommandErrorOccured(command, e);
			}
			if (!config.isAlwaysFinishIgnoreErrors()) throw e;
			return false;
		}
	}

	private JSONObject read(File file) {
		File data = file;
		try {
			byte[] head = new byte[2];
			InputStream in = new FileInputStream(file);
			// Only two bytes are read, since a zip starts with PK. A file shorter than two bytes
			// is treated as plain JSON.
			int n = in.read(head);
			in.close();
			if (n == 2 && head[0] == 'P' && head[1] == 'K') {
				File dir = new File(file.getPath() + ".d");
				IOUtils.unzip(file, dir, null);
				data = new File(dir, "data.json");
			}
			in = new FileInputStream(data);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			IOUtils.copyStream(in, bytes, null);
			in.close();
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (ImporterException e) {
			throw e;
		} catch (Exception e) {
			throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Invalid import document " + data, e);
		}
	}

	private CommandList parse(JSONObject document) {
		List<DBModificatorCommand> modifications = new ArrayList<DBModificatorCommand>();
		CommandList commands = new CommandList();
		try {
			JSONArray objects = document.optJSONArray("objects");
			for (int i = 0; objects != null && i < objects.length(); i++) {
				JSONObject o = objects.getJSONObject(i);
				Long timestamp = o.has("timestamp") ? o.getLong("timestamp") : null;
				JSONObject properties = o.optJSONObject("properties");
				// A missing properties object becomes an empty one, because null properties is
				// what marks a deletion.
				modifications.add(new DBModificatorCommand(config, o.getString("entity"), o.getLong("guid"), timestamp,
						properties != null ? properties : new JSONObject()));
			}
			JSONArray deleted = document.optJSONArray("deleted");
			for (int i = 0; deleted != null && i < deleted.length(); i++) {
				JSONObject o = deleted.getJSONObject(i);
				modifications.add(new DBModificatorCommand(config, o.getString("entity"), o.getLong("guid"), null, null));
			}
			final Comparator<SyncObject> order = config.getObjectFactory().getEntityComparator();
			// Collections.sort is stable, so commands with equal entity rank keep document order,
			// with writes ahead of deletions.
			Collections.sort(modifications, new Comparator<DBModificatorCommand>() {
				@Override
				public int compare(DBModificatorCommand lhs, DBModificatorCommand rhs) {
					return order.compare(lhs.getObject(), rhs.getObject());
				}
			});
			for (DBModificatorCommand command : modifications) commands.add(command);
			JSONArray files = document.optJSONArray("files");
			for (int i = 0; files != null && i < files.length(); i++) {
				JSONObject f = files.getJSONObject(i);
				commands.add(new DownloadedFileSizeCommand(config, progress, f.getString("element"), f.getLong("guid"),
						f.getString("attribute"), new URL(f.getString("url"))));
			}
		} catch (JSONException | MalformedURLException e) {
			// A missing entity or guid, a value of the wrong type, or a malformed file url aborts
			// parsing as DOWNLOADING_ERROR.
			throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Invalid import document", e);
		}
		return commands;
	}
}

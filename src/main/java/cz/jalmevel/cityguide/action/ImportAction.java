/*
 * Builds the importer configuration for this app's data import on top of the shared base import
 * action. The constructors only choose the HTTP interceptor, the exclusivity flag, optional
 * parameters and the table names, and pass them to the base class. createImporterConfig then puts
 * the object factory, a database session, the inherited http client, error reporting, the download
 * interceptor and the file-naming delegate into one ImporterConfig.
 */
package cz.jalmevel.cityguide.action;

import android.util.Log;

import cat.ereza.logcatreporter.LogcatReporter;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.entity.ObjectFactoryImpl;
import cz.jalmevel.http.HttpInterceptor;
import cz.jalmevel.http.ObjectContextImpl;

import org.taltevik.ImporterConfig;
import org.taltevik.ImporterException;
import org.taltevik.OnImporterErrorListener;
import org.taltevik.Parameters;
import org.taltevik.command.Command;

public class ImportAction extends cz.jalmevel.action.ImportAction {

    /**
     * Uses a new ImportActionInterceptor and a non-exclusive import.
     */
    public ImportAction(String... importTables) {
        this(new ImportActionInterceptor(), false, importTables);
    }

    public ImportAction(boolean exclusive, String... importTables) {
        super(exclusive, importTables);
    }

    public ImportAction(HttpInterceptor httpInterceptor, boolean exclusive, String... importTables) {
        super(httpInterceptor, exclusive, importTables);
    }

    public ImportAction(HttpInterceptor httpInterceptor, boolean exclusive, Parameters parameters,
                        String... importTables) {
        super(httpInterceptor, exclusive, parameters, importTables);
    }

    @Override
    public ImporterConfig createImporterConfig() {
        ImporterConfig config = ImporterConfig.defaultConfig();
        config.setDataDirName("Caches");
        config.setObjectFactory(new ObjectFactoryImpl());
        // Each config gets a new session from the application's DB, paired with the shared
        // ObjectFactoryImpl instance.
        config.setObjectContext(new ObjectContextImpl(Application.App.getDB().newSession(), ObjectFactoryImpl.getInstance()));
        config.setImporterHttpClient(http);
        config.setCleanIfSuccess(true);
        config.setAlwaysFinishIgnoreErrors(true);
        // On a command error this listener logs the command's text and reports the cause with the
        // logcat output. It does not rethrow.
        config.setOnImporterErrorListener(new OnImporterErrorListener() {
            @Override
            public void onCommandErrorOccured(Command command, ImporterException cause) {
                Log.e("OnImporterErrorListener", command.toString());
                LogcatReporter.reportExceptionWithLogcat(cause);
            }
        });

        config.setDownloadFileMethod(ImporterConfig.DownloadFileMethod.GET);
        config.setPrefetchFileSize(false);
        // Download URLs pass through ImageDownloadInterceptor, and JMImporterDelegate names the
        // files they are stored in.
        config.setDownloadFileInterceptor(new ImageDownloadInterceptor());
        config.setIgnoreTimestamps(true);
        config.setImporterDelegate(new JMImporterDelegate());
        return config;
    }

    public HttpInterceptor createHttpInterceptor() {
        return new ImportActionInterceptor();
    }
}

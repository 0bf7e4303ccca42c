/*
 * Mutable settings read by Importer and the commands each time they are needed. The factory,
 * context and HTTP client must be set before importing, since they are called without null checks.
 * The delegate, error listener and interceptor may stay null.
 */
package org.taltevik;

/**
 * Settings of one import run.
 */
public class ImporterConfig {

	public enum DownloadFileMethod {
		GET, POST
	}

	/**
	 * Prefix for every path: documents go under dataDirName/import/, and downloaded files go
	 * directly under dataDirName/.
	 */
	private String dataDirName = "Caches";
	private ObjectFactory objectFactory;
	private ObjectContext objectContext;
	private ImporterHttpClient importerHttpClient;
	/**
	 * When set, a document that imports without an exception has its download directory deleted.
	 */
	private boolean cleanIfSuccess;
	/**
	 * When set, a failing command is reported and skipped instead of ending the import.
	 */
	private boolean alwaysFinishIgnoreErrors;
	private OnImporterErrorListener onImporterErrorListener;
	/**
	 * Chooses how DownloadedFileSizeCommand fetches files; POST sends an empty parameter list.
	 */
	private DownloadFileMethod downloadFileMethod = DownloadFileMethod.GET;
	/**
	 * When set, file sizes are summed and checked against free space before any write.
	 */
	private boolean prefetchFileSize;
	private DownloadFileInterceptor downloadFileInterceptor;
	/**
	 * When set, updates are applied even when their timestamp is not newer than the stored one.
	 */
	private boolean ignoreTimestamps;
	/**
	 * Read once by the Importer constructor for ImportProgress, so changing it later does not
	 * affect progress reports.
	 */
	private ImporterDelegate importerDelegate;

	/**
	 * Returns a new instance with the field defaults: the Caches directory, GET downloads and
	 * every flag off.
	 */
	public static ImporterConfig defaultConfig() {
		return new ImporterConfig();
	}

	public String getDataDirName() {
		return dataDirName;
	}

	public void setDataDirName(String dataDirName) {
		this.dataDirName = dataDirName;
	}

	public ObjectFactory getObjectFactory() {
		return objectFactory;
	}

	public void setObjectFactory(ObjectFactory objectFactory) {
		this.objectFactory = objectFactory;
	}

	public ObjectContext getObjectContext() {
		return objectContext;
	}

	public void setObjectContext(ObjectContext objectContext) {
		this.objectContext = objectContext;
	}

	public ImporterHttpClient getImporterHttpClient() {
		return importerHttpClient;
	}

	public void setImporterHttpClient(ImporterHttpClient importerHttpClient) {
		this.importerHttpClient = importerHttpClient;
	}

	public boolean isCleanIfSuccess() {
		return cleanIfSuccess;
	}

	public void setCleanIfSuccess(boolean cleanIfSuccess) {
		this.cleanIfSuccess = cleanIfSuccess;
	}

	public boolean isAlwaysFinishIgnoreErrors() {
		return alwaysFinishIgnoreErrors;
	}

	public void setAlwaysFinishIgnoreErrors(boolean alwaysFinishIgnoreErrors) {
		this.alwaysFinishIgnoreErrors = alwaysFinishIgnoreErrors;
	}

	public OnImporterErrorListener getOnImporterErrorListener() {
		return onImporterErrorListener;
	}

	public void setOnImporterErrorListener(OnImporterErrorListener onImporterErrorListener) {
		this.onImporterErrorListener = onImporterErrorListener;
	}

	public DownloadFileMethod getDownloadFileMethod() {
		return downloadFileMethod;
	}

	public void setDownloadFileMethod(DownloadFileMethod downloadFileMethod) {
		this.downloadFileMethod = downloadFileMethod;
	}

	public boolean isPrefetchFileSize() {
		return prefetchFileSize;
	}

	public void setPrefetchFileSize(boolean prefetchFileSize) {
		this.prefetchFileSize = prefetchFileSize;
	}

	public DownloadFileInterceptor getDownloadFileInterceptor() {
		return downloadFileInterceptor;
	}

	public void setDownloadFileInterceptor(DownloadFileInterceptor downloadFileInterceptor) {
		this.downloadFileInterceptor = downloadFileInterceptor;
	}

	public boolean isIgnoreTimestamps() {
		return ignoreTimestamps;
	}

	public void setIgnoreTimestamps(boolean ignoreTimestamps) {
		this.ignoreTimestamps = ignoreTimestamps;
	}

	public ImporterDelegate getImporterDelegate() {
		return importerDelegate;
	}

	public void setImporterDelegate(ImporterDelegate importerDelegate) {
		this.importerDelegate = importerDelegate;
	}
}

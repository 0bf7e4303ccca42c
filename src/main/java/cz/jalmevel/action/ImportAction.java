/*
 * Runs one import per execution. onExecution builds a fresh Importer from createImporterConfig and
 * passes it the exclusive flag, the optional Parameters and the table names. The shorter
 * constructors delegate to the full one, passing null for the interceptor and the parameters.
 */
package cz.jalmevel.action;

import cz.jalmevel.http.HttpInterceptor;

import org.taltevik.Importer;
import org.taltevik.ImporterConfig;
import org.taltevik.Parameters;

/**
 * Imports the documents at the given addresses through the importer set up by createImporterConfig.
 */
public abstract class ImportAction extends Action {

	private final boolean exclusive;
	private final Parameters parameters;
	private final String[] importTables;

	public ImportAction(boolean exclusive, String... importTables) {
		this(null, exclusive, null, importTables);
	}

	public ImportAction(HttpInterceptor httpInterceptor, boolean exclusive, String... importTables) {
		this(httpInterceptor, exclusive, null, importTables);
	}

	public ImportAction(HttpInterceptor httpInterceptor, boolean exclusive, Parameters parameters, String... importTables) {
		super(httpInterceptor);
		this.exclusive = exclusive;
		this.parameters = parameters;
		// Because this is a varargs parameter, a call with no table names stores an empty array,
		// not null.
		this.importTables = importTables;
	}

	public abstract ImporterConfig createImporterConfig();

	@Override
	protected void onExecution() throws Exception {
		new Importer(createImporterConfig()).importData(exclusive, parameters, importTables);
	}
}

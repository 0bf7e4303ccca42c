/*
 * Adapts the importer's ObjectContext to a greenDAO DaoSession. Entity names are turned into
 * classes by the factory, inserts and updates go straight to the session, and deletes go through
 * the entity's own DAO so that its deleteCascade runs. runInTransaction hands the work to the
 * session's runInTx.
 */
package cz.jalmevel.http;

import cz.jalmevel.cityguide.entity.DaoSession;
import cz.jalmevel.greendao.EternalDao;

import org.taltevik.ObjectContext;
import org.taltevik.ObjectFactory;
import org.taltevik.SyncObject;

/**
 * The importer's object context over a greenDAO session.
 */
public class ObjectContextImpl implements ObjectContext {

	private final DaoSession session;
	private final ObjectFactory factory;

	public ObjectContextImpl(DaoSession session, ObjectFactory factory) {
		this.session = session;
		this.factory = factory;
	}

	@Override
	public SyncObject load(String entity, long guid) {
		return session.load(factory.resolveClass(entity), guid);
	}

	@Override
	public void insert(SyncObject object) {
		session.insert(object);
	}

	@Override
	public void update(SyncObject object) {
		session.update(object);
	}

	/**
	 * Every entity's DAO has to extend EternalDao; otherwise the cast throws ClassCastException.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void delete(SyncObject object) {
		((EternalDao<SyncObject, Long>) session.getDao(object.getClass())).deleteCascade(object);
	}

	@Override
	public void runInTransaction(Runnable runnable) {
		session.runInTx(runnable);
	}
}

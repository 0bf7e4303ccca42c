/*
 * A greenDAO DAO base that adds deleteCascade, which the importer's object context calls for every
 * delete.
 */
package cz.jalmevel.greendao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * A DAO whose entities can be deleted together with the rows that hang on them.
 */
public abstract class EternalDao<T, K> extends AbstractDao<T, K> {

    public EternalDao(DaoConfig config) {
        super(config);
    }

    public EternalDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * As written here it deletes only the entity; a subclass can override it to remove dependent
     * rows as well.
     */
    public void deleteCascade(T entity) {
        delete(entity);
    }
}

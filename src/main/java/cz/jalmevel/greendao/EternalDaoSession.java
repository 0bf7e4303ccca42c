/*
 * An abstract greenDAO session base over a SQLite database that adds nothing beyond
 * AbstractDaoSession.
 */
package cz.jalmevel.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

public abstract class EternalDaoSession extends AbstractDaoSession {

    public EternalDaoSession(SQLiteDatabase db) {
        super(db);
    }
}

/*
 * Room database over the nine preparator entities, with TypeConvertors for column types Room
 * cannot store directly, such as java.util.Date. Room's generated subclass implements the DAO
 * getters, and getDatabase hands out one shared instance built from the application context, so
 * passing an Activity does not keep that Activity alive.
 */
package cz.jalmevel.cityguide.preparator

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import cz.jalmevel.cityguide.TypeConvertors

// The fragment generation's database, filled from the preparator JSON.
@Database(
    entities = [Item::class, Section::class, Attribute::class, Control::class, Option::class, Date::class,
        ContactCard::class, Contact::class, Content::class],
    version = DB_PREPARATOR_VERSION, exportSchema = false
)
@TypeConverters(TypeConvertors::class)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun sectionDao(): SectionDao
    abstract fun itemDao(): ItemDao
    abstract fun attributeDao(): AttributeDao
    abstract fun controlDao(): ControlDao
    abstract fun optionDao(): OptionDao
    abstract fun dateDao(): DateDao
    abstract fun contactCardDao(): ContactCardDao
    abstract fun contactDao(): ContactDao
    abstract fun contentDao(): ContentDao

    companion object {
        @Volatile
        private var instance: LocalDatabase? = null

        // A raised version drops the tables; the next import fills them again. Screens also read
        // single rows on the main thread (e.g. a map tap).
        fun getDatabase(context: Context): LocalDatabase = instance ?: synchronized(this) {
            // Assigning inside also() happens before the lock is released, so later callers return
            // at the first check without locking.
            instance ?: Room.databaseBuilder(context.applicationContext, LocalDatabase::class.java, "preparator.db")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build().also { instance = it }
        }
    }
}

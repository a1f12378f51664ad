/*
 * Room database implementation for a single table, WidgetInfoModel, whose rows hold widget display
 * settings such as radius, rotation, spacing, image lists and timing. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates the table, runs registered callbacks on create, open and
 * destructive migration, and validates that the table on disk matches the expected 21 columns. The
 * invalidation tracker watches WidgetInfoModel so observers are told when it changes.
 * widgetInfoDao lazily builds one WidgetInfoDaoImpl per database instance, and clearAllTables
 * deletes every row in a transaction off the main thread.
 */
package com.cyvelia.widgetphotoframe.widgetdata.widgetDb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PhotoWidgetDb_Impl extends PhotoWidgetDb {
    /**
     * volatile so that the unlocked null check in widgetInfoDao sees a fully built instance
     * published by another thread.
     */
    private volatile WidgetInfoDao widgetDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 1 is the schema version this code expects; a stored file at another version goes through
        // Room's migration handling.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The column names, types and NOT NULL flags here must match the validation map
                // below; changing one without the other makes validation fail.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WidgetInfoModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widId` INTEGER NOT NULL, `radius` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `space` INTEGER NOT NULL, `imageList` TEXT NOT NULL, `visibleItem` INTEGER NOT NULL, `nextItem` TEXT NOT NULL, `preVisibleItem` INTEGER NOT NULL, `preItem` TEXT NOT NULL, `intervalMillis` INTEGER NOT NULL, `widWidth` INTEGER NOT NULL, `widHeight` INTEGER NOT NULL, `isNextOrPre` INTEGER NOT NULL, `isClick` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `flipManually` INTEGER NOT NULL, `showLoading` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `collectionName` TEXT NOT NULL, `copyNameCount` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here is the same string passed to RoomOpenHelper below. Room
                // compares the two on open to detect a stored schema that differs from this code.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f0abbab5593aa1ecf2f10118f01f114b')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `WidgetInfoModel`");
                // mCallbacks stays null when no RoomDatabase.Callback was registered, so every
                // notification loop checks it first.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The base class holds the open database and the invalidation tracker is set up
                // before any registered callback runs, so callbacks can already query through this
                // database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers before a migration runs, so migration
                // steps do not fire them.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each expected column gives its name, type, not-null flag and primary-key
                // position. Only id has position 1; every other column has 0, meaning it is not
                // part of the key.
                HashMap<String, TableInfo.Column> _columnsWidgetInfoModel = new HashMap(21);
                _columnsWidgetInfoModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsWidgetInfoModel.put("widId", new TableInfo.Column("widId", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("space", new TableInfo.Column("space", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("imageList", new TableInfo.Column("imageList", "TEXT", true, 0, null, 1));
                _columnsWidgetInfoModel.put("visibleItem", new TableInfo.Column("visibleItem", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("nextItem", new TableInfo.Column("nextItem", "TEXT", true, 0, null, 1));
                _columnsWidgetInfoModel.put("preVisibleItem", new TableInfo.Column("preVisibleItem", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("preItem", new TableInfo.Column("preItem", "TEXT", true, 0, null, 1));
                _columnsWidgetInfoModel.put("intervalMillis", new TableInfo.Column("intervalMillis", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("widWidth", new TableInfo.Column("widWidth", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("widHeight", new TableInfo.Column("widHeight", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("isNextOrPre", new TableInfo.Column("isNextOrPre", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("isClick", new TableInfo.Column("isClick", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("flipManually", new TableInfo.Column("flipManually", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("showLoading", new TableInfo.Column("showLoading", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
                _columnsWidgetInfoModel.put("collectionName", new TableInfo.Column("collectionName", "TEXT", true, 0, null, 1));
                _columnsWidgetInfoModel.put("copyNameCount", new TableInfo.Column("copyNameCount", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are expected, so one present on disk makes the
                // comparison below unequal.
                HashSet<TableInfo.ForeignKey> _foreignKeysWidgetInfoModel = new HashSet(0);
                HashSet<TableInfo.Index> _indicesWidgetInfoModel = new HashSet(0);
                TableInfo _infoWidgetInfoModel = new TableInfo("WidgetInfoModel", _columnsWidgetInfoModel, _foreignKeysWidgetInfoModel, _indicesWidgetInfoModel);
                TableInfo _existingWidgetInfoModel = TableInfo.read(_db, "WidgetInfoModel");
                // A match returns a valid result. Otherwise the failure message carries both table
                // descriptions so the differing columns can be seen.
                if (_infoWidgetInfoModel.equals(_existingWidgetInfoModel)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "WidgetInfoModel(com.cyvelia.widgetphotoframe.widgetdata.widgetDb.WidgetInfoModel).\n Expected:\n" + _infoWidgetInfoModel + "\n Found:\n" + _existingWidgetInfoModel);
            }
        }, "f0abbab5593aa1ecf2f10118f01f114b", "4adebada27507b9469138d1f3cc00b57");
        // The helper takes its file name and factory from the DatabaseConfiguration, with the
        // RoomOpenHelper as its open callback, so the delegate above handles create, open and
        // migration.
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfig.name(config.name);
        _sqliteConfig.callback(_openCallback);
        return config.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // No shadow or view tables exist here, so WidgetInfoModel is the only table watched.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WidgetInfoModel");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete below blocks on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls it back, so rows are removed all together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `WidgetInfoModel`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public WidgetInfoDao widgetInfoDao() {
        // Fast path without locking once the DAO exists. The synchronized block re-checks so that
        // two racing first callers build only one instance.
        if (widgetDao != null) {
            return widgetDao;
        }
        synchronized (this) {
            if (widgetDao == null) {
                widgetDao = new WidgetInfoDaoImpl(this);
            }
        }

        return widgetDao;
    }
}

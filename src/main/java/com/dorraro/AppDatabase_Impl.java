/*
 * Implements the Room database for two tables, WatchlistMovie and ContinueWatchingMovie. Room
 * calls createOpenHelper, whose delegate creates the tables on first open and checks an existing
 * file's schema against the expected column definitions. On open, it hands the database to the
 * invalidation tracker before any user callbacks run. The DAO getters lazily create one
 * WatchlistDaoImpl and one ContinueWatchingDaoImpl per database instance, and both use this object
 * for transactions and statements. clearAllTables empties both tables and then compacts the file.
 */
package com.dorraro;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Created lazily in watchlistDao. It is volatile so that the unsynchronized null check sees a
   * fully built DAO published by another thread.
   */
  private volatile WatchlistDao _watchlistDao;

  private volatile ContinueWatchingDao _continueWatchingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate declares schema version 1. Room compares it and the two hash strings passed
    // after the delegate with what the file stores, then creates, validates, or, given
    // AppDatabase's destructive fallback, drops and recreates.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WatchlistMovie` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `movieId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContinueWatchingMovie` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `movieId` INTEGER NOT NULL, `watchedSeconds` INTEGER NOT NULL, `totalSeconds` INTEGER NOT NULL)");
        // room_master_table holds a single row with the schema identity hash. INSERT OR REPLACE
        // keeps it at one row if creation runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84956fa206c72d2ffa81f9f427d17086')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `WatchlistMovie`");
        _db.execSQL("DROP TABLE IF EXISTS `ContinueWatchingMovie`");
        // Reached on a destructive migration. Callbacks learn that the old data was dropped before
        // the tables are created again.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker is initialized before user onOpen callbacks, so a
        // callback that queries or observes tables finds them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs before migrations and removes the triggers Room uses for FTS syncing.
        // createAllTables declares no FTS table.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each Column lists name, type, notNull, primary key position (1 for id, 0 for the rest)
        // and default value. The table read from disk must equal this exactly, or validation fails
        // with the Expected/Found text.
        final HashMap<String, TableInfo.Column> _columnsWatchlistMovie = new HashMap<String, TableInfo.Column>(2);
        _columnsWatchlistMovie.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsWatchlistMovie.put("movieId", new TableInfo.Column("movieId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWatchlistMovie = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWatchlistMovie = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWatchlistMovie = new TableInfo("WatchlistMovie", _columnsWatchlistMovie, _foreignKeysWatchlistMovie, _indicesWatchlistMovie);
        final TableInfo _existingWatchlistMovie = TableInfo.read(_db, "WatchlistMovie");
        if (! _infoWatchlistMovie.equals(_existingWatchlistMovie)) {
          return new RoomOpenHelper.ValidationResult(false, "WatchlistMovie(com.dorraro.WatchlistMovie).\n"
                  + " Expected:\n" + _infoWatchlistMovie + "\n"
                  + " Found:\n" + _existingWatchlistMovie);
        }
        final HashMap<String, TableInfo.Column> _columnsContinueWatchingMovie = new HashMap<String, TableInfo.Column>(4);
        _columnsContinueWatchingMovie.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsContinueWatchingMovie.put("movieId", new TableInfo.Column("movieId", "INTEGER", true, 0, null, 1));
        _columnsContinueWatchingMovie.put("watchedSeconds", new TableInfo.Column("watchedSeconds", "INTEGER", true, 0, null, 1));
        _columnsContinueWatchingMovie.put("totalSeconds", new TableInfo.Column("totalSeconds", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContinueWatchingMovie = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContinueWatchingMovie = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContinueWatchingMovie = new TableInfo("ContinueWatchingMovie", _columnsContinueWatchingMovie, _foreignKeysContinueWatchingMovie, _indicesContinueWatchingMovie);
        final TableInfo _existingContinueWatchingMovie = TableInfo.read(_db, "ContinueWatchingMovie");
        if (! _infoContinueWatchingMovie.equals(_existingContinueWatchingMovie)) {
          return new RoomOpenHelper.ValidationResult(false, "ContinueWatchingMovie(com.dorraro.ContinueWatchingMovie).\n"
                  + " Expected:\n" + _infoContinueWatchingMovie + "\n"
                  + " Found:\n" + _existingContinueWatchingMovie);
        }
        // Both tables matched. A false result instead makes Room refuse to open the database and
        // report the message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "84956fa206c72d2ffa81f9f427d17086", "fdded0fc1d2c177914b4dc6d776c889f");
    // The helper uses the configured database name with the RoomOpenHelper as its callback, so
    // every open goes through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty. Only the two named tables
    // are tracked, and a new table must also be listed here to be tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WatchlistMovie","ContinueWatchingMovie");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, so callers must run this on a background thread.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WatchlistMovie`");
      _db.execSQL("DELETE FROM `ContinueWatchingMovie`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even if a delete failed. The full WAL checkpoint writes pending pages to the
      // main file. VACUUM, which SQLite rejects inside a transaction, runs only when no outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Neither DAO needs type converters, so each maps to an empty list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WatchlistDao.class, WatchlistDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ContinueWatchingDao.class, ContinueWatchingDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ContinueWatchingDao continueWatchingDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from building two DAOs.
    if (_continueWatchingDao != null) {
      return _continueWatchingDao;
    } else {
      synchronized(this) {
        if(_continueWatchingDao == null) {
          _continueWatchingDao = new ContinueWatchingDaoImpl(this);
        }
        return _continueWatchingDao;
      }
    }
  }

  @Override
  public WatchlistDao watchlistDao() {
    // Same double-checked pattern as continueWatchingDao, locking on this database object.
    if (_watchlistDao != null) {
      return _watchlistDao;
    } else {
      synchronized(this) {
        if(_watchlistDao == null) {
          _watchlistDao = new WatchlistDaoImpl(this);
        }
        return _watchlistDao;
      }
    }
  }
}

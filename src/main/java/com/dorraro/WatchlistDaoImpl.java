/*
 * Implements WatchlistDao over the WatchlistMovie table, whose rows pair an autoincrement id with
 * a movie id. It follows the same pattern as the continue-watching DAO. Adapters and a shared
 * delete statement are built once in the constructor, writes are wrapped in transactions, and
 * reads map a pooled query's cursor into new WatchlistMovie objects.
 */
package com.dorraro;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WatchlistDaoImpl implements WatchlistDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<WatchlistMovie> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<WatchlistMovie> deleteAdapter;

  private final SharedSQLiteStatement deleteByMovieStatement;

  public WatchlistDaoImpl(RoomDatabase database) {
    this.db = database;
    this.insertAdapter = new EntityInsertionAdapter<WatchlistMovie>(database) {
      @Override
      public String createQuery() {
        // Id 0 becomes NULL through nullif and gets a fresh autoincrement id. A nonzero id that
        // already exists hits OR ABORT and throws a constraint error. Nothing here stops two rows
        // from sharing a movieId.
        return "INSERT OR ABORT INTO `WatchlistMovie` (`id`,`movieId`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, WatchlistMovie entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMovieId());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<WatchlistMovie>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WatchlistMovie` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, WatchlistMovie entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.deleteByMovieStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every watchlist row for the movie. The lowercase table name works because SQLite
        // matches table names case-insensitively.
        final String _query = "DELETE FROM watchlistmovie where movieId = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(WatchlistMovie movie) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // An exception from the insert skips setTransactionSuccessful, so endTransaction rolls back
      // and the exception reaches the caller.
      insertAdapter.insert(movie);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteByMovieId(int movieId) {
    db.assertNotSuspendingTransaction();
    // Acquire and release bracket the transaction, so the shared compiled statement is returned
    // even when the delete fails.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByMovieStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, movieId);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByMovieStatement.release(_stmt);
    }
  }

  @Override
  public List<WatchlistMovie> getAll() {
    // There is no ORDER BY, so rows come back in whatever order SQLite produces.
    final String _sql = "SELECT * FROM watchlistmovie";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMovieId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "movieId");
      // Column indexes are resolved once by name. An empty table gives an empty list.
      final List<WatchlistMovie> _result = new ArrayList<WatchlistMovie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WatchlistMovie _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpMovieId;
        _tmpMovieId = _cursor.getInt(_cursorIndexOfMovieId);
        _item = new WatchlistMovie(_tmpId,_tmpMovieId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WatchlistMovie> getByMovieId(int movieId) {
    // movieId is not unique, so a caller checking membership gets a list of zero, one or several
    // rows.
    final String _sql = "SELECT * FROM watchlistmovie where movieId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, movieId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMovieId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "movieId");
      final List<WatchlistMovie> _result = new ArrayList<WatchlistMovie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WatchlistMovie _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpMovieId;
        _tmpMovieId = _cursor.getInt(_cursorIndexOfMovieId);
        _item = new WatchlistMovie(_tmpId,_tmpMovieId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

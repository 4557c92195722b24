/*
 * Implements ContinueWatchingDao over the ContinueWatchingMovie table, where each row holds a
 * movie id plus watched and total seconds. The constructor prepares an insert adapter, an id-based
 * delete adapter and a reusable delete-by-movie statement, all tied to the given RoomDatabase.
 * Writes run inside a database transaction. Reads acquire a pooled query and turn each cursor row
 * into a new ContinueWatchingMovie, releasing the cursor and query in finally. Every method runs
 * synchronously on the caller's thread.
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

public final class ContinueWatchingDaoImpl implements ContinueWatchingDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<ContinueWatchingMovie> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<ContinueWatchingMovie> deleteAdapter;

  private final SharedSQLiteStatement deleteByMovieStatement;

  public ContinueWatchingDaoImpl(RoomDatabase database) {
    this.db = database;
    this.insertAdapter = new EntityInsertionAdapter<ContinueWatchingMovie>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns id 0 into NULL, so SQLite assigns the next autoincrement id. An
        // entity with id 5 instead replaces row 5 through OR REPLACE, overwriting its seconds
        // rather than failing.
        return "INSERT OR REPLACE INTO `ContinueWatchingMovie` (`id`,`movieId`,`watchedSeconds`,`totalSeconds`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
          ContinueWatchingMovie entity) {
        // Bind positions follow the column order in the query: id, movieId, watchedSeconds,
        // totalSeconds.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMovieId());
        statement.bindLong(3, entity.getWatchedSeconds());
        statement.bindLong(4, entity.getTotalSeconds());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ContinueWatchingMovie>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ContinueWatchingMovie` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ContinueWatchingMovie entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.deleteByMovieStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // SQLite matches table names case-insensitively, so the lowercase name reaches
        // ContinueWatchingMovie. Every row with the given movieId is removed, not just one.
        final String _query = "DELETE FROM continuewatchingmovie where movieId = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(ContinueWatchingMovie movie) {
    // Wrapping the single insert in a transaction lets endTransaction refresh Room's invalidation
    // tracker for the changed table. An exception skips setTransactionSuccessful and rolls the
    // insert back.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertAdapter.insert(movie);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteByMovieId(int movieId) {
    db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, even if the
    // delete throws, so the compiled statement is available for the next call.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByMovieStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, movieId);
    db.beginTransaction();
    try {
      // A movieId with no rows is not an error; the statement simply deletes nothing.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByMovieStatement.release(_stmt);
    }
  }

  @Override
  public List<ContinueWatchingMovie> getAll() {
    final String _sql = "SELECT * FROM continuewatchingmovie";
    // Pooled query with zero bind arguments. The release in finally, after the cursor is closed,
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal.
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are resolved by name once before the loop. A missing column throws here,
      // before any row is read.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMovieId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "movieId");
      final int _cursorIndexOfWatchedSeconds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "watchedSeconds");
      final int _cursorIndexOfTotalSeconds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalSeconds");
      // getCount only sizes the list. An empty table yields an empty list, never null.
      final List<ContinueWatchingMovie> _result = new ArrayList<ContinueWatchingMovie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContinueWatchingMovie _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpMovieId;
        _tmpMovieId = _cursor.getInt(_cursorIndexOfMovieId);
        final int _tmpWatchedSeconds;
        _tmpWatchedSeconds = _cursor.getInt(_cursorIndexOfWatchedSeconds);
        final int _tmpTotalSeconds;
        _tmpTotalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        _item = new ContinueWatchingMovie(_tmpId,_tmpMovieId,_tmpWatchedSeconds,_tmpTotalSeconds);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContinueWatchingMovie> getByMovieId(int movieId) {
    final String _sql = "SELECT * FROM continuewatchingmovie where movieId = ?";
    // movieId has no unique constraint in the schema, so this returns every matching row, or an
    // empty list when none match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, movieId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMovieId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "movieId");
      final int _cursorIndexOfWatchedSeconds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "watchedSeconds");
      final int _cursorIndexOfTotalSeconds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalSeconds");
      final List<ContinueWatchingMovie> _result = new ArrayList<ContinueWatchingMovie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContinueWatchingMovie _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpMovieId;
        _tmpMovieId = _cursor.getInt(_cursorIndexOfMovieId);
        final int _tmpWatchedSeconds;
        _tmpWatchedSeconds = _cursor.getInt(_cursorIndexOfWatchedSeconds);
        final int _tmpTotalSeconds;
        _tmpTotalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        _item = new ContinueWatchingMovie(_tmpId,_tmpMovieId,_tmpWatchedSeconds,_tmpTotalSeconds);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

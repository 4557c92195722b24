/*
 * Checks the Room DAOs against the app's database instance. Continue-watching rows are replaced
 * when a row is inserted again with an existing id and are removed by movie id. Watchlist rows are
 * found and removed by movie id while other movies' rows stay.
 */
package com.dorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.AppTest;

import org.junit.Test;

/** The app's Room database: continue-watching and watchlist rows. */
public class AppDatabaseTest extends AppTest {

    @Test
    public void continueWatchingRowsAreReplacedByIdAndDeletedByMovie() {
        ContinueWatchingDao dao = AppDatabase.getInstance(device.app).continueWatchingDao();
        // The three-argument constructor takes no row id; the four-argument one below passes the
        // stored id first.
        dao.insert(new ContinueWatchingMovie(1001, 60, 5700));
        dao.insert(new ContinueWatchingMovie(1002, 30, 6480));
        ContinueWatchingMovie first = dao.getByMovieId(1001).get(0);
        // Inserting again with the stored row id replaces that row, which the next two asserts
        // check: one row for movie 1001, now at 600 seconds.
        dao.insert(new ContinueWatchingMovie(first.getId(), 1001, 600, 5700));
        assertEquals(1, dao.getByMovieId(1001).size());
        assertEquals(600, dao.getByMovieId(1001).get(0).getWatchedSeconds());
        dao.deleteByMovieId(1001);
        assertTrue(dao.getByMovieId(1001).isEmpty());
        // Only movie 1002's row is left after the delete.
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void watchlistRowsAreFoundAndDeletedByMovie() {
        WatchlistDao dao = AppDatabase.getInstance(device.app).watchlistDao();
        // Passes 0 as the row id for both inserts, yet both rows stay, since one still remains
        // after deleting movie 1002.
        dao.insert(new WatchlistMovie(0, 1002));
        dao.insert(new WatchlistMovie(0, 1003));
        assertEquals(1002, dao.getByMovieId(1002).get(0).getMovieId());
        dao.deleteByMovieId(1002);
        assertTrue(dao.getByMovieId(1002).isEmpty());
        assertEquals(1, dao.getAll().size());
    }
}

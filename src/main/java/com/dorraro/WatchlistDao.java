package com.dorraro;

import java.util.List;

/**
 * Interface responsible to define the operations over the Watchlist table on database
 */
public interface WatchlistDao {
    List<WatchlistMovie> getAll();

    List<WatchlistMovie> getByMovieId(int movieId);

    void insert(WatchlistMovie movie);

    void deleteByMovieId(int movieId);
}

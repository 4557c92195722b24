package com.dorraro;

import java.util.List;

/**
 * Interface responsible to define the operations over the Continue Watching table on database
 */
public interface ContinueWatchingDao {
    List<ContinueWatchingMovie> getAll();

    /**
     * movieId is not unique in the table, so several rows may match.
     */
    List<ContinueWatchingMovie> getByMovieId(int movieId);

    void insert(ContinueWatchingMovie movie);

    void deleteByMovieId(int movieId);
}

package com.dorraro;

/**
 * A row of the WatchlistMovie table: a movie a guest put on the watchlist.
 */
public class WatchlistMovie {
    private final int id;
    private final int movieId;

    public WatchlistMovie(int id, int movieId) {
        this.id = id;
        this.movieId = movieId;
    }

    public int getId() {
        return id;
    }

    public int getMovieId() {
        return movieId;
    }
}

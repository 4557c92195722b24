package com.dorraro;

/**
 * A row of the ContinueWatchingMovie table: how far a guest watched a movie, in seconds. An id of
 * 0 lets the database assign one.
 */
public class ContinueWatchingMovie {
    private final int id;
    private final int movieId;
    private final int watchedSeconds;
    private final int totalSeconds;

    public ContinueWatchingMovie(int id, int movieId, int watchedSeconds, int totalSeconds) {
        this.id = id;
        this.movieId = movieId;
        this.watchedSeconds = watchedSeconds;
        this.totalSeconds = totalSeconds;
    }

    public ContinueWatchingMovie(int movieId, int watchedSeconds, int totalSeconds) {
        this(0, movieId, watchedSeconds, totalSeconds);
    }

    public int getId() {
        return id;
    }

    public int getMovieId() {
        return movieId;
    }

    public int getWatchedSeconds() {
        return watchedSeconds;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }
}

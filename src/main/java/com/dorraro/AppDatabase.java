/*
 * Keeps one shared Room database, built lazily on the first getInstance call, and exposes the
 * watchlist and continue-watching DAOs from it.
 */
package com.dorraro;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    private static AppDatabase buildDatabase(Context context) {
        // A schema version change with no migration drops and recreates all tables, and queries
        // are allowed on the main thread.
        return Room.databaseBuilder(context, AppDatabase.class, "appDatabase.db")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Synchronized, so concurrent first calls build one database. The context from the first call
     * is the one used; later contexts are ignored.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    public abstract WatchlistDao watchlistDao();

    public abstract ContinueWatchingDao continueWatchingDao();
}

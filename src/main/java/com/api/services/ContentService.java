package com.api.services;

import com.model.AssetVod;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The episode that follows another, for a signed-in user or a guest.
 */
public interface ContentService {
    @GET("/sb/asset/{id}/next?deviceType=STB&detailed=true&vf=dash")
    Call<AssetVod> getNextEpisodeForUser(@Path("id") int assetId);

    @GET("/sb/public/asset/{id}/next?deviceType=STB&detailed=true&vf=dash")
    Call<AssetVod> getNextEpisode(@Path("id") int assetId);
}

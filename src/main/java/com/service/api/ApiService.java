/*
 * Declares the middleware REST endpoints as a Retrofit interface. ServiceManager.createService
 * turns it into a proxy whose calls all pass through the shared client, interceptor and cookie
 * jar. Most fixed paths sit under /sb/ and carry device, detail and preview flags inline, while
 * the @Url methods take full or relative URLs, such as those built by withDetailParams and
 * withDeviceParams. Every method returns a Call that has not been started, and Gson converts
 * bodies and results.
 */
package com.service.api;

import com.model.Asset;
import com.model.AssetTvSeason;
import com.model.AssetVod;
import com.model.Carousel;
import com.model.DashboardElement;
import com.model.FavoriteChannelList;
import com.model.MdwDictionary;
import com.model.PinCheckModel;
import com.model.PinModel;
import com.model.PublicDashboard;
import com.model.SearchedVideoContentInfo;
import com.model.TermsAndConditions;
import com.model.UrlResourceModel;
import com.model.VodAssetsUrl;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.network.requests.CustomerOtpRequest;
import com.network.requests.CreatePartnerRequest;
import com.network.requests.DeviceRequest;
import com.network.requests.EmailOtpRequest;
import com.network.requests.FavoriteAssetRequest;
import com.network.requests.OtpValidationRequest;
import com.network.requests.RegistrationRequest;
import com.network.requests.SendMsisdnRequest;
import com.network.requests.TrackingRequest;
import com.network.requests.UpdatePasswordRequest;
import com.network.requests.UpdateUserSettingsRequest;
import com.network.responses.AutoProvisionResponse;
import com.network.responses.CheckMsisdnResponse;
import com.network.responses.CustomerResponse;
import com.network.responses.EpgResponse;
import com.network.responses.ProductResponse;
import com.network.responses.RedirectTokenResponse;
import com.network.responses.SearchedEpgResponse;
import com.network.responses.TrackingResponse;
import com.network.responses.login.LoginResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<Carousel> getCarouselByUrl(@Url String url);

    @GET
    Call<Asset> getAssetByUrl(@Url String url);

    /**
     * A leading slash resolves the path from the host root of BASE_URL rather than from its path;
     * the id fills {id}, and the flags are sent as written.
     */
    @GET("/sb/asset/{id}?deviceType=STB&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<AssetVod> getAssetVod(@Path("id") int id);

    @GET
    Call<AssetVod> getAssetVodByUrl(@Url String url);

    @GET("/sb/public/asset/{id}?deviceType=STB&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<AssetVod> getPublicAssetVod(@Path("id") int id);

    /**
     * The season ID is sent as the f_metadata.tvSeasonId query, added after the fixed type,
     * size=20 and format parameters.
     */
    @GET("/sb/videoContent/search?type=VOD_ASSET&size=20&vf=dash&visibilityRights=PREVIEW")
    Call<List<AssetVod>> searchVodAssetsBySeason(@Query("f_metadata.tvSeasonId") int tvSeasonId);

    @GET
    Call<AssetVod> getVodAssetFromUrl(@Url String url);

    @GET
    Call<Asset> getAssetFromUrl(@Url String url);

    @GET
    Call<VodAssetsUrl> getVodAssetsUrlByUrl(@Url String url);

    @GET
    Call<AssetTvSeason> getTvSeasonByUrl(@Url String url);

    @GET
    Call<ChannelSchedule> getChannelScheduleByUrl(@Url String url);

    @GET
    Call<SearchedEpgResponse> getSearchedEpgByUrl(@Url String url);

    @GET
    Call<SearchedVideoContentInfo> searchByUrl(@Url String url);

    @GET
    Call<UrlResourceModel> getUrlResourceByUrl(@Url String url);

    /**
     * The product ID is a String here, unlike the int asset IDs, and fills {id} as it is given.
     */
    @GET("/sb/product/{id}")
    Call<ProductResponse> getProduct(@Path("id") String productId);

    /**
     * This path has no leading slash, so it resolves relative to the path part of BASE_URL.
     */
    @GET("sb/public/dictionary/name")
    Call<MdwDictionary> getDictionaryByName(@Query("name") String name);

    /**
     * The JSON headers are set explicitly, and Gson serialises the registration request as the
     * body.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/sb/registration")
    Call<LoginResponse> register(@Body RegistrationRequest request);

    @GET("/sb/customer")
    Call<CustomerResponse> getCustomer();

    /**
     * The page query chooses the page while the page size stays fixed at 20; the bookmark call
     * below works the same way.
     */
    @GET("/sb/asset/favorites?size=20&deviceType=STB&detailed=true")
    Call<List<AssetVod>> getFavoriteAssets(@Query("page") int page);

    @GET("/sb/asset/bookmark?size=20&deviceType=STB&detailed=true")
    Call<List<AssetVod>> getBookmarkedAssets(@Query("page") int page);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/sb/registration/sendSmsOtp")
    Call<Void> sendRegistrationSmsOtp(@Body SendMsisdnRequest request);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/sb/registration/validateSmsOtp")
    Call<Void> validateSmsOtp(@Body OtpValidationRequest otpRequest);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST(" /sb/customer/validateResidenceBySmsOtp")
    Call<Void> validateResidenceSmsOtp(@Body OtpValidationRequest otpRequest);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/sb/registration/createAndAssignPartner")
    Call<LoginResponse> createAndAssignPartner(@Body CreatePartnerRequest otpRequest);

    /**
     * No explicit headers are set here, so the Content-Type comes from the Gson converter's
     * request body.
     */
    @POST("/sb/customer/sendSmsOtp")
    Call<Void> sendCustomerSmsOtp(@Body CustomerOtpRequest otpRequest);

    @Headers("Content-Type: application/json")
    @POST("/sb/asset/favorites")
    Call<Void> addFavoriteAsset(@Body FavoriteAssetRequest favoriteRequest);

    /**
     * The whole string fills {vodAssetIds} as one path segment, encoded by Retrofit.
     */
    @DELETE("/sb/asset/favorites/{vodAssetIds}")
    @Headers("Content-Type: application/json")
    Call<Void> removeFavoriteAssets(@Path("vodAssetIds") String assetsIds);

    @POST("/sb/resetCredentials/sendSmsOtp")
    Call<Void> sendResetSmsOtp(@Body SendMsisdnRequest request);

    @POST("/sb/resetCredentials/sendEmailOtp")
    Call<Void> sendEmailOtp(@Body EmailOtpRequest emailRequest);

    @POST("/sb/resetCredentials/validate")
    Call<Void> validateCredentials(@Body OtpValidationRequest otpRequest);

    @POST("/sb/resetCredentials/password")
    Call<Void> resetPassword(@Body UpdatePasswordRequest request);

    /**
     * Paths under /sb/user/ match the interceptor's bypass, so a 401 from this call, or from the
     * password and PIN calls below, never starts a re-login.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PATCH("/sb/user/{userId}")
    Call<LoginResponse> updateUserSettings(@Path("userId") long userId,
                                              @Body UpdateUserSettingsRequest request);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/sb/user/password")
    Call<Void> updatePassword(@Body UpdatePasswordRequest request);

    @PUT("/sb/user/pin")
    Call<Void> updatePin(@Body PinModel request);

    @POST("/sb/user/pin/check")
    Call<Void> checkPin(@Body PinCheckModel request);

    @POST("/sb/tracking?deviceType=STB")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<TrackingResponse> sendTracking(@Body TrackingRequest request);

    @GET("/sb/msisdn")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<CheckMsisdnResponse> checkMsisdn(@Query("partnerName") String partnerName,
                                         @Query("country") String country);

    /**
     * Uses the same endpoint as getRedirectToken below, but without the vodAssetId query.
     */
    @GET("/sb/product/redirectToken")
    Call<RedirectTokenResponse> getRedirectTokenByCountry(@Query("company") String company,
                                                   @Query("country") String country);

    @GET("/sb/product/redirectToken")
    Call<RedirectTokenResponse> getRedirectToken(@Query("vodAssetId") int vodAssetId,
                                                @Query("company") String company,
                                                @Query("country") String country);

    @GET("/sb/public/dictionary/type?type=TERMS_CONDITIONS")
    Call<List<TermsAndConditions>> getTermsAndConditions();

    /**
     * The country and tenantId queries are appended after the fixed STB dashboard flags.
     */
    @GET("/sb/dashboard/type/STB?deviceType=STB&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<List<PublicDashboard>> getDashboardByCountry(@Query("country") String country,
                                                     @Query("tenantId") int tenantId);

    @GET
    Call<List<DashboardElement>> getDashboardElements(@Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Call<LoginResponse> loginByUrl(@Url String url);

    /**
     * The username and password travel form-encoded in the body, while tenantId goes in the query.
     * Because the path contains sb/login, the interceptor passes the response through without 401
     * handling.
     */
    @FormUrlEncoded
    @POST("/sb/login")
    Call<LoginResponse> login(@Query("tenantId") int tenantId,
                                 @Field("username") String username,
                                 @Field("password") String password);

    /**
     * The token is sent in the username form field, with loginType=token fixed in the query. It
     * also matches the sb/login bypass.
     */
    @FormUrlEncoded
    @POST("/sb/login?deviceType=STB&loginType=token")
    Call<LoginResponse> loginWithToken(@Query("tenantId") int tenantId,
                                          @Field("username") String token
    );

    /**
     * This is neither a login nor a /sb/user/ path, so a 401 here starts a re-login in the
     * interceptor.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/sb/keepSessionAlive")
    Call<Void> keepSessionAlive();

    @GET("/sb/logout")
    Call<Void> logout();

    @POST("/sb/devices/autoprovision?deviceType=STB")
    Call<AutoProvisionResponse> autoProvisionDevice(@Body DeviceRequest activationRequest);

    @POST("/sb/follow")
    Call<Void> followDevice(@Body DeviceRequest followRequest);

    @GET
    @Headers("Content-Type: application/json")
    Call<EpgResponse> getEpg(@Url String url);

    /**
     * The FavoriteChannelList is sent as a JSON body; the update and delete calls below address
     * one entry by its id in the path.
     */
    @POST("/sb/channel/favorite?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<Void> addFavoriteChannels(@Body
                                                 FavoriteChannelList favoriteRequest);

    @PUT("/sb/channel/favorite/{id}")
    Call<Void> updateFavoriteChannel(@Path("id") String channelId,
                                                   @Body FavoriteChannelList request);

    @DELETE("/sb/channel/favorite/{id}")
    Call<Void> removeFavoriteChannel(@Path("id") String channelId);

    @GET("/sb/channel/favorite?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<ArrayList<FavoriteChannelList>>
    getFavoriteChannels();

    /**
     * The value passed as tenantIds is sent as the channelIds query, next to the start and end
     * times, which are passed through as strings.
     */
    @GET("/sb/epg/channels?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<ArrayList<ChannelSchedule>> getEpgChannels
            (@Query("startTime") String startTime
                    , @Query("endTime") String endTime
                    , @Query("channelIds") String tenantIds);

    /**
     * Only Accept is set, since this GET sends no body.
     */
    @GET("/sb/channel/all?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    @Headers("Accept: application/json")
    Call<ArrayList<Channel>> getAllChannels();
}

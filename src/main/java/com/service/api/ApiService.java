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
import retrofit2.y.a_2;
import retrofit2.y.b_2;
import retrofit2.y.c_2;
import retrofit2.y.e_2;
import retrofit2.y.f_2;
import retrofit2.y.k;
import retrofit2.y.n;
import retrofit2.y.o;
import retrofit2.y.p;
import retrofit2.y.s;
import retrofit2.y.t;
import retrofit2.y.y;

/**
 * Every request made through ServiceManager also gets mdwVer and aid query parameters and
 * Cache-Control headers from its interceptor. Paths starting with "/" resolve from the host root
 * of ApiConfig.BASE_URL.
 */
public interface ApiService {
    @f_2
    Call<Carousel> getCarouselByUrl(@y String url);

    @f_2
    Call<Asset> getAssetByUrl(@y String url);

    /**
     * The detail query is fixed in the path, so the id is the only part that varies.
     */
    @f_2("/sb/asset/{id}?deviceType=STB&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<AssetVod> getAssetVod(@s("id") int id);

    @f_2
    Call<AssetVod> getAssetVodByUrl(@y String url);

    @f_2("/sb/public/asset/{id}?deviceType=STB&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<AssetVod> getPublicAssetVod(@s("id") int id);

    /**
     * Asks for 20 results at a time. The season id is sent as the f_metadata.tvSeasonId query
     * parameter.
     */
    @f_2("/sb/videoContent/search?type=VOD_ASSET&size=20&vf=dash&visibilityRights=PREVIEW")
    Call<List<AssetVod>> searchVodAssetsBySeason(@t("f_metadata.tvSeasonId") int tvSeasonId);

    @f_2
    Call<AssetVod> getVodAssetFromUrl(@y String url);

    @f_2
    Call<Asset> getAssetFromUrl(@y String url);

    @f_2
    Call<VodAssetsUrl> getVodAssetsUrlByUrl(@y String url);

    @f_2
    Call<AssetTvSeason> getTvSeasonByUrl(@y String url);

    @f_2
    Call<ChannelSchedule> getChannelScheduleByUrl(@y String url);

    @f_2
    Call<SearchedEpgResponse> getSearchedEpgByUrl(@y String url);

    @f_2
    Call<SearchedVideoContentInfo> searchByUrl(@y String url);

    @f_2
    Call<UrlResourceModel> getUrlResourceByUrl(@y String url);

    /**
     * Takes the product id as a string, unlike the integer asset ids.
     */
    @f_2("/sb/product/{id}")
    Call<ProductResponse> getProduct(@s("id") String productId);

    /**
     * This path has no leading slash, unlike the others, so it resolves against the path part of
     * ApiConfig.BASE_URL.
     */
    @f_2("sb/public/dictionary/name")
    Call<MdwDictionary> getDictionaryByName(@t("name") String name);

    @k({"Accept: application/json", "Content-Type: application/json"})
    @o("/sb/registration")
    Call<LoginResponse> register(@a_2 RegistrationRequest request);

    @f_2("/sb/customer")
    Call<CustomerResponse> getCustomer();

    /**
     * Results come in pages of 20, and page picks which one is returned. getBookmarkedAssets pages
     * the same way.
     */
    @f_2("/sb/asset/favorites?size=20&deviceType=STB&detailed=true")
    Call<List<AssetVod>> getFavoriteAssets(@t("page") int page);

    @f_2("/sb/asset/bookmark?size=20&deviceType=STB&detailed=true")
    Call<List<AssetVod>> getBookmarkedAssets(@t("page") int page);

    @k({"Accept: application/json", "Content-Type: application/json"})
    @o("/sb/registration/sendSmsOtp")
    Call<Void> sendRegistrationSmsOtp(@a_2 SendMsisdnRequest request);

    @k({"Accept: application/json", "Content-Type: application/json"})
    @o("/sb/registration/validateSmsOtp")
    Call<Void> validateSmsOtp(@a_2 OtpValidationRequest otpRequest);

    @k({"Accept: application/json", "Content-Type: application/json"})
    @o(" /sb/customer/validateResidenceBySmsOtp")
    Call<Void> validateResidenceSmsOtp(@a_2 OtpValidationRequest otpRequest);

    @k({"Accept: application/json", "Content-Type: application/json"})
    @o("/sb/registration/createAndAssignPartner")
    Call<LoginResponse> createAndAssignPartner(@a_2 CreatePartnerRequest otpRequest);

    @o("/sb/customer/sendSmsOtp")
    Call<Void> sendCustomerSmsOtp(@a_2 CustomerOtpRequest otpRequest);

    @k("Content-Type: application/json")
    @o("/sb/asset/favorites")
    Call<Void> addFavoriteAsset(@a_2 FavoriteAssetRequest favoriteRequest);

    /**
     * All ids travel in the one vodAssetIds path segment built from the single string argument.
     */
    @b_2("/sb/asset/favorites/{vodAssetIds}")
    @k("Content-Type: application/json")
    Call<Void> removeFavoriteAssets(@s("vodAssetIds") String assetsIds);

    @o("/sb/resetCredentials/sendSmsOtp")
    Call<Void> sendResetSmsOtp(@a_2 SendMsisdnRequest request);

    @o("/sb/resetCredentials/sendEmailOtp")
    Call<Void> sendEmailOtp(@a_2 EmailOtpRequest emailRequest);

    @o("/sb/resetCredentials/validate")
    Call<Void> validateCredentials(@a_2 OtpValidationRequest otpRequest);

    @o("/sb/resetCredentials/password")
    Call<Void> resetPassword(@a_2 UpdatePasswordRequest request);

    /**
     * The interceptor's 401 re-login skips paths under /sb/user/, so a 401 from this call or the
     * password and pin calls below reaches the caller without a new login.
     */
    @k({"Accept: application/json", "Content-Type: application/json"})
    @n("/sb/user/{userId}")
    Call<LoginResponse> updateUserSettings(@s("userId") long userId,
                                              @a_2 UpdateUserSettingsRequest request);

    @k({"Accept: application/json", "Content-Type: application/json"})
    @p("/sb/user/password")
    Call<Void> updatePassword(@a_2 UpdatePasswordRequest request);

    @p("/sb/user/pin")
    Call<Void> updatePin(@a_2 PinModel request);

    @o("/sb/user/pin/check")
    Call<Void> checkPin(@a_2 PinCheckModel request);

    @o("/sb/tracking?deviceType=STB")
    @k({"Content-Type: application/json", "Accept: application/json"})
    Call<TrackingResponse> sendTracking(@a_2 TrackingRequest request);

    /**
     * The msisdn argument is sent as the partnerName query parameter, not as msisdn.
     */
    @f_2("/sb/msisdn")
    @k({"Accept: application/json", "Content-Type: application/json"})
    Call<CheckMsisdnResponse> checkMsisdn(@t("partnerName") String msisdn,
                                         @t("country") String country);

    /**
     * Uses the same path as getRedirectToken but sends no vodAssetId.
     */
    @f_2("/sb/product/redirectToken")
    Call<RedirectTokenResponse> getRedirectTokenByCountry(@t("company") String company,
                                                   @t("country") String country);

    @f_2("/sb/product/redirectToken")
    Call<RedirectTokenResponse> getRedirectToken(@t("vodAssetId") int vodAssetId,
                                                @t("company") String company,
                                                @t("country") String country);

    @f_2("/sb/public/dictionary/type?type=TERMS_CONDITIONS")
    Call<List<TermsAndConditions>> getTermsAndConditions();

    /**
     * deviceType=STB and the detail query are fixed in the path. Only country and tenantId vary
     * per call.
     */
    @f_2("/sb/dashboard/type/STB?deviceType=STB&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<List<PublicDashboard>> getDashboardByCountry(@t("country") String country,
                                                     @t("tenantId") int tenantId);

    @f_2
    Call<List<DashboardElement>> getDashboardElements(@y String url);

    @f_2
    @k("Content-Type: application/json")
    Call<LoginResponse> loginByUrl(@y String url);

    /**
     * tenantId goes in the query, while username and password are sent as separately named fields.
     * The interceptor never starts a re-login on a 401 from this path.
     */
    @e_2
    @o("/sb/login")
    Call<LoginResponse> login(@t("tenantId") int tenantId,
                                 @c_2("username") String username,
                                 @c_2("password") String password);

    /**
     * The token is sent in the username field, and the fixed loginType=token parameter is what
     * separates this call from login.
     */
    @e_2
    @o("/sb/login?deviceType=STB&loginType=token")
    Call<LoginResponse> loginWithToken(@t("tenantId") int tenantId,
                                          @c_2("username") String token
    );

    @k({"Accept: application/json", "Content-Type: application/json"})
    @f_2("/sb/keepSessionAlive")
    Call<Void> keepSessionAlive();

    @f_2("/sb/logout")
    Call<Void> logout();

    @o("/sb/devices/autoprovision?deviceType=STB")
    Call<AutoProvisionResponse> autoProvisionDevice(@a_2 DeviceRequest activationRequest);

    @o("/sb/follow")
    Call<Void> followDevice(@a_2 DeviceRequest followRequest);

    @f_2
    @k("Content-Type: application/json")
    Call<EpgResponse> getEpg(@y String url);

    @o("/sb/channel/favorite?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<Void> addFavoriteChannels(@a_2
                                                 FavoriteChannelList favoriteRequest);

    @p("/sb/channel/favorite/{id}")
    Call<Void> updateFavoriteChannel(@s("id") String channelId,
                                                   @a_2 FavoriteChannelList request);

    @b_2("/sb/channel/favorite/{id}")
    Call<Void> removeFavoriteChannel(@s("id") String channelId);

    @f_2("/sb/channel/favorite?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<ArrayList<FavoriteChannelList>>
    getFavoriteChannels();

    /**
     * The tenantIds argument is sent as the channelIds query parameter. startTime and endTime are
     * passed on as the given strings.
     */
    @f_2("/sb/epg/channels?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    Call<ArrayList<ChannelSchedule>> getEpgChannels
            (@t("startTime") String startTime
                    , @t("endTime") String endTime
                    , @t("channelIds") String tenantIds);

    @f_2("/sb/channel/all?&detailed=true&vf=dash&visibilityRights=PREVIEW")
    @k("Accept: application/json")
    Call<ArrayList<Channel>> getAllChannels();
}

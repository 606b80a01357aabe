/*
 * Declares the server's HTTP endpoints for Retrofit, grouped into users, reference lists, cars,
 * booking and place lookups. Most are POSTs. Form-encoded ones send their arguments as fields,
 * either named one by one or as a map the caller fills, and the photo upload sends multipart
 * parts. Most methods return an RxJava Observable that makes the request when subscribed;
 * postCoupen and getMoreCars instead return a Retrofit Call that the caller executes or enqueues.
 * getBookingStatus is overloaded: one form takes lang and a field map, the other takes user_id and
 * booking_id.
 */
package co.cymedor.retrofit;

import java.util.Map;

import co.cymedor.model.PendingCarImageModel;
import co.cymedor.retrofit.model.AddCarPhotoResponse;
import co.cymedor.retrofit.model.AutoCompleteResponse;
import co.cymedor.retrofit.model.BankResponse;
import co.cymedor.retrofit.model.BookingInfoResponse;
import co.cymedor.retrofit.model.BookingMessageResponse;
import co.cymedor.retrofit.model.BookingPriceResponse;
import co.cymedor.retrofit.model.BookingResponse;
import co.cymedor.retrofit.model.BookingStatus;
import co.cymedor.retrofit.model.CarDetailResponse;
import co.cymedor.retrofit.model.CarFeatureResponse;
import co.cymedor.retrofit.model.CarMakeResponse;
import co.cymedor.retrofit.model.CarPhotosResponse;
import co.cymedor.retrofit.model.CarTypeResponse;
import co.cymedor.retrofit.model.CountryResponse;
import co.cymedor.retrofit.model.CouponResponse;
import co.cymedor.retrofit.model.DeliveryFeeResponse;
import co.cymedor.retrofit.model.InstantResponse;
import co.cymedor.retrofit.model.InstantUpdateResponse;
import co.cymedor.retrofit.model.LIcenseStatusResponse;
import co.cymedor.retrofit.model.LoginResponse;
import co.cymedor.retrofit.model.MoreCarsResponse;
import co.cymedor.retrofit.model.MyCarRentalResponse;
import co.cymedor.retrofit.model.NotificationResponse;
import co.cymedor.retrofit.model.PlacesResponse;
import co.cymedor.retrofit.model.RentACarResponse;
import co.cymedor.retrofit.model.RentalDetailResponse;
import co.cymedor.retrofit.model.ResubmitResponse;
import co.cymedor.retrofit.model.ReviewResponse;
import co.cymedor.retrofit.model.SearchResponse;
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.retrofit.model.UnreadNotificationResponse;
import co.cymedor.retrofit.model.UpdateCarWithInstantResponse;
import co.cymedor.retrofit.model.UserBankAccountResponse;
import co.cymedor.retrofit.model.UserCardResponse;
import co.cymedor.retrofit.model.UserDetailResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The server's endpoints, relative to Constants.BASE_URL. The user token goes in the
 * "access-token" header and the language in the "lang" header, as the Volley calls send them.
 */
public interface RccApi {

    // ---- users

    @FormUrlEncoded
    @POST("users/login")
    Observable<LoginResponse> login(@Header("lang") String lang, @FieldMap Map<String, String> fields);

    /**
     * Posts to users/login/fb and parses the same LoginResponse as login, so both replies can be
     * handled alike.
     */
    @FormUrlEncoded
    @POST("users/login/fb")
    Observable<LoginResponse> fbLogin(@Header("lang") String lang, @FieldMap Map<String, String> fields);

    /**
     * Registration also answers with a LoginResponse, the same type as the login calls.
     */
    @FormUrlEncoded
    @POST("users/register")
    Observable<LoginResponse> register(@Header("lang") String lang, @FieldMap Map<String, String> fields);

    /**
     * Needs no access token, only lang. The single form field is "email".
     */
    @FormUrlEncoded
    @POST("users/reset-password")
    Observable<SimpleResponse> resetPassword(@Header("lang") String lang, @Field("email") String email);

    /**
     * Fields "token" (from the reset link) and "password".
     */
    @FormUrlEncoded
    @POST("users/reset-password-process")
    Observable<SimpleResponse> newPassword(@Header("lang") String lang, @FieldMap Map<String, String> fields);

    @POST("users/logout")
    Observable<SimpleResponse> logOut(@Header("access-token") String token);

    /**
     * A single user_id field is sent alongside the token, so the user looked up comes from that
     * field.
     */
    @FormUrlEncoded
    @POST("users/detail")
    Observable<UserDetailResponse> userDetail(@Header("access-token") String token, @Field("user_id") String userId);

    /**
     * The map values are Object, and Retrofit turns each one into a string with toString(). A null
     * value in the map makes Retrofit throw before anything is sent.
     */
    @FormUrlEncoded
    @POST("users/verify-mobile")
    Observable<SimpleResponse> verifyMobile(@Header("access-token") String token, @FieldMap Map<String, Object> fields);

    /**
     * Sends both the token and the lang header, which most token-only calls here do not.
     */
    @FormUrlEncoded
    @POST("users/licence-status")
    Observable<LIcenseStatusResponse> getLicenseStatus(@Header("access-token") String token, @Header("lang") String lang,
                                                       @Field("user_id") String userId);

    /**
     * Reads the stored card data for user_id; setUserCardInfo below is the call that writes it.
     */
    @FormUrlEncoded
    @POST("users/get-card-info")
    Observable<UserCardResponse> userCardInfo(@Header("access-token") String token, @Field("user_id") String userId);

    /**
     * Fields "user_id", "token_id" (the Omise card token) and "user_address".
     */
    @FormUrlEncoded
    @POST("users/update-card-information")
    Observable<SimpleResponse> setUserCardInfo(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Reads the deposit account for user_id; setUserDepositeInfo is the matching write and answers
     * with a SimpleResponse.
     */
    @FormUrlEncoded
    @POST("users/get-deposite-account-info")
    Observable<UserBankAccountResponse> getUserDepositeInfo(@Header("access-token") String token, @Field("user_id") String userId);

    /**
     * The field names are left to the caller's map, and Retrofit refuses a null value in it.
     */
    @FormUrlEncoded
    @POST("users/update-deposite-account")
    Observable<SimpleResponse> setUserDepositeInfo(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Fields "user_id", "email", "subject" and "feedback".
     */
    @FormUrlEncoded
    @POST("users/send-feedback")
    Observable<SimpleResponse> sendFeedback(@Header("access-token") String token, @FieldMap Map<String, Object> fields);

    /**
     * Fields "user_id", "per_page" and "page_number".
     */
    @FormUrlEncoded
    @POST("users/notification")
    Observable<NotificationResponse> notification(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Returns the unread count for user_id instead of the notification pages themselves.
     */
    @FormUrlEncoded
    @POST("users/unread-notification-count")
    Observable<UnreadNotificationResponse> unreadNotificationCount(@Header("access-token") String token,
                                                                   @Field("user_id") String userId);

    // ---- lists

    @POST("countries")
    Observable<CountryResponse> country(@Header("lang") String lang);

    @POST("banks/get-bank-list")
    Observable<BankResponse> bank(@Header("lang") String lang);

    /**
     * Another token-free list with no body; the reply is parsed as CarMakeResponse.
     */
    @POST("make")
    Observable<CarMakeResponse> carMake(@Header("lang") String lang);

    /**
     * Same form as carMake, parsed as CarTypeResponse.
     */
    @POST("vehicletype")
    Observable<CarTypeResponse> carType(@Header("lang") String lang);

    /**
     * Same form again, parsed as CarFeatureResponse.
     */
    @POST("features")
    Observable<CarFeatureResponse> carFeatures(@Header("lang") String lang);

    /**
     * The delivery fee list is also fetched without a token.
     */
    @POST("cars/delivery-fee-list")
    Observable<DeliveryFeeResponse> deliveryFee(@Header("lang") String lang);

    /**
     * A CMS page by its slug, e.g. "booking-terms-and-condition".
     */
    @FormUrlEncoded
    @POST("cms/get-page")
    Observable<BookingInfoResponse> getContent(@Header("lang") String lang, @Field("slug") String slug);

    // ---- cars

    /**
     * Search fields as built by the callers ("loc_lat", "loc_lon", "from_date", "to_date",
     * "user_id", "per_page", "page_number", "sort_by", "make_id[i]"...); headers "lang" and,
     * when logged in, "access-token".
     */
    @FormUrlEncoded
    @POST("cars/search")
    Observable<SearchResponse> getSearch(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    /**
     * The owner's own cars: the search endpoint with "user_id" and "include_status"="all".
     */
    @FormUrlEncoded
    @POST("cars/search")
    Observable<SearchResponse> getMyCar(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Needs no token. Its single field is named "id", not "car_id" as in the other car calls.
     */
    @FormUrlEncoded
    @POST("cars/detail")
    Observable<CarDetailResponse> carDetail(@Header("lang") String lang, @Field("id") String carId);

    /**
     * Fields "car_id" or "user_id".
     */
    @FormUrlEncoded
    @POST("cars/review")
    Observable<ReviewResponse> getReview(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Also token-free and keyed by car_id; the reply is parsed as CarPhotosResponse.
     */
    @FormUrlEncoded
    @POST("cars/get-car-photos")
    Observable<CarPhotosResponse> getCarPhotos(@Header("lang") String lang, @Field("car_id") String carId);

    /**
     * The file in part "photo"; parts "user_id" and "car_id".
     */
    @Multipart
    @POST("cars/add-car-photos")
    Observable<AddCarPhotoResponse> addCarPhoto(@Header("access-token") String token, @Part MultipartBody.Part photo,
                                                @PartMap Map<String, RequestBody> parts);

    /**
     * Fields "user_id", "car_id" and "photo_id".
     */
    @FormUrlEncoded
    @POST("cars/delete-car-photo")
    Observable<SimpleResponse> deletePhoto(@Header("access-token") String token, @FieldMap Map<String, Object> fields);

    /**
     * Fields "car_id" and "user_id".
     */
    @FormUrlEncoded
    @POST("cars/delete-car")
    Observable<SimpleResponse> deleteCar(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("cars/resubmit-car")
    Observable<ResubmitResponse> resubmitCar(@Header("access-token") String token, @Field("car_id") String carId,
                                             @Field("user_id") String userId);

    /**
     * Sends car_id, user_id and the transmission value as given; the reply is only a
     * SimpleResponse.
     */
    @FormUrlEncoded
    @POST("cars/update-transmission")
    Observable<SimpleResponse> setTransmission(@Header("access-token") String token, @Header("lang") String lang,
                                               @Field("car_id") String carId, @Field("user_id") String userId,
                                               @Field("transmission") String transmission);

    /**
     * Listing step 7: fields "user_id", "car_id", "without_car_id", "is_instant_booking_enabled"
     * and "step".
     */
    @FormUrlEncoded
    @POST("V2/cars/update-car")
    Observable<UpdateCarWithInstantResponse> updateCarWithInstant(@Header("access-token") String token, @Header("lang") String lang,
                                                               @FieldMap Map<String, String> fields);

    /**
     * Fields "user_id", "car_id" and "without_car_id" ("1" asks about the user only).
     */
    @FormUrlEncoded
    @POST("cars/instant-booking-info")
    Observable<InstantResponse> getInstantBookingInfo(@Header("access-token") String token, @Header("lang") String lang,
                                                @FieldMap Map<String, String> fields);

    /**
     * Fields "user_id", "car_id", "without_car_id" and "is_instant_booking_enabled".
     */
    @FormUrlEncoded
    @POST("cars/update-instant-booking")
    Observable<InstantUpdateResponse> updateInstantBookingStatus(@Header("access-token") String token, @Header("lang") String lang,
                                                                 @FieldMap Map<String, String> fields);

    /**
     * Parsed into PendingCarImageModel from the model package rather than into a type from
     * retrofit.model.
     */
    @FormUrlEncoded
    @POST("cars/pending-car-images")
    Observable<PendingCarImageModel> getPendingCarsImage(@Header("access-token") String token, @Field("user_id") String userId);

    // ---- booking

    /**
     * Fields "car_id", "user_id", "from_date", "to_date" (seconds), "delivery_option", "place_id".
     */
    @FormUrlEncoded
    @POST("bookingPrice")
    Observable<BookingPriceResponse> bookingPrice(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Fields "car_id", "user_id", "from_date", "to_date", "delivery_option", "place_id" and "code".
     */
    @FormUrlEncoded
    @POST("booking/apply-coupon")
    Call<CouponResponse> postCoupen(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * The field map is filled entirely by the caller, and the reply is parsed as BookingResponse.
     */
    @FormUrlEncoded
    @POST("booking")
    Observable<BookingResponse> booking(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Other cars free for the same dates: fields "from_date" and "to_date"; headers "lang" and
     * "access-token".
     */
    @FormUrlEncoded
    @POST("booking/more-cars")
    Call<MoreCarsResponse> getMoreCars(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    /**
     * Whether the dates can be booked for the car: fields "car_id", "from_date", "to_date".
     */
    @FormUrlEncoded
    @POST("booking/check-availability")
    Observable<BookingMessageResponse> getBookingStatus(@Header("access-token") String token, @Header("lang") String lang,
                                                        @FieldMap Map<String, String> fields);

    /**
     * The current status of one booking.
     */
    @FormUrlEncoded
    @POST("booking/booking-status")
    Observable<BookingStatus> getBookingStatus(@Header("access-token") String token, @Field("user_id") String userId,
                                               @Field("booking_id") String bookingId);

    /**
     * The query fields come from the caller's map; the reply is parsed as RentACarResponse.
     */
    @FormUrlEncoded
    @POST("booking/my-rentals")
    Observable<RentACarResponse> rentACar(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Same form as rentACar, but it posts to my-car-rentals and parses MyCarRentalResponse.
     */
    @FormUrlEncoded
    @POST("booking/my-car-rentals")
    Observable<MyCarRentalResponse> myCarRental(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Takes user_id and booking_id as separate fields and parses into RentalDetailResponse.
     */
    @FormUrlEncoded
    @POST("booking/my-rentACar-details")
    Observable<RentalDetailResponse> myRentalDetail(@Header("access-token") String token, @Field("user_id") String userId,
                                                    @Field("booking_id") String bookingId);

    /**
     * Same fields and the same RentalDetailResponse type as myRentalDetail, but a different
     * endpoint.
     */
    @FormUrlEncoded
    @POST("booking/my-car-rentACar-details")
    Observable<RentalDetailResponse> myCarRentalDetail(@Header("access-token") String token, @Field("user_id") String userId,
                                                       @Field("booking_id") String bookingId);

    /**
     * Takes a caller-built map; rejectBookingWithMessage below follows the same pattern and adds a
     * "message" field.
     */
    @FormUrlEncoded
    @POST("booking/approve-booking")
    Observable<SimpleResponse> approveBooking(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Fields "user_id", "booking_id" and "message".
     */
    @FormUrlEncoded
    @POST("booking/reject-booking")
    Observable<SimpleResponse> rejectBookingWithMessage(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Fields "user_id", "booking_id" and "cancellation_reason".
     */
    @FormUrlEncoded
    @POST("booking/cancel-booking")
    Observable<SimpleResponse> cancelBooking(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    /**
     * Fields "user_id", "booking_id", "review" and "rating_given".
     */
    @FormUrlEncoded
    @POST("review/add-review")
    Observable<SimpleResponse> sendReview(@Header("access-token") String token, @FieldMap Map<String, String> fields);

    // ---- places (full URLs built by Utils.Utils)

    @GET
    Observable<AutoCompleteResponse> getPlace(@Url String url);

    @GET
    Observable<PlacesResponse> getLatlng(@Url String url);
}

/*
 * Carries one search result car: the owner's and vehicle's details, the searcher's and the car's
 * coordinates, the daily price and the instant-booking flag. The constructor works out the
 * distance string once from the two coordinate pairs. Later moves of the marker position through
 * the setters leave that string as it was. The name getters join make, model and year on each call
 * instead of storing the result.
 */
package co.cymedor.model;

import android.location.Location;

import java.io.Serializable;
import java.util.Locale;

/**
 * A car shown in the search list and on the map. (latitude, longitude) is the searcher's position
 * and (finalLat, finalLong) the car's marker position, which the map may move apart from others.
 * Serializable so the list survives in the saved instance state.
 */
public class VehicleSearchModel implements Serializable {

    private String vehicleId;
    private String userId;
    private String userName;
    private String lastName;
    private String userProfile;
    private String vehicleProfile;
    private String vehicleMake;
    private String vehicleModel;
    private String vehicleYear;
    private double latitude;
    private double longitude;
    private double finalLat;
    private double finalLong;
    private String pricePerDay;
    /**
     * Stored as an int, not a boolean. This class keeps whatever value the constructor is given
     * and does not check its range.
     */
    private int isInstantBookingEnabled;
    private String overridePicName;
    /**
     * Formatted once in the constructor; getDistance returns it unchanged.
     */
    private String distance;

    public VehicleSearchModel(String vehicleId, String userId, String userName, String lastName, String userProfile,
                              String vehicleProfile, String vehicleMake, String vehicleModel, String vehicleYear,
                              double latitude, double longitude, double finalLat, double finalLong,
                              String pricePerDay, int isInstantBookingEnabled, String overridePicName) {
        this.vehicleId = vehicleId;
        this.userId = userId;
        this.userName = userName;
        this.lastName = lastName;
        this.userProfile = userProfile;
        this.vehicleProfile = vehicleProfile;
        this.vehicleMake = vehicleMake;
        this.vehicleModel = vehicleModel;
        this.vehicleYear = vehicleYear;
        this.latitude = latitude;
        this.longitude = longitude;
        this.finalLat = finalLat;
        this.finalLong = finalLong;
        this.pricePerDay = pricePerDay;
        this.isInstantBookingEnabled = isInstantBookingEnabled;
        this.overridePicName = overridePicName;
        // Kilometres from the searcher to the car as given, two decimals, e.g. "1.53".
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0], so the array needs one
        // slot. For example, 1530 metres lands there as 1530.0.
        Location.distanceBetween(latitude, longitude, finalLat, finalLong, results);
        // Multiplying by 0.001 turns metres into kilometres, so 1530 becomes 1.53. The %.2f
        // pattern rounds to two places, and the default locale picks the decimal mark, so some
        // locales give "1,53".
        this.distance = String.format(Locale.getDefault(), "%.2f", results[0] * 0.001);
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public String getVehicleProfile() {
        return vehicleProfile;
    }

    /**
     * Make, model and year, e.g. "Make Model (2018)".
     */
    public String getVehicleName() {
        // Built by string concatenation, so a null make, model or year appears as the text "null".
        // For example, make "A", model "B" and year "2018" give "A B (2018)".
        return vehicleMake + " " + vehicleModel + " (" + vehicleYear + ")";
    }

    /**
     * Make and model, e.g. "Make Model".
     */
    public String getVehicleMakeModel() {
        // Same joining as getVehicleName without the year, so "A" and "B" give "A B".
        return vehicleMake + " " + vehicleModel;
    }

    public double getFinalLat() {
        return finalLat;
    }

    /**
     * Setting a new marker position does not recompute distance, which keeps the value worked out
     * from the constructor's coordinates.
     */
    public void setFinalLat(double finalLat) {
        this.finalLat = finalLat;
    }

    public double getFinalLong() {
        return finalLong;
    }

    /**
     * Like setFinalLat, this leaves the stored distance string unchanged.
     */
    public void setFinalLong(double finalLong) {
        this.finalLong = finalLong;
    }

    public String getPricePerDay() {
        return pricePerDay;
    }

    public int getIsInstantBookingEnabled() {
        return isInstantBookingEnabled;
    }

    public String getOverridePicName() {
        return overridePicName;
    }

    public String getDistance() {
        return distance;
    }
}

/*
 * Gson maps a Places details reply onto nested objects: status, then result, geometry and
 * location, which holds lat and lng as doubles. Reaching a coordinate takes
 * getResult().getGeometry().getLocation().getLat(), and any link in that chain is null when its
 * key is absent.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Place details reply: "status" and the place's location.
 */
public class PlacesResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("result")
    @Expose
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("geometry")
        @Expose
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        @SerializedName("location")
        @Expose
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {

        /**
         * 0.0 when absent, which is also a valid coordinate. Check status and the chain above
         * before trusting it.
         */
        @SerializedName("lat")
        @Expose
        private double lat;
        @SerializedName("lng")
        @Expose
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}

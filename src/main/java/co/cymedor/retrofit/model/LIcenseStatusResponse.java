/*
 * Holds a Gson-parsed reply with an error flag and an integer status.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LIcenseStatusResponse {
    @SerializedName("error")
    @Expose
    private boolean error;

    /**
     * The key is spelled "licence_status" while the field uses an s. The field is primitive, so an
     * absent key reads as 0.
     */
    @SerializedName("licence_status")
    @Expose
    private int licenseStatus;

    public int getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(int licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}

package co.cymedor.model;

import java.io.Serializable;

/**
 * A gallery image path and whether it is picked. Serializable so the picked list travels in an
 * intent.
 */
public class MultiplePhotoModel implements Serializable {

    private String imageUrl;
    private boolean urlChecked;

    public MultiplePhotoModel(String imageUrl, boolean urlChecked) {
        this.imageUrl = imageUrl;
        this.urlChecked = urlChecked;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isUrlChecked() {
        return urlChecked;
    }

    public void setUrlChecked(boolean urlChecked) {
        this.urlChecked = urlChecked;
    }
}

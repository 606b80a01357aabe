package co.cymedor.Adapter;

import android.content.Context;

import co.cymedor.retrofit.model.CarFeatureResponse;

import java.util.List;

/**
 * Car feature rows with a tick for each checked feature. Row 0 is the screen's "check all" row, built like any other feature.
 */
public class CarFeatureAdapter extends CheckListAdapter<CarFeatureResponse.CarFeature> {

    public CarFeatureAdapter(Context context, List<CarFeatureResponse.CarFeature> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(CarFeatureResponse.CarFeature item) {
        return item.getTitle();
    }

    @Override
    protected boolean isChecked(CarFeatureResponse.CarFeature item) {
        return item.isChecked();
    }
}

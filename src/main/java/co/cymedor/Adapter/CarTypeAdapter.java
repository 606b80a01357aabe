package co.cymedor.Adapter;

import android.content.Context;

import co.cymedor.retrofit.model.CarTypeResponse;

import java.util.List;

/**
 * Vehicle type rows of the search filter, with a tick for each checked type.
 */
public class CarTypeAdapter extends CheckListAdapter<CarTypeResponse.VehicleType> {

    public CarTypeAdapter(Context context, List<CarTypeResponse.VehicleType> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(CarTypeResponse.VehicleType item) {
        return item.getTitle();
    }

    @Override
    protected boolean isChecked(CarTypeResponse.VehicleType item) {
        return item.isChecked();
    }
}

package co.cymedor.Adapter;

import android.content.Context;

import co.cymedor.retrofit.model.CarMakeResponse;

import java.util.List;

/**
 * Car make rows with a tick for each checked make. Row 0 is the screen's "check all" row, built like any other make.
 */
public class CarMakeAdapter extends CheckListAdapter<CarMakeResponse.CarMake> {

    public CarMakeAdapter(Context context, List<CarMakeResponse.CarMake> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(CarMakeResponse.CarMake item) {
        return item.getTitle();
    }

    @Override
    protected boolean isChecked(CarMakeResponse.CarMake item) {
        return item.isChecked();
    }
}

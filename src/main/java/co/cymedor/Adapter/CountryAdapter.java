/*
 * Fills SingleChoiceAdapter rows with each country result's name; row building, recycling and the
 * tick all come from the base class.
 */
package co.cymedor.Adapter;

import android.content.Context;

import co.cymedor.retrofit.model.CountryResponse;

import java.util.List;

/**
 * Single-choice rows of country names.
 */
public class CountryAdapter extends SingleChoiceAdapter<CountryResponse.Result> {

    public CountryAdapter(Context context, List<CountryResponse.Result> list) {
        super(context, list);
    }

    @Override
    protected String getText(CountryResponse.Result item) {
        return item.getName();
    }
}

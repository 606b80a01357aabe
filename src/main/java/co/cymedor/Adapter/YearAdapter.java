package co.cymedor.Adapter;

import android.content.Context;

import java.util.List;

/**
 * Single-choice rows of plain strings (years, seat counts, mileage ranges). The list's checked row is the chosen one.
 */
public class YearAdapter extends SingleChoiceAdapter<String> {

    public YearAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    protected String getText(String item) {
        return item;
    }
}

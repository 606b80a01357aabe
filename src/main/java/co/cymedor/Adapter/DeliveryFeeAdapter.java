package co.cymedor.Adapter;

import android.content.Context;

import java.util.List;

/**
 * Single-choice rows of the delivery fee options, each shown as the server sends it.
 */
public class DeliveryFeeAdapter extends SingleChoiceAdapter<String> {

    public DeliveryFeeAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    protected String getText(String item) {
        return item;
    }
}

package co.cymedor.Adapter;

import android.content.Context;

import co.cymedor.retrofit.model.BankResponse;

import java.util.List;

/**
 * Single-choice rows of bank names, or of account types when the screen picks one.
 */
public class BankAndAccountAdapter extends SingleChoiceAdapter<BankResponse.Result> {

    public BankAndAccountAdapter(Context context, List<BankResponse.Result> list) {
        super(context, list);
    }

    @Override
    protected String getText(BankResponse.Result item) {
        return item.getName();
    }
}

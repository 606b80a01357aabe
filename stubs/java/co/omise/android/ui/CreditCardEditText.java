// Stand-in for the Omise card-number field: a plain EditText.
package co.omise.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Digits are not grouped as they are typed, unlike the Omise field, which spaces them.
 */
public class CreditCardEditText extends EditText {
    public CreditCardEditText(Context context) {
        super(context);
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

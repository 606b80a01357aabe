package co.cymedor.Utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for name boxes: only letters and spaces get through; anything else typed or pasted
 * is dropped.
 */
public class TextInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetter(c) || c == ' ')
                kept.append(c);
            else
                changed = true;
        }
        // null keeps the source as it is
        return changed ? kept.toString() : null;
    }
}

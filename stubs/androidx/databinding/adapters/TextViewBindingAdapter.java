package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * SMALL REPLACEMENT of androidx data binding adapters (not served): sets a text only when it
 * changes, so the cursor and selection of an unchanged field stay.
 */
public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text == null ? "" : text)) {
            view.setText(text);
        }
    }
}

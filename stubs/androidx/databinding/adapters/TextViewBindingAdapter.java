/*
 * Stand-in for androidx.databinding.adapters.TextViewBindingAdapter, because the data-binding
 * adapters library is not served by the package registry here. Only setText, which the binding
 * classes call for every bound text.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    private TextViewBindingAdapter() {
    }

    /**
     * Leaves the view alone when the text would not change (null counts as empty), so that text
     * watchers and the cursor of an EditText are not disturbed. A null text shows "".
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0) || TextUtils.equals(text, oldText)) {
            return;
        }
        view.setText(text);
    }
}

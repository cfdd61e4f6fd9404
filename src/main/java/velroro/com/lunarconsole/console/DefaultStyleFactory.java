package velroro.com.lunarconsole.console;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class DefaultStyleFactory implements StyleFactory {
    // Foreground color span
    @Override
    public CharacterStyle b(int color) {
        return new ForegroundColorSpan(color);
    }

    // Bold italic span
    @Override
    public StyleSpan a() {
        return new StyleSpan(Typeface.BOLD_ITALIC);
    }

    // Bold span
    @Override
    public StyleSpan c() {
        return new StyleSpan(Typeface.BOLD);
    }

    // Italic span
    @Override
    public StyleSpan d() {
        return new StyleSpan(Typeface.ITALIC);
    }
}

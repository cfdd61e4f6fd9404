package velroro.com.lunarconsole.console;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class DefaultStyleFactory implements StyleFactory {
    // Foreground color span
    @Override
    public CharacterStyle foregroundColorSpan(int color) {
        return new ForegroundColorSpan(color);
    }

    // Bold italic span
    @Override
    public StyleSpan boldItalicSpan() {
        return new StyleSpan(Typeface.BOLD_ITALIC);
    }

    // Bold span
    @Override
    public StyleSpan boldSpan() {
        return new StyleSpan(Typeface.BOLD);
    }

    // Italic span
    @Override
    public StyleSpan italicSpan() {
        return new StyleSpan(Typeface.ITALIC);
    }
}

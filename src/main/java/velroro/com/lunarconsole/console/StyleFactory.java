package velroro.com.lunarconsole.console;

import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

public interface StyleFactory {
    CharacterStyle foregroundColorSpan(int color);
    StyleSpan boldItalicSpan();
    StyleSpan boldSpan();
    StyleSpan italicSpan();
}

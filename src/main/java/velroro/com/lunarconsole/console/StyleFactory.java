package velroro.com.lunarconsole.console;

import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

public interface StyleFactory {
    CharacterStyle b(int color);
    StyleSpan a();
    StyleSpan c();
    StyleSpan d();
}

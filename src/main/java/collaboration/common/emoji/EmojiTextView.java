package collaboration.common.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A message's text: emoji are Unicode characters drawn by the text view, so it is a plain text
 * view (its layout sets autoLink, which turns web addresses into links).
 */
public class EmojiTextView extends TextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

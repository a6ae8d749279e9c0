/*
 * Stand-in for the FadeInTextView library (believe.cht.fadeintextview), which no registry serves:
 * only the members the app calls. Setting the text fades it in; the listener hears onTextStart
 * before the fade and onTextFinish when it ends.
 */
package believe.cht.fadeintextview;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    private static final long FADE_MILLIS = 800;
    private TextViewListener listener;

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(TextViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        final TextViewListener current = listener;
        if (current == null) {
            return;
        }
        current.onTextStart();
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_MILLIS).withEndAction(current::onTextFinish).start();
    }
}

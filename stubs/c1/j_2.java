package c1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner view. No network: a load fills it with a plain placeholder,
 * and a tap on the placeholder reports a click.
 */
public class j_2 extends FrameLayout {
    private d_2 listener;

    public j_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(d_2 listener) {
        this.listener = listener;
    }

    public void b(g_2 request) {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(0xFFE0E0E0);
        placeholder.setTextColor(0xFF202020);
        placeholder.setOnClickListener(v -> {
            if (listener != null) {
                listener.n0();
                listener.n();
            }
        });
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.k();
        }
    }

    public void c() {
    }

    public void d() {
    }
}

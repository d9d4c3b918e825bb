/*
 * Builds a vertical bar of three text items in code, adds it to the activity's content view on the
 * first show and afterwards only toggles its visibility. Each item's view id, 1 to 3, is handed to
 * the listener on click, so callers match on those numbers. The listener is read at click time, so
 * it may be set after construction. The bar starts hidden until show is called.
 */
package app.core.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The floating menu shown over the game after login. Its items have ids 1 to 3, which are sent to
 * the OnMenuClickListener.
 */
class PopMenu {
    /**
     * Array order fixes the ids: index 0 gets id 1, index 2 gets id 3.
     */
    private static final String[] ITEMS = {"用户中心", "礼包", "客服"};
    /**
     * Place on screen by position: 1 top left, 2 top right, 3 middle left, 4 middle right; any
     * other value top left.
     */
    private static final int[] GRAVITIES = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT,
            Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.LEFT,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT};

    private final Activity activity;
    private final LinearLayout menuView;
    private final FrameLayout.LayoutParams params;
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onMenuClick(int menuId);
    }

    public PopMenu(Context context, int position) {
        // This is a cast, so a Context that is not an Activity fails here with ClassCastException.
        this.activity = (Activity) context;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackgroundColor(Color.argb(220, 30, 60, 120));
        for (int i = 0; i < ITEMS.length; i++) {
            TextView item = new TextView(context);
            // Ids start at 1 because the id is exactly the value the listener receives.
            item.setId(i + 1);
            item.setText(ITEMS[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(v.getId());
                    }
                }
            });
            menuView.addView(item);
        }
        // An out-of-range position such as -1 or 5 falls back to index 0; indexes 0 and 1 hold the
        // same top-left gravity.
        int gravity = position >= 0 && position < GRAVITIES.length ? GRAVITIES[position] : GRAVITIES[0];
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        menuView.setVisibility(View.GONE);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // A view can have only one parent, so it is added once; later calls only make it visible
        // again.
        if (menuView.getParent() == null) {
            activity.addContentView(menuView, params);
        }
        menuView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Hiding only changes visibility; the view stays attached for the next show.
        menuView.setVisibility(View.GONE);
    }
}

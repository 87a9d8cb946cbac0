// Stand-in for Flashbar (not served here): a message bar laid over the activity's content view.
package com.andrognito.flashbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andrognito.flashbar.anim.FlashAnim;
import com.andrognito.flashbar.anim.FlashAnimBarBuilder;
import com.andrognito.flashbar.anim.FlashAnimIconBuilder;

/**
 * Builds a bar with an optional title, an optional message and one optional action button, and
 * places it at the top or bottom of the activity's content view. It stays until dismiss() runs the
 * exit animation or a sideways swipe removes it. The shown flag makes a second show() or dismiss()
 * do nothing while the bar is in that state.
 */
public class Flashbar {

    public enum Gravity {
        TOP, BOTTOM
    }

    public interface OnActionTapListener {
        void onActionTapped(Flashbar bar);
    }

    private static final int DEFAULT_BACKGROUND = Color.parseColor("#323232");

    private final Builder builder;
    private LinearLayout barView;
    private boolean shown;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    /** Adds the bar over the activity's content. The bar stays until dismiss() or a swipe. */
    public void show() {
        if (shown) {
            return;
        }
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        barView = createBarView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.gravity == Gravity.TOP ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM);
        content.addView(barView, params);
        shown = true;
        builder.enterAnimation.start(barView, true, builder.gravity == Gravity.TOP, null);
    }

    /** Runs the exit animation, then removes the bar. Does nothing if it is not showing. */
    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        final View bar = barView;
        builder.exitAnimation.start(bar, false, builder.gravity == Gravity.TOP, new Runnable() {
            @Override
            public void run() {
                removeBar(bar);
            }
        });
    }

    private static void removeBar(View bar) {
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }

    private LinearLayout createBarView() {
        int padding = dp(16);
        LinearLayout bar = new LinearLayout(builder.activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(builder.backgroundColor);
        bar.setClickable(true);

        LinearLayout texts = new LinearLayout(builder.activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            TextView title = new TextView(builder.activity);
            title.setText(builder.title);
            title.setTextColor(Color.WHITE);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(title);
        }
        if (builder.message != null) {
            TextView message = new TextView(builder.activity);
            message.setText(builder.message);
            message.setTextColor(Color.WHITE);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(message);
        }
        bar.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (builder.primaryActionText != null) {
            Button action = new Button(builder.activity);
            action.setText(builder.primaryActionText);
            action.setTextColor(Color.WHITE);
            action.setBackgroundColor(Color.TRANSPARENT);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.primaryActionTapListener != null) {
                        builder.primaryActionTapListener.onActionTapped(Flashbar.this);
                    }
                }
            });
            bar.addView(action, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (builder.swipeToDismiss) {
            bar.setOnTouchListener(new SwipeDismissListener());
        }
        return bar;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                builder.activity.getResources().getDisplayMetrics());
    }

    /** Drags the bar sideways; past a third of its width it leaves that way, else it springs back. */
    private class SwipeDismissListener implements View.OnTouchListener {

        private float downX;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(event.getRawX() - downX);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float dx = event.getRawX() - downX;
                    int width = view.getWidth();
                    if (shown && width > 0 && Math.abs(dx) > width / 3f) {
                        shown = false;
                        view.animate().translationX(dx > 0 ? width : -width).alpha(0f)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeBar(view);
                                    }
                                })
                                .start();
                    } else {
                        view.animate().translationX(0).start();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    public static class Builder {

        private final Activity activity;
        private String title;
        private String message;
        private Gravity gravity = Gravity.BOTTOM;
        private String primaryActionText;
        private OnActionTapListener primaryActionTapListener;
        private int backgroundColor = DEFAULT_BACKGROUND;
        private FlashAnimBarBuilder enterAnimation;
        private FlashAnimBarBuilder exitAnimation;
        private boolean swipeToDismiss;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder primaryActionText(String text) {
            this.primaryActionText = text;
            return this;
        }

        public Builder primaryActionTapListener(OnActionTapListener listener) {
            this.primaryActionTapListener = listener;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder enterAnimation(FlashAnimBarBuilder animation) {
            this.enterAnimation = animation;
            return this;
        }

        public Builder exitAnimation(FlashAnimBarBuilder animation) {
            this.exitAnimation = animation;
            return this;
        }

        /** Accepted for the API; these bars show no icon, so it has nothing to animate. */
        public Builder iconAnimation(FlashAnimIconBuilder animation) {
            return this;
        }

        public Builder enableSwipeToDismiss() {
            this.swipeToDismiss = true;
            return this;
        }

        public Flashbar build() {
            if (enterAnimation == null) {
                enterAnimation = FlashAnim.with(activity).animateBar();
            }
            if (exitAnimation == null) {
                exitAnimation = FlashAnim.with(activity).animateBar();
            }
            return new Flashbar(this);
        }
    }
}

/*
 * Floating, vertically draggable menu button. onDraw caches the screen and canvas sizes that clamp
 * dragging. A touch down cancels any pending slide-in, switches to the active icon and moves the
 * button out to x=20. A drag sets its top margin. A release either opens MultipleMenuActivity or
 * schedules the shared resetRunnable (MainMenuSlideIn) on the handler. clickState records whether
 * the button was already out when touched, so a first tap on a button at the edge only reveals it.
 */
package com.melredor.menusdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solnomex.utils.ResourceHelper;

import com.melredor.sdk.MLSDK;

public class MainMenu extends ImageView {

    public Handler handler = new Handler();
    /**
     * Posted and removed on handler to slide the button back in.
     */
    public Runnable resetRunnable = new MainMenuSlideIn(this);

    public Context context;
    public float downX;
    public float downY;
    public long downTime;
    public float initTop;
    public int maxWidth;
    public int maxHeight;
    public int canvasWidth;
    public int canvasHeight;
    public int statusBarHeight;
    /**
     * 0 when the touch began with the button at x=0, and 1 when it was already out.
     * resetClickState sets it back to 0.
     */
    public int clickState;

    public MainMenu(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Ignores its argument. A stored value of 0 is replaced by 100 before returning.
     */
    public float getInitTop(float pos_y) {
        if (this.initTop == 0) {
            this.initTop = 100;
        }

        return this.initTop;
    }

    public void setInitTop(float pos_y) {
        this.initTop = pos_y;
    }

    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void resetClickState(MainMenu menu) {
        menu.clickState = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed on every draw. Before the first draw these are 0, and the drag clamp works
        // with those zeros.
        this.maxWidth = UiUtil.getMaxWidth(this.getContext());
        this.maxHeight = UiUtil.getMaxHeight(this.getContext());
        this.canvasWidth = canvas.getWidth();
        this.canvasHeight = canvas.getHeight();
        this.statusBarHeight = getStatusBarHeight(this.getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Stops a pending slide-in so the button stays out while touched.
                handler.removeCallbacks(resetRunnable);
                this.downTime = System.currentTimeMillis();
                this.clearAnimation();
                this.downX = event.getX();
                this.downY = event.getY();
                Log.e("MainMenu", "downy：" + this.downY);
                setImageResource(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.drawable.icon_menu_2"));
                setAlpha(1.0f);
                if (getX() == 0) {
                    this.clickState = 0;
                } else {
                    this.clickState = 1;
                }

                setX(20.0F);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y, minus the touch offset inside the view, minus the status bar,
                // keeps the view's top under the finger. For example, rawY 600, downY 30 and a 60
                // px bar give 510.
                float moveY = event.getRawY() - this.downY - UiUtil.getStatusBarHeight(this.context);
                Log.e("huan", "downy=" + this.downY);
                Log.e("huan", "moveY=" + moveY);
                if (moveY < 0) {
                    moveY = 0;
                } else if ((moveY + this.canvasHeight) > (this.maxHeight - UiUtil.getStatusBarHeight(this.context))) {
                    moveY = this.maxHeight - this.canvasHeight - UiUtil.getStatusBarHeight(this.context);
                }

                FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) this.getLayoutParams();
                layoutParam.setMargins(20, (int) (moveY), 0, 0);
                // The margins place the button now: an offset left by setX/setY would add to them.
                setTranslationX(0);
                setTranslationY(0);
                setLayoutParams(layoutParam);
                return true;
            case MotionEvent.ACTION_UP: {
                long clickTime = System.currentTimeMillis() - this.downTime;

                // Opens the menu only for a release within 200 ms on a button that was already
                // out. A 150 ms tap with clickState 1 opens it; a first tap on an edge button
                // slides it back in after 5 s.
                if (clickTime <= 200 && this.clickState == 1) {
                    Intent intent = new Intent(this.context, MultipleMenuActivity.class);
                    context.startActivity(intent);
                    setVisibility(View.INVISIBLE);
                    // Records the touch offset inside the view as the new initTop.
                    setInitTop(this.downY);
                    // Posted immediately, so the slide-in starts while the button is hidden.
                    handler.post(resetRunnable);
                } else {
                    handler.postDelayed(this.resetRunnable, 5000);
                }
            }
        }

        // Down and move have returned above, so only up and other actions reach the default
        // handling here.
        return super.onTouchEvent(event);
    }
}

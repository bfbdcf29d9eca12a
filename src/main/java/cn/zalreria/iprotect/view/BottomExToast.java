/*
 * Wraps a platform Toast and drives its internal TN object through reflection, so a toast-style
 * window can stay up for a chosen number of seconds, or until hide() when the duration is 0, and
 * can be dragged by touch. makeText builds the instance and keeps the view to show. Each show()
 * creates a fresh Toast and runs initTN to read TN's show and hide methods and its window
 * parameters. It then invokes TN's show and posts showRunnable to reveal and place the view 100 ms
 * later, and posts hideRunnable when a duration is set. isShow keeps show() and hide() from
 * running twice in a row.
 */
package cn.zalreria.iprotect.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Toast扩展类
 */
public class BottomExToast implements View.OnTouchListener {
    private Context mContext;
    /**
     * Raw screen coordinates of the latest touch, refreshed on every event that reaches onTouch.
     */
    private float x;
    private float y;
    /**
     * View-local touch point recorded on ACTION_DOWN; subtracting it from the raw position keeps
     * the grabbed point under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;

    /**
     * Set in initTN from the application context; updateViewPosition and showRunnable need it, so
     * both depend on a successful show().
     */
    private WindowManager mWM;
    /** 动画 */
    private int animations = -1;
    /** 显示时间 */
    public static final int LENGTH_ALWAYS = 0;
    /** 显示时间 */
    public static final int LENGTH_LONG = 4;
    /** 显示时间 */
    public static final int LENGTH_SHORT = 2;
    /** 日志标签 */
    private static final String TAG = "ExToast";
    /** 显示的时间 */
    private int mDuration = 0;
    /** 当前Toast实例 */
    private Toast toast;
    /**
     * Set true at the end of show() and false in hide(); both methods check it first.
     */
    private boolean isShow = false;

    /**
     * TN instance of the current Toast; show and hide hold its methods, and a null show marks a
     * failed lookup.
     */
    private Object mTN;
    private Method show;
    private Method hide;

    /**
     * TN's own LayoutParams object, so changing its fields changes TN's window layout directly.
     */
    private WindowManager.LayoutParams params;
    /**
     * Picks the window flags in initTN: BOTTOM makes the window touchable but not modal, any other
     * value makes it pass touches through.
     */
    private int gravity = Gravity.BOTTOM;
    private int flags = 0;
    /**
     * Becomes params.height at the next show; 0 until setHeight is called.
     */
    private int viewHeight = 0;

    View mView;
    /**
     * Bound to the looper of the thread that constructs this object, so both runnables run on that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * 创建扩展Toast
     */
    public BottomExToast(Context context) {
        // Placeholder Toast; makeText replaces it and every show() replaces it again.
        this.mContext = context;
        if (toast == null) {
            toast = new Toast(mContext);
        }

    }

    // 通过反射取得Toast内部的TN对象及其窗口参数
    @SuppressLint("SoonBlockedPrivateApi")
    private void initTN() {
        try {
            // Reads Toast's private mTN and mParams through reflection. Any failure is printed and
            // clears show, so show() returns without showing.
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            mTN = tnField.get(toast);
            show = mTN.getClass().getMethod("show", IBinder.class);
            hide = mTN.getClass().getMethod("hide");
            Field tnParamsField = mTN.getClass().getDeclaredField("mParams");
            tnParamsField.setAccessible(true);
            params = (WindowManager.LayoutParams) tnParamsField.get(mTN);
            // Read before setGravity(int) takes effect, so a gravity change applies from the next
            // show().
            if (gravity == (Gravity.BOTTOM)) {
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SECURE;
            } else {
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_SECURE;
            }
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = viewHeight;

            Field tnNextViewField = mTN.getClass().getDeclaredField("mNextView");
            tnNextViewField.setAccessible(true);
            // Hands TN the view that show() just put on the new Toast.
            tnNextViewField.set(mTN, toast.getView());
            mWM = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            show = null;
        }
        // Runs even after a failure, putting the stored gravity on the Toast with zero offsets.
        setGravity(gravity, 0, 0);

    }

    /**
     * 扩展的makeText
     */
    public static BottomExToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    /**
     * 扩展的makeText
     */
    public static BottomExToast makeText(Context context, CharSequence text, int duration) {

        // This platform toast only supplies a default view; how long the window stays up comes
        // from mDuration, not Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        BottomExToast exToast = new BottomExToast(context);
        ((BottomExToast) exToast).toast = toast;
        exToast.mView = toast.getView();
        if (exToast.mView == null) {
            // A text toast has no view of its own from API 30 on, so the text gets a plain one.
            TextView textView = new TextView(context);
            textView.setText(text);
            exToast.mView = textView;
        }
        // Counted in seconds: LENGTH_SHORT (2) hides after 2000 ms, and LENGTH_ALWAYS (0) never
        // hides by itself.
        exToast.mDuration = duration;
        return exToast;

    }

    private void updateViewPosition() {
        // Example: a finger pressed at view point (30, 20) and now at raw (230, 520) puts the
        // window at x 200, y 500.
        params.x = (int) (x - mTouchStartX);
        params.y = (int) (y - mTouchStartY);
        mWM.updateViewLayout(toast.getView(), params);
    }

    public int getAnimations() {
        return animations;
    }

    /**
     * 获取显示时间
     */
    public int getDuration() {
        return mDuration;
    }

    public int getGravity() {
        return toast.getGravity();
    }

    public float getHorizontalMargin() {
        return toast.getHorizontalMargin();
    }

    public float getVerticalMargin() {
        return toast.getVerticalMargin();
    }

    public View getView() {
        return toast.getView();
    }

    public int getXOffset() {

        return toast.getXOffset();
    }

    public int getYOffset() {

        return toast.getYOffset();
    }

    /**
     * 隐藏
     */
    public void hide() {
        // Does nothing unless shown; removing hideRunnable stops a pending auto-hide from firing
        // later.
        if (isShow) {
            handler.removeCallbacks(hideRunnable);
            try {
                hide.invoke(mTN);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            isShow = false;
        }
    }

    /**
     * 是否正在显示
     */
    public boolean isShown() {
        return isShow;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the press records the offset; moves and releases reuse it.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                break;
        }
        // Consumes every event so the move and up events of the same gesture arrive here.
        return true;
    }

    /**
     * 设置动画
     */
    public void setAnimations(int animations) {
        this.animations = animations;
    }

    /**
     * 设置显示的时长
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setFlags(int flags) {
    }

    /**
     * 设置位置
     */
    public void setGravity(int gravity) {
        // Only stored; initTN reads it at the next show().
        this.gravity = gravity;

    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        // Acts on the current Toast only; show() builds a new Toast and initTN applies the stored
        // gravity with zero offsets.
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setHeight(int height) {
        this.viewHeight = height;
    }

    public void setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
    }

    /**
     * 设置文本
     */
    public void setText(int resId) {
        setText(mContext.getText(resId));
    }

    /**
     * 设置文本
     */
    public void setText(CharSequence s) {
        toast.setText(s);
    }

    /**
     * 设置View
     */
    public void setView(View view) {
        // Kept so each show() can attach the same view to its new Toast.
        mView = view;
        toast.setView(mView);
    }

    /**
     * 显示
     */
    public void show() {
        if (!isShow) {
            // A fresh Toast per show gives initTN a new TN to work with.
            toast = new Toast(mContext);
            toast.setView(mView);
            initTN();
            if (show == null) {
                return;
            }

            try {
                // Stays hidden until showRunnable has moved the window to its start position.
                mView.setVisibility(View.INVISIBLE);
                // Passes a null window token to TN's show.
                show.invoke(mTN, (IBinder) null);
                handler.postDelayed(showRunnable, 100);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Set even when the invoke threw, so hide() will still try to run.
            isShow = true;
            if (mDuration > 0) {
                // Example: a duration of 4 posts the hide 4000 ms later; 0 or a negative value
                // posts nothing.
                handler.postDelayed(hideRunnable, mDuration * 1000);
            }
        }

    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            mView.setVisibility(View.VISIBLE);
            // Uses the offsets of the last press, which are (0, 0) if no touch has arrived yet.
            params.x = (int) (mTouchStartX);
            params.y = (int) (mTouchStartY);
            mWM.updateViewLayout(toast.getView(), params);
        }
    };

}

package com.melvitix.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvitix.util.GestureUtils;

/**
 * 手势密码的九宫格：3x3 个点，手指经过的点按顺序组成密码（"1"-"9"）。
 * In verify mode with a local password the drawing is compared here (onSuccess / onFailure);
 * otherwise (edit mode, or forwardOnly) the drawing is handed on through onGestureComplete.
 */
public class GestureView extends View {

	private static final int COLOR_NORMAL = 0xffc8c8c8;
	private static final int COLOR_PRESSED = 0xff2b8ce4;

	private final boolean verify;
	private final String password;
	private final GestureCallback callback;
	private final boolean forwardOnly;
	private final boolean showPath;

	private final StringBuilder pattern = new StringBuilder();
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean drawing;
	private float touchX;
	private float touchY;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			pattern.setLength(0);
			drawing = false;
			invalidate();
		}
	};

	/**
	 * @param verify      验证模式
	 * @param password    本地手势密码
	 * @param callback    回调
	 * @param forwardOnly 无本地密码可比对：绘制结果只交给 onGestureComplete
	 * @param userSeq     用户序号：其轨迹线开关关闭时不画轨迹
	 */
	public GestureView(Context context, boolean verify, String password,
			GestureCallback callback, boolean forwardOnly, String userSeq) {
		super(context);
		this.verify = verify;
		this.password = password;
		this.callback = callback;
		this.forwardOnly = forwardOnly;
		this.showPath = !GestureUtils.isShowPathOff(context, userSeq);
		normalPaint.setColor(COLOR_NORMAL);
		pressedPaint.setColor(COLOR_PRESSED);
		linePaint.setColor(COLOR_PRESSED);
		linePaint.setStrokeWidth(8f);
	}

	/**
	 * 放入容器，占满容器
	 */
	public void attachTo(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * delay 毫秒后清除已绘制的手势
	 */
	public void resetAfter(long delay) {
		removeCallbacks(clearTask);
		postDelayed(clearTask, delay);
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		return (getWidth() - 3 * cellSize()) / 2 + (index % 3 + 0.5f) * cellSize();
	}

	private float centerY(int index) {
		return (getHeight() - 3 * cellSize()) / 2 + (index / 3 + 0.5f) * cellSize();
	}

	private float radius() {
		return cellSize() * 0.3f;
	}

	private void touch(float x, float y) {
		touchX = x;
		touchY = y;
		float r = radius();
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			char dot = (char) ('1' + i);
			if (dx * dx + dy * dy <= r * r && pattern.indexOf(String.valueOf(dot)) < 0) {
				pattern.append(dot);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearTask);
			pattern.setLength(0);
			drawing = true;
			touch(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				touch(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				touch(event.getX(), event.getY());
				if (pattern.length() > 0) {
					complete(pattern.toString());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearTask.run();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void complete(String drawn) {
		if (verify && !forwardOnly) {
			if (drawn.equals(password)) {
				callback.onSuccess();
			} else {
				callback.onFailure();
			}
		} else {
			callback.onGestureComplete(drawn);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 1; showPath && i < pattern.length(); i++) {
			int from = pattern.charAt(i - 1) - '1';
			int to = pattern.charAt(i) - '1';
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
		}
		if (showPath && drawing && pattern.length() > 0) {
			int last = pattern.charAt(pattern.length() - 1) - '1';
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean pressed = showPath && pattern.indexOf(String.valueOf((char) ('1' + i))) >= 0;
			canvas.drawCircle(centerX(i), centerY(i), radius(), pressed ? pressedPaint : normalPaint);
		}
	}
}

/*
 * Wraps an activity's content in a sliding side-menu frame. attachToActivity moves the activity's
 * first content child into a TouchDisableView inside this layout, then puts this layout back at
 * index 0 of the content container. setMenuLayout must run before the menu opens or closes,
 * because it inflates the menu and finds the background views that the listeners use.
 * setSelectedItem slides the content sideways by 80% of the screen width through
 * ShowMenuUpdateListener, and closeMenu slides it back to 0 through HideMenuUpdateListener. The
 * listeners read menuOffset, menuWidth and the views through package-visible fields.
 */
package com.melvitix.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldalia.mobilebank.R;
import com.nineoldandroids.animation.ValueAnimator;

public class ResideMenuLayout extends FrameLayout {

	private DisplayMetrics displayMetrics = new DisplayMetrics();

	// -----------------侧滑view------------------------
	private ViewGroup contentContainer;
	/**
	 * Holds the activity's original content; both animation listeners translate and scale this
	 * view.
	 */
	TouchDisableView touchDisableView;
	RelativeLayout backgroundLayout;
	View menuView;
	// 背景图片
	private ImageView backgroundImage;
	private LinearLayout rightMenuLayout;
	private Activity activity;
	private ImageView shadowImage;

	// -----------------动画相关参数---------------------
	float menuOffset; // 内容视图平移的目标距离
	float menuWidth; // 屏幕宽度
	/**
	 * Set when an animation starts, not when it ends, so it reports the direction of the latest
	 * animation.
	 */
	private boolean menuOpened;
	// 正在进行的关闭动画
	private ValueAnimator hideAnim;
	// 主布局
	private View rootView;

	/**
	 * Inflates the base layout into this frame; the shadow and background views that setMenuLayout
	 * looks up come from here.
	 */
	public ResideMenuLayout(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置主控件
		rootView = inflater.inflate(R.layout.residemenu_custom, this);

	}

	/** 将当前activity包装到绑定侧滑 */

	private void wrapActivityContent(Activity activity) {
		// Takes the first child of the content container out and hands it to a new
		// TouchDisableView added to this layout. This must happen before attachToActivity inserts
		// this layout at index 0, so that index 0 still refers to the activity's own view.
		this.activity = activity;
		contentContainer = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);// 跟节点
		touchDisableView = new TouchDisableView(this.activity);
		View mContent = contentContainer.getChildAt(0);
		contentContainer.removeViewAt(0);
		touchDisableView.setContentView(mContent);
		addView(touchDisableView);
	}

	/**
	 * Looks up the platform navigation_bar_height dimension by name. getIdentifier returns 0 when
	 * no such resource exists, so this returns 0 in that case.
	 */
	private int getNavigationBarHeight() {
		Resources localResources = this.getResources();
		int resourceId = localResources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
			return localResources.getDimensionPixelSize(resourceId);
		return 0;
	}

	/**
	 * Adds the window insets to the wrapped content's padding and applies the result to this
	 * layout. It adds the navigation bar height when the device lacks a hardware back or home key.
	 * Zeroing the insets and returning true marks them as consumed.
	 */
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		int bottomPadding = touchDisableView.getPaddingBottom() + insets.bottom;
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (!hasBackKey || !hasHomeKey)
			bottomPadding += getNavigationBarHeight();
		setPadding(touchDisableView.getPaddingLeft() + insets.left, touchDisableView.getPaddingTop() + insets.top, touchDisableView.getPaddingRight() + insets.right, bottomPadding);
		insets.left = 0;
		insets.top = 0;
		insets.right = 0;
		insets.bottom = 0;
		return true;
	}

	public View getMenuView() {
		return menuView;
	}

	public void setHeaderBackground(int backgroundImage) {
		this.backgroundImage.setImageResource(backgroundImage);
	}

	public void attachToActivity(final Activity activity) {
		wrapActivityContent(activity);
		contentContainer.addView(this, 0);
	}

	/**
	 * A non-negative id inflates that layout as the menu and wires its reside_menu view to close
	 * the menu and its logout view to log out. A negative id inflates the built-in right scroll
	 * menu instead. The menu is inflated without attaching; setSelectedItem adds it later.
	 */
	public void setMenuLayout(Context context, int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutResID >= 0) {
			menuView = inflater.inflate(layoutResID, this, false);
			menuView.findViewById(R.id.reside_menu).setOnClickListener(new ResideMenuHideListener(ResideMenuLayout.this));
			menuView.findViewById(R.id.logout).setOnClickListener(new LogoutClickListener(ResideMenuLayout.this, context));
		} else {// 右滑界面
			menuView = inflater.inflate(R.layout.residemenu_custom_right_scrollview, this, false);
			rightMenuLayout = (LinearLayout) menuView.findViewById(R.id.layout_right_menu);
		}
		shadowImage = (ImageView) findViewById(R.id.iv_shadow);
		backgroundImage = (ImageView) findViewById(R.id.iv_background);
		backgroundLayout = (RelativeLayout) findViewById(R.id.reside_menu_bg);
	}

	/**
	 * Animates from the current menuOffset back to 0 over 500 ms. menuWidth is refreshed first so
	 * the hide listener scales against the current screen width. The animator is kept in hideAnim
	 * so that setSelectedItem can cancel it.
	 */
	public void closeMenu() {
		menuOpened = false;
		menuWidth = getScreenWidth();
		ValueAnimator anim = ValueAnimator.ofFloat(menuOffset, 0);
		hideAnim = anim;
		anim.setDuration(500);
		anim.addUpdateListener(new HideMenuUpdateListener(this));
		anim.start();
	}

	public void setBackground(final int resource) {
		backgroundLayout.setBackgroundResource(resource);

	}

	/**
	 * A direction of 0 slides the content left and any other value slides it right. For example,
	 * on a screen 1080 px wide, direction 0 sets menuOffset to -864 and the content animates from
	 * 0 to -864.
	 */
	public void setSelectedItem(final int direction) {
		menuOpened = true;
		menuWidth = getScreenWidth();
		ValueAnimator anim;
		if (direction == 0) {
			menuOffset = -0.8f * menuWidth;
			anim = ValueAnimator.ofFloat(0, menuOffset);
		} else {
			menuOffset = 0.8f * menuWidth;
			anim = ValueAnimator.ofFloat(0, menuOffset);
		}
		// 关闭动画结束时会移除菜单，重新打开时先取消它
		if (hideAnim != null)
			hideAnim.cancel();
		// The hide listener removes the menu when it reaches 0, but a cancelled close leaves it
		// attached. Adding a view that still has a parent throws, so the menu is re-added only
		// when it is detached.
		if (menuView.getParent() == null)
			addView(menuView);
		anim.setDuration(500);
		anim.addUpdateListener(new ShowMenuUpdateListener(this));
		anim.start();
	}

	public boolean isMenuOpened() {
		return menuOpened;
	}

	/**
	 * Refreshes the shared displayMetrics on every call. It needs attachToActivity to have run,
	 * because activity is null until then.
	 */
	public int getScreenWidth() {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	private static final String downloadHeadPath = Environment.getExternalStorageDirectory() + "/download_head/";

}

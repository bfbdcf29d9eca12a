package com.melvitix.ResideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu as the main screen builds it: left and right menus, their backgrounds, open, close, logout. */
@RunWith(RobolectricTestRunner.class)
public class ResideMenuLayoutTest {

    private MainActivity activity;
    private ResideMenuLayout menu;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = new ResideMenuLayout(activity);
        menu.attachToActivity(activity);
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void leftMenuOpensWithItsBackgroundsAndClosesFromItsOwnArea() {
        View content = menu.touchDisableView;
        menu.setMenuLayout(activity, R.layout.residemenu_left);
        menu.setBackground(R.drawable.menu_backgroudl);
        menu.setHeaderBackground(R.drawable.head_bgl);
        assertEquals(R.drawable.head_bgl,
                shadowOf(((ImageView) menu.findViewById(R.id.iv_background)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.menu_backgroudl,
                shadowOf(menu.findViewById(R.id.reside_menu_bg).getBackground()).getCreatedFromResId());

        menu.setSelectedItem(1);
        settle();
        assertTrue(menu.isMenuOpened());
        assertSame(menu, menu.getMenuView().getParent());
        float width = menu.getScreenWidth();
        assertEquals(0.8f * width, content.getTranslationX(), 0.5f);
        assertEquals((width - 0.8f * width / 5) / width, content.getScaleY(), 0.001f);

        menu.getMenuView().findViewById(R.id.reside_menu).performClick();
        settle();
        assertFalse(menu.isMenuOpened());
        assertEquals(0f, content.getTranslationX(), 0f);
        assertNull(menu.getMenuView().getParent());
    }

    @Test
    public void rightMenuSlidesTheOtherWayAndLogoutAsksTheMainScreen() {
        menu.setMenuLayout(activity, R.layout.residemenu_right);
        menu.setSelectedItem(0);
        settle();
        assertEquals(-0.8f * menu.getScreenWidth(), menu.touchDisableView.getTranslationX(), 0.5f);

        menu.getMenuView().findViewById(R.id.logout).performClick();
        assertTrue(activity.handler.hasMessages(160919));
    }
}

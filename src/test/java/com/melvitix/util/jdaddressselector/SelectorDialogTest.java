package com.melvitix.util.jdaddressselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvitix.domain.OccupationResBean;
import com.raldalia.mobilebank.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The step-by-step picker fed with the page's occupation list (first level, then children by code). */
@RunWith(RobolectricTestRunner.class)
public class SelectorDialogTest {

    private static final String OCCUPATIONS = "{\"occupationOneList\":[{\"code\":\"1\",\"name\":\"专业技术人员\"},"
            + "{\"code\":\"2\",\"name\":\"办事人员\"}],\"occupationMap\":{\"1\":[{\"code\":\"11\",\"name\":\"工程师\"},"
            + "{\"code\":\"12\",\"name\":\"医生\"}],\"2\":[{\"code\":\"21\",\"name\":\"文员\"}]}}";

    private SelectorDialog dialog;
    private ArrayList<SelectableItem> chosen;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final OccupationResBean bean = new Gson().fromJson(OCCUPATIONS, OccupationResBean.class);
        dialog = new SelectorDialog(activity);
        dialog.setOnSelectedListener(selected -> chosen = selected);
        dialog.setDataProvider((tab, selectedId, receiver) -> {
            List data = tab == 0 ? bean.getOccupationOneList() : bean.getOccupationMap().get(selectedId);
            receiver.send(data == null ? new ArrayList<SelectableItem>() : data);
        });
        dialog.show();
    }

    private ListView list() {
        return dialog.findViewById(R.id.listView);
    }

    private String row(int position) {
        ListView list = list();
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.textView)).getText().toString();
    }

    private void pick(int position) {
        shadowOf(list()).performItemClick(position);
    }

    private List<String> tabs() {
        LinearLayout layout = dialog.findViewById(R.id.layout_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            names.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickingALeafHandsBackEachLevelsChoice() {
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("专业技术人员", row(0));
        pick(0);
        assertEquals("医生", row(1));
        assertEquals(List.of("专业技术人员", "请选择"), tabs());
        assertNull(chosen);
        pick(1);
        assertEquals(2, chosen.size());
        assertEquals("1", chosen.get(0).getId());
        assertEquals("12", chosen.get(1).getId());
        assertTrue(chosen.get(1) instanceof OccupationResBean.Occupationbean);
    }

    @Test
    public void goingBackToTheFirstLevelReplacesTheEarlierChoice() {
        pick(0);
        ((LinearLayout) dialog.findViewById(R.id.layout_tab)).getChildAt(0).performClick();
        assertEquals("办事人员", row(1));
        pick(1);
        assertEquals(List.of("办事人员", "请选择"), tabs());
        pick(0);
        assertEquals(2, chosen.size());
        assertEquals("2", chosen.get(0).getId());
        assertEquals("文员", chosen.get(1).getName());
    }
}

package com.melvitix.util.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldalia.mobilebank.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐级选择对话框（地址、职业）：上方每级一个标签，下方列出当前级的选项。选中一项后向
 * DataProvider要下一级，得到空列表即选择完成，交给OnSelectedListener。
 */
public class SelectorDialog extends Dialog implements DataReceiver, AdapterView.OnItemClickListener {
    private final LinearLayout tabLayout;
    private final ListView listView;
    private final View progressBar;
    private final ItemAdapter adapter = new ItemAdapter();
    private DataProvider dataProvider;
    private OnSelectedListener listener;
    /** 各级选中项 */
    private final ArrayList<SelectableItem> selected = new ArrayList<SelectableItem>();
    private List<SelectableItem> items = new ArrayList<SelectableItem>();
    private int currentTab = 0;

    public SelectorDialog(Context context) {
        super(context, R.style.bottom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.address_selector, null);
        tabLayout = (LinearLayout) view.findViewById(R.id.layout_tab);
        listView = (ListView) view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.progressBar);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        requestData(0, null);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private void requestData(int tab, String selectedId) {
        currentTab = tab;
        progressBar.setVisibility(View.VISIBLE);
        dataProvider.provideData(tab, selectedId, this);
    }

    @Override
    public void send(List<SelectableItem> data) {
        progressBar.setVisibility(View.GONE);
        if (data == null || data.isEmpty()) {
            // 没有下一级：选择完成
            if (listener != null) {
                listener.onOccupationSelected(new ArrayList<SelectableItem>(selected));
            }
            return;
        }
        items = data;
        adapter.notifyDataSetChanged();
        refreshTabs(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectableItem item = items.get(position);
        while (selected.size() > currentTab) {
            selected.remove(selected.size() - 1);
        }
        selected.add(item);
        refreshTabs(false);
        requestData(currentTab + 1, item.getId());
    }

    /** 已选各级显示选中项名称，当前级显示“请选择”，点标签回到该级 */
    private void refreshTabs(boolean withPending) {
        tabLayout.removeAllViews();
        for (int i = 0; i < selected.size(); i++) {
            addTab(selected.get(i).getName(), i);
        }
        if (withPending && selected.size() == currentTab) {
            addTab("请选择", currentTab);
        }
    }

    private void addTab(String text, final int tab) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setPadding(20, 20, 20, 20);
        tv.setOnClickListener(new TabClickListener(tab));
        tabLayout.addView(tv);
    }

    private class TabClickListener implements View.OnClickListener {
        private final int tab;

        TabClickListener(int tab) {
            this.tab = tab;
        }

        @Override
        public void onClick(View v) {
            requestData(tab, tab == 0 ? null : selected.get(tab - 1).getId());
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
            }
            SelectableItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.textView)).setText(item.getName());
            boolean checked = selected.size() > currentTab && selected.get(currentTab) == item;
            convertView.findViewById(R.id.imageViewCheckMark).setVisibility(checked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}

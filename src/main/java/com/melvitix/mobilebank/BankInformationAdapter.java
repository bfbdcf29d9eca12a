/*
 * Feeds a ListView of bank entries, each row showing a code, detail text and an icon looked up by
 * kind, with a section-letter header. The constructor scans the list once and stores on the
 * activity, for each section letter, the index of the first row in its run. getView repeats the
 * same neighbour comparison to decide whether a row shows its header. Both rely on entries with
 * the same letter being adjacent; if a letter's entries are not adjacent, the map keeps the start
 * of its last run.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitix.core.support.ResultInfo;
import com.melvitix.core.support.SystemHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class BankInformationAdapter extends BaseAdapter {

    /**
     * Holds the last decoded icon before scaling; each bound row overwrites it, so only the most
     * recent icon is kept.
     */
    Bitmap iconBitmap;
    LayoutInflater inflater;
    /**
     * Rows to display; the constructor stores the caller's list reference directly.
     */
    List<ResultInfo> items;
    final BankInformationActivity activity;

    public BankInformationAdapter(BankInformationActivity act, List list) {
        activity = act;
        inflater = LayoutInflater.from(act);
        this.items = new ArrayList<ResultInfo>();
        this.items = list;

        act.sectionIndexMap = new HashMap<String, Integer>();
        act.sectionLetters = new String[this.items.size()];

        act.sectionIndexMap = new HashMap<String, Integer>();
        act.sectionLetters = new String[this.items.size()];
        // Example: if the stamps give letters A, A, B, then sectionIndexMap becomes {A=0, B=2} and
        // sectionLetters becomes [A, null, B]; slots that do not start a section stay null.
        for (int i = 0; i < this.items.size(); i++) {
            //记录每个分组首字母第一次出现的位置
            String currentsSection = "";
            String previousSection = "";

            currentsSection = act.getSectionLetter(this.items.get(i).getStamp());
            // Row 0 is compared against a single space, so it opens a section unless
            // getSectionLetter itself returns a space.
            if (i - 1 >= 0)
                previousSection = act.getSectionLetter(this.items.get(i - 1).getStamp());
            else
                previousSection = " ";
            if (!previousSection.equals(currentsSection)) {
                String section = act.getSectionLetter(this.items.get(i).getStamp());
                // A later run of the same letter overwrites the earlier index.
                act.sectionIndexMap.put(section, i);
                act.sectionLetters[i] = section;
            }
        }
    }

    @Override
    public int getCount() {
        // The count comes from the activity's bankInfos while rows are read from items, so the two
        // lists are expected to have the same length.
        return activity.bankInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BankInformationViewHolder holder;
        // Child views are inflated and looked up only when no recycled row is offered; a recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new BankInformationViewHolder(activity);
            holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.urlView = (TextView) convertView.findViewById(R.id.item_url);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            convertView.setTag(holder);
        } else {
            holder = (BankInformationViewHolder) convertView.getTag();
        }

        String Area = items.get(position).getKind();
        holder.nameView.setText(items.get(position).getCode());
        holder.urlView.setText(items.get(position).getDetail());
        // The entry's kind selects the icon stream; a null stream falls back to the default bank
        // icon.
        InputStream is = activity.getSourceInputStream(items.get(position).getKind());
        if (is != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed right after decoding; a close failure is ignored because the
            // bitmap has already been read.
            try {
                is.close();
            } catch (IOException e) {
            }

            iconBitmap = bitmap;
            // The icon is scaled to 72 by 72 before display.
            holder.icon.setImageBitmap(SystemHelper.fitBitmap(iconBitmap, 72, 72));
        } else {
            holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bank_default_icon));
        }

        String currentStr = activity.getSectionLetter(items.get(position).getStamp());
        String previewStr = (position - 1) >= 0 ? activity.getSectionLetter(items.get(position - 1).getStamp()) : " ";
        // Rows are recycled, so the header's visibility is set in both branches on every bind;
        // otherwise a reused row could keep a stale letter.
        if (!previewStr.equals(currentStr)) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentStr);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }
        return convertView;
    }

}

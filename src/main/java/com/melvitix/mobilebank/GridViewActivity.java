/*
 * Shows a grid of the banks the user has added, followed by one "add" cell. On a resume with an
 * empty list, getAllBankInfo parses bankinfo/bankinfo.xml from the assets into bankInfoList. On
 * every resume, getGridViewData rebuilds displayList from that list and GridAdapter draws
 * displayList. The options menu opens a server-address dialog or ends the whole process.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitix.core.support.ResultInfo;
import com.melvitix.core.support.SystemHelper;
import com.melvitix.core.parser.BankInfoParser;
import com.melvitix.domain.DBConfigReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * 描           述：九宫格界面
 */
public class GridViewActivity extends Activity
{
	private GridView gridView;
	private Context context;
	SharedPreferences prefs;
	GridAdapter adapter;
	private List<ResultInfo> bankInfoList; 
	private String prefsName="";
	List<ResultInfo> displayList;
	public static String pmbweb="";
	
	final void showServerAddrDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		LinearLayout textEntryView = (LinearLayout) factory.inflate(R.layout.server_addr_dialog, null);
		final EditText addr = (EditText) textEntryView.findViewById(R.id.editTextAddr);
		String server=prefs.getString("AddIp", null);
		if(server!=null){
			addr.setText(server+"/"+prefs.getString("mbversion", ""));
		} else {
			addr.setText("https://server.example");
		}
						
		new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
				.setTitle("请输入服务器参数")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView)
				.setPositiveButton("确定", new IpConfigClickListener(this, addr))
				.setNegativeButton("取消", new ServerAddrCancelListener(this))
				.show();
				
	}

	/**
	 * Parsed entries are appended and the list is never cleared, so onResume calls this only while
	 * bankInfoList is empty. A missing asset gives a null stream and adds nothing. Any exception
	 * is printed and swallowed, which leaves whatever was added before the failure.
	 */
	public void getAllBankInfo() {
		try {
			InputStream is = getSourceInputStream("bankinfo/bankinfo.xml");
			if (is != null) {
				try {
					InputStreamReader isr = new InputStreamReader(is, "utf-8");
					InputSource inputSource = new InputSource(isr);
					BankInfoParser parser = new BankInfoParser();
					List<ResultInfo> all = parser.parse(inputSource);
					for (int i = 0; i < all.size(); i++) {
						bankInfoList.add(all.get(i));
					}
				} finally {
					// Closing in finally releases the asset stream even when parsing throws.
					is.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only the banks whose label maps to a nonzero int in prefs and orders them by that int.
	 * A sentinel entry with label "0" and empty code is always appended last, even when there are
	 * no banks.
	 */
	public void getGridViewData() {
		// removeAll with the list itself empties it, so each call rebuilds the list from scratch.
		displayList.removeAll(displayList);
		if (bankInfoList.size() == 0) {
			ResultInfo resultInfo = new ResultInfo();
			resultInfo.setLabel("0");
			resultInfo.setCode("");
			displayList.add(resultInfo);
			return;
		} else {
			List<ResultInfo> nameStateList = new ArrayList<ResultInfo>();
			for (int i = 0; i < bankInfoList.size(); i++) {
				// The stored int is copied into the shared ResultInfo's state, so bankInfoList
				// items carry their position between resumes.
				if(prefs.getInt(bankInfoList.get(i).getLabel(), 0)!=0){
				bankInfoList.get(i).setState(prefs.getInt(bankInfoList.get(i).getLabel(), 0));
				nameStateList.add(bankInfoList.get(i));
				}
			}
			// Passes run for count = 1 up to bankInfoList.size(). Each pass adds the entries whose
			// state equals count. Example: A=2, B=1, C unset gives B, A, then the sentinel. A
			// state above the list size is never shown. Two entries with the same state both
			// appear, in list order.
			int count = 1;
			for (int i = 0; i < bankInfoList.size(); i++) {
				for (int j = 0; j < nameStateList.size(); j++) {
					if (nameStateList.get(j).getState() == count) {
						
						displayList.add(nameStateList.get(j));
					}
				}
				count++;
			}
			// GridAdapter draws this last entry as the add cell.
			ResultInfo resultInfo = new ResultInfo();
			resultInfo.setLabel("0");
			resultInfo.setCode("");
			displayList.add(resultInfo);
		}
		
	}
	
	/**
	 * Returns null instead of throwing when the asset can't be opened; both callers check for
	 * null.
	 */
	public InputStream getSourceInputStream(String sourcePath) {
		AssetManager assetManager = context.getResources().getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(sourcePath);
		} catch (IOException e) {
		}
		return is;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		findViewById(R.id.addServer).setOnClickListener(new AddServerClickListener(this));
		// context must be set here because getSourceInputStream uses it, and onResume reaches that
		// method through getAllBankInfo.
		context = getApplicationContext();
		// Both lists are created before the adapter, whose getCount reads displayList.
		displayList=new ArrayList<ResultInfo>();
		bankInfoList = new ArrayList<ResultInfo>();
		prefsName=DBConfigReader.getSharedPreferencesName();
		prefs=getSharedPreferences(prefsName, MODE_PRIVATE);
		
		gridView=(GridView) findViewById(R.id.gridview);
		adapter = new GridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
	}
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, R.string.SetIp);
		menu.add(0, 2, 1, R.string.finish_app);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			showServerAddrDialog();
			break;
		case 2:
			finish();
			// finish followed by killing the own process ends the whole app, not just this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Assets are parsed only once per activity instance. Later resumes only reapply the saved
		// order.
		if (bankInfoList.size() == 0) {
			getAllBankInfo();
		}
		getGridViewData();
		// The adapter reads displayList directly, so this call makes the grid redraw from the
		// rebuilt list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Has no copy of the data: getCount and getView read the activity's displayList at call time.
	 */
	public static class GridAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		Bitmap lastBitmap;
		final GridViewActivity activity;

		public GridAdapter(GridViewActivity activity) {
			this.activity = activity;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return activity.displayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ResultInfo at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{GridItemHolder viewHolder = null;
			// A new cell is inflated only when there is none to recycle; its views are cached in a
			// GridItemHolder tag so reuse skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item, null);
				viewHolder = new GridItemHolder(activity);
				viewHolder.label = (TextView)convertView.findViewById(R.id.item_tv);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridItemHolder) convertView.getTag();
			}
			viewHolder.icon.setScaleType(ScaleType.FIT_CENTER);
			// The last position is the sentinel added by getGridViewData, so it gets the add icon.
			if(position==activity.displayList.size()-1){
			    	viewHolder.label.setText(activity.displayList.get(position).getCode());
			    	viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_icon));
			}else{
	
			
					viewHolder.label.setText(activity.displayList.get(position).getCode());
					activity.displayList.get(position).getKind();
					// The entry's kind is used as an asset path for its icon; when that asset is
					// missing, the default bank icon is shown.
					InputStream is = activity.getSourceInputStream(activity.displayList.get(position).getKind());
					if (is != null) {
						try {
							lastBitmap = BitmapFactory.decodeStream(is);
						} finally {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						// The decoded bitmap is passed through SystemHelper.fitBitmap at 72 by 72;
						// lastBitmap only ever holds the most recent decode.
						viewHolder.icon.setImageBitmap(SystemHelper.fitBitmap(lastBitmap, 72, 72));
					} else {
						viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bank_default_icon));
					}
			}
			return convertView;
		}

	}
}

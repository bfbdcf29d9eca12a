/*
 * Shows bank points on an osmdroid map, drawing only the records that fall inside the visible area
 * and match a chosen category. Records come from SystemHelper.cachedForms or from a background
 * WebPointFetchRunnable. fetchBankPoints reads them as XML over HTTP. onCreate builds the views
 * and calls applyIntentFlag, which picks the centre from the intent extras, GPS, the first record
 * or the saved preferences, and then calls centerMapOnLocation. Most methods share the fields
 * latitude, longitude, bankList, zoomLevel, hasLocation, myLocationItem and searchCount. onStop
 * writes the visible centre to the preferences as centerLat/centerLon, which later launches read
 * back as a fallback centre.
 */
package com.melvitix.core.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitix.core.parser.MapAnnotationParser;
import com.melvitix.core.support.FormData;
import com.melvitix.core.support.IconItemOverlay;
import com.melvitix.core.support.LocationOverlay;
import com.melvitix.core.support.SystemHelper;
import com.melvitix.domain.DBConfigReader;
import com.raldalia.mobilebank.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.MapView.LayoutParams;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.xml.sax.InputSource;

public class BankMapActivity extends Activity {

	public static List<FormData> bankPoints = null;
	/**
	 * Set once in onCreate and passed to every BankOverlay that showMatchingPoints builds.
	 */
	private static ResourceProxy resourceProxy = null;

	private Spinner bankSpinner;
	private Spinner sortSpinner;
	private SharedPreferences prefs;
	private ImageButton locationButton;
	private Thread loaderThread;

	View popupView;
	TextView popupTitle;
	TextView popupDescription;
	LinearLayout bankInfoLayout;
	MapView mapView;
	IMapController mapController;

	IconItemOverlay<OverlayItem> itemOverlay;
	LocationOverlay myLocationOverlay;
	List<Overlay> overlays;

	float latitude;
	float longitude;

	OverlayItem myLocationItem;

	LocationManager locationManager;
	GeoPoint centerPoint;
	String providerName;

	Location lastLocation;
	Intent intent;

	GeoPoint screenCenter;
	Projection projection;

	DisplayMetrics displayMetrics;
	GeoPoint defaultPoint;

	public SystemHelper dataManager;

	/**
	 * Stays null until the cached forms are copied in onCreate or the loader fills it. Most
	 * drawing and centring paths skip their work while it is null.
	 */
	List<FormData> bankList = null;

	/**
	 * Counts calls to showMatchingPoints. A value of 1 marks the first pass, which measures the
	 * visible area around myLocationItem and may adjust the zoom once.
	 */
	int searchCount = 0;
	/**
	 * Starts at 13. applyIntentFlag sets it to 18 when the intent supplies coordinates, and the
	 * first showMatchingPoints pass raises or lowers it by one.
	 */
	int zoomLevel = 13;
	String bankType = "all";
	Timer timer = null;
	TimerTask rt = null;
	double startLatitude = 0.0;
	double startLongitude = 0.0;
	Boolean keyIdle = true;
	String pendingText = "";

	private Drawable redMarker = null;
	private Drawable greenMarker = null;
	private Drawable purpleMarker = null;
	private Drawable blueMarker = null;
	private Drawable myLocationIcon = null;
	private final int defaultFlag = 1;

	public boolean initialized = true;
	/**
	 * Set to true in flags 1 and 2 of applyIntentFlag, when the intent carries coordinates.
	 */
	private Boolean fromIntent = false;
	/**
	 * Becomes true only when startLocationUpdates obtains a last known location. It decides
	 * whether the my-location marker is drawn.
	 */
	boolean hasLocation = false;

	/**
	 * Receives message 0 in onCreate when cached forms are already available, and message 1 after
	 * each refreshPoints.
	 */
	final Handler handler = new MapMessageHandler(this);

	/**
	 * Registered in startLocationUpdates and unregistered in onDestroy.
	 */
	private final LocationListener locationListener = new LocationUpdater(this);

	/**
	 * Recentres the map on a location and rebuilds the my-location overlay around it. It sets
	 * initialized to true on every path, including those that change nothing.
	 */
	void updateLocation(Location location) {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			startLocationUpdates();
			// With GPS on, a freshly fetched last location overrides the passed one. Otherwise the
			// passed location is used, but only if lastLocation is non-null; a null one (provider switched
			// off) leaves the map as it is.
			if (lastLocation != null) {
				location = lastLocation;
			}
		}
		// The map moves only when both values are non-null, so a null last location from
		// startLocationUpdates leaves the view untouched.
		if (lastLocation != null && location != null) {
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			centerPoint = null;
			myLocationItem = null;
			myLocationOverlay = null;
			myLocationOverlay = new LocationOverlay(myLocationIcon, mapView);
			// Converts degrees to micro-degrees, and the cast drops any fraction. For example,
			// 38.91 becomes about 38910000.
			centerPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			mapController.setCenter(centerPoint);
			myLocationItem = new OverlayItem("我在这", "我目前的位置", centerPoint);
			// Clearing the overlays here also removes any bank markers, so after a fix only the
			// my-location marker is left until refreshPoints runs.
			if (hasLocation) {
				mapView.getOverlays().clear();
				overlays.remove(overlays);
				myLocationOverlay.addItem(myLocationItem);
				overlays.add(myLocationOverlay);
				mapController.animateTo(centerPoint);
			}
			System.out.println("-------updateLocation=getLatitude--------"
					+ lastLocation.getLatitude());
			System.out.println("-------updateLocation=getLatitude------"
					+ lastLocation.getLongitude());
		}
		initialized = true;
	}

	/**
	 * Returns true when this app's process is neither foreground nor visible, or when the keyguard
	 * is in restricted input mode. It returns false otherwise, including when no process matches.
	 * onStop uses the result to decide whether to show the exit reminder.
	 */
	private boolean isAppInForeground() {
		String pkgName = DBConfigReader.getApplicationPackageName();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean isForeground = false;
		if (am != null) {
			List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
			for (RunningAppProcessInfo procInfo : procList) {
				String procName = procInfo.processName;
				// A prefix match also accepts sub-processes named after the package. The first
				// match decides the result because of the break.
				if (procName.startsWith(pkgName)) {
					isForeground = procInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& procInfo.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE;
					boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
					if ((isForeground) || (flag)) {
						isForeground = true;
					} else
						isForeground = false;
					break;
				}
			}
		}
		return isForeground;
	}

	/**
	 * Also assigns the locationManager field, which startLocationUpdates, updateLocation and
	 * onDestroy rely on, so this must run before them. applyIntentFlag always calls it first.
	 */
	final boolean isGpsEnabled() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean status = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return status;
	}

	private void initSortSpinner() {
		sortSpinner.setOnItemSelectedListener(new TypeSpinnerListener(this));
	}

	public OverlayItem createOverlayItem(double lat, double lon, String title,
			String description, String data) {
		GeoPoint point = new GeoPoint(lat, lon);
		return new OverlayItem(title, description, data, point);
	}

	/**
	 * Reads the integer extra "flag" to set latitude and longitude, which centerMapOnLocation then
	 * turns into the map centre. A bundle without "flag" yields 0, so it is treated as case 0. Any
	 * value other than 0 to 3 changes nothing.
	 */
	public void applyIntentFlag() {
		Boolean gpsEnabled = isGpsEnabled();
		// Without extras, the first bank record is used as the centre if the records are already
		// loaded.
		if (intent.getExtras() != null) {
			switch (intent.getExtras().getInt("flag")) {
			case 0:
				if (gpsEnabled) {
					System.out.println("gps状态为开启，进行正常定位！");
					startLocationUpdates();
				} else {
					System.out
							.println("gps状态为关闭，加载xml内的网点信息");
					// When onCreate has started the loader thread, bankList is usually still null
					// here. The centre then comes from the coordinates saved in onStop, or from
					// the configured default when none were saved.
					if (bankList != null) {
						showXmlPoints(bankList);
					} else {
						latitude = prefs
								.getFloat("centerLat", Float.parseFloat(DBConfigReader.getBankMapLatitude()));
						longitude = prefs
								.getFloat("centerLon",Float.parseFloat(DBConfigReader.getBankMapLongitude()));
					}
				}
				break;
			case 1:
				// Flag 1 expects a longitude and latitude but no type. With GPS on,
				// setDefaultCenter reapplies the current coordinates only if the records are
				// loaded and non-empty.
				if (intent.getExtras().getString("csii__maplon") != null
						&& intent.getExtras().getString("csii__maplat") != null
						&& intent.getExtras().getString("csii__maptype") == null) {
					System.out
							.println("bankMapActivity------NativeCall_Android_MapLocation");
					zoomLevel = 18;
					fromIntent = true;
					longitude = Float.parseFloat(intent.getExtras().getString(
							"csii__maplon"));
					latitude = Float.parseFloat(intent.getExtras().getString(
							"csii__maplat"));
				}
				if (gpsEnabled) {
					System.out.println("gps状态为开启，进行正常定位！");
					if (bankList != null) {
						setDefaultCenter(bankList, latitude, longitude);
					}
				} else {
					System.out
							.println("gps状态为关闭，加载xml内的网点信息");
					if (bankList != null) {
						showXmlPoints(bankList);
					}
				}
				break;
			case 2:
				// Flag 2 expects coordinates and a type, and it never consults GPS. The type
				// selects spinner index 0 to 3. An unknown type leaves the selection unchanged.
				if (intent.getExtras().getString("csii__maplon") != null
						&& intent.getExtras().getString("csii__maplat") != null
						&& intent.getExtras().getString("csii__maptype") != null) {
					System.out
							.println("bankMapActivity------NativeCall_Android_MapLocationAndType");
					String maptype = intent.getExtras().getString(
							"csii__maptype");
					zoomLevel = 18;
					fromIntent = true;
					longitude = Float.parseFloat(intent.getExtras().getString(
							"csii__maplon"));
					latitude = Float.parseFloat(intent.getExtras().getString(
							"csii__maplat"));
					if (maptype.equals("all")) {
						sortSpinner.setSelection(0);
					} else if (maptype.equals("atm")) {
						sortSpinner.setSelection(1);
					} else if (maptype.equals("branch")) {
						sortSpinner.setSelection(2);
					} else if (maptype.equals("merchant")) {
						sortSpinner.setSelection(3);
					}
				} else {
					if (bankList != null) {
						showXmlPoints(bankList);
					}
				}
				break;
			case 3:
				// Flag 3 only selects the category. The centre then comes from GPS or from the
				// same fallbacks as case 0.
				if (intent.getExtras().getString("csii__maptype") != null) {
					System.out
							.println("bankMapActivity------NativeCall_Android_MapType");
					String maptype = intent.getExtras().getString(
							"csii__maptype");
					if (maptype.equals("all")) {
						sortSpinner.setSelection(0);
					} else if (maptype.equals("atm")) {
						sortSpinner.setSelection(1);
					} else if (maptype.equals("branch")) {
						sortSpinner.setSelection(2);
					} else if (maptype.equals("merchant")) {
						sortSpinner.setSelection(3);
					}
				}
				if (gpsEnabled) {
					System.out.println("gps状态为开启，进行正常定位！");
					startLocationUpdates();
				} else {
					System.out
							.println("gps状态为关闭，加载xml内的网点信息");
					if (bankList != null) {
						showXmlPoints(bankList);
					} else {
						latitude = prefs.getFloat("centerLat", Float.parseFloat(DBConfigReader.getBankMapLatitude()));
						longitude = prefs
								.getFloat("centerLon", Float.parseFloat(DBConfigReader.getBankMapLongitude()));
					}
				}
				break;
			}
		} else {
			if (bankList != null) {
				showXmlPoints(bankList);
			}
		}
	}

	protected void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示框");
		builder.setPositiveButton("OK", new DialogDismissListener(
				this));
		builder.create().show();
	}

	/**
	 * Builds one BankOverlay from the records that lie strictly inside the visible area and match
	 * the category in name. "all" accepts every record, while any other name must equal the
	 * record's getPhone value, ignoring case. getCity holds the latitude, getProvince the
	 * longitude and getEmail the marker type.
	 */
	public void showMatchingPoints(String query, String name,
			List<FormData> list) {
		System.out.println("执行显示网点-----------------list.size----"
				+ list.size() + "query==" + query + "name===" + name + "list=="
				+ list);
		// The counter is raised before the empty check, so an empty call still uses up the first
		// pass.
		searchCount++;
		if (list == null || list.size() == 0) {
			return;
		} else {
			System.out.println("latitude----------->" + latitude);
			System.out.println("longitude--------->" + longitude);
			Double screenCenterLongi = 0.0;
			Double screenCenterLat = 0.0;
			Double mapWLongi = 0.0;
			Double mapWLati = 0.0;
			ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
			int tFlag = 0;
			for (int i = 0; i < list.size(); i++) {
				FormData oneData = list.get(i);
				String branchName = oneData.getName();
				String merchantName = oneData.getPhone();
				String iconType = oneData.getEmail();
				String desc = oneData.getAddress();
				String lati = oneData.getCity();
				String longi = oneData.getProvince();
				String zipCode = oneData.getZipCode();
				String subbranch = oneData.getCompany();
				String branchAddr = oneData.getTitle();
				String subbankType = oneData.getRemark();
				String fax = oneData.getFax();
				String branchTotal = subbranch + branchAddr;
				System.out.println(branchName + "---" + "---" + merchantName
						+ "---" + iconType + "---" + desc + "---" + lati
						+ "---" + longi + "---" + branchTotal + "---"
						+ subbranch + "---" + branchAddr + "---" + subbankType
						+ "---" + fax);
				// On the first pass the area is centred on myLocationItem, which
				// centerMapOnLocation must already have set. Later passes centre it on the map's
				// current centre.
				if (searchCount == 1) {
					updateScreenCenter();
					mapWLongi = myLocationItem.getPoint().getLongitudeE6() / 1000000.0;
					mapWLati = myLocationItem.getPoint().getLatitudeE6() / 1000000.0;
					screenCenterLongi = Math
							.abs(mapView.getLongitudeSpan() / 1E6 / 2);
					screenCenterLat = Math
							.abs(mapView.getLatitudeSpan() / 1E6 / 2);
				} else {
					mapWLongi = (mapView.getMapCenter().getLongitudeE6() / 1E6);
					mapWLati = (mapView.getMapCenter().getLatitudeE6()) / 1E6;
					screenCenterLongi = (mapView.getLongitudeSpan() / 1E6 / 2);
					screenCenterLat = (mapView.getLatitudeSpan() / 1E6 / 2);
				}
				// The bounds are strict. For example, with a centre longitude of 121.60 and a span
				// of 0.04, the half span is 0.02, so only longitudes between 121.58 and 121.62,
				// exclusive, pass.
				if (mapWLongi - screenCenterLongi < Double.parseDouble(longi)
						&& Double.parseDouble(longi) < mapWLongi
								+ screenCenterLongi
						&& mapWLati - screenCenterLat < Double
								.parseDouble(lati)
						&& Double.parseDouble(lati) < mapWLati + screenCenterLat) {
					tFlag++;
					OverlayItem overItem;
					// All four marker types build the item the same way. The only difference is
					// that an unnamed green record gets the title "atm" followed by its index.
					if (name.equalsIgnoreCase("all")) {
						if (iconType.equalsIgnoreCase("MKPinAnnotationColorRed")) {
							overItem = createOverlayItem(
									Double.parseDouble(lati),
									Double.parseDouble(longi), branchName, desc,
									branchTotal);
							overItem.setMarker(getMarkerIcon(iconType));
							mapOverlays.add(overItem);
						} else if (iconType.equalsIgnoreCase("MKPinAnnotationColorGreen")) {
							if (branchName == null) {
								branchName = "atm" + i;
							}
							overItem = createOverlayItem(
									Double.parseDouble(lati),
									Double.parseDouble(longi), branchName, desc,
									branchTotal);
							overItem.setMarker(getMarkerIcon(iconType));
							mapOverlays.add(overItem);
						} else if (iconType.equalsIgnoreCase("MKPinAnnotationColorPurple")) {
							overItem = createOverlayItem(
									Double.parseDouble(lati),
									Double.parseDouble(longi), branchName, desc,
									branchTotal);
							overItem.setMarker(getMarkerIcon(iconType));
							mapOverlays.add(overItem);
						} else {
							overItem = createOverlayItem(
									Double.parseDouble(lati),
									Double.parseDouble(longi), branchName, desc,
									branchTotal);
							overItem.setMarker(getMarkerIcon(iconType));
							mapOverlays.add(overItem);
						}
					} else if (name.equalsIgnoreCase("branch")
							&& merchantName.equalsIgnoreCase("branch")) {
						System.out.println("进入branch");
						overItem = createOverlayItem(Double.parseDouble(lati),
								Double.parseDouble(longi), branchName, desc,
								branchTotal);
						overItem.setMarker(getMarkerIcon(iconType));
						mapOverlays.add(overItem);
					} else if (name.equalsIgnoreCase("atm")
							&& merchantName.equalsIgnoreCase("atm")) {
						System.out.println("进入atm");
						overItem = createOverlayItem(Double.parseDouble(lati),
								Double.parseDouble(longi), branchName, desc,
								branchTotal);
						overItem.setMarker(getMarkerIcon(iconType));
						mapOverlays.add(overItem);
					} else if (name.equalsIgnoreCase("selfservice") && merchantName.equalsIgnoreCase("selfservice")) {
						System.out.println("进入selfservice");
						overItem = createOverlayItem(Double.parseDouble(lati),Double.parseDouble(longi), branchName, desc,branchTotal);
						overItem.setMarker(getMarkerIcon(iconType));
						mapOverlays.add(overItem);
					} else if (name.equalsIgnoreCase("merchant") && merchantName.equalsIgnoreCase("merchant")) {
						System.out.println("进入merchant");
						overItem = createOverlayItem(Double.parseDouble(lati),Double.parseDouble(longi), branchName, desc,branchTotal);
						overItem.setMarker(getMarkerIcon(iconType));
						mapOverlays.add(overItem);
					}
				}
			}
			// The new overlay is added on top of the existing ones without removing them.
			// refreshPoints clears the overlays before calling this.
			if (mapOverlays.size() > 0) {
				System.out.println("mapOverlays.size()------->"+mapOverlays.size());
				for (int i = 0; i < mapOverlays.size(); i++) {
					OverlayItem item = mapOverlays.get(i);
					System.out.println("overItem---"+item.getTitle());
				}
				itemOverlay = new BankOverlay(
						this,
						this,
						mapOverlays,
						new PopupItemListener(this, list),
						resourceProxy);
				itemOverlay.setShowHighlight(true);
				itemOverlay.resetTappedIndex();
				itemOverlay.setDrawFocusedItem(true);
				mapView.getOverlays().add(itemOverlay);
			}
			System.out.println("获得数：" + tFlag);
			System.out.println("number值：" + searchCount);
			// This runs on the first pass only. More than three hits zoom in one level and zero
			// hits zoom out one level, then refreshPoints redraws "all". That nested call sees
			// searchCount equal to 2, so the zoom is adjusted at most once.
			if (tFlag > 3 && searchCount == 1) {
				mapController.setZoom(++zoomLevel);
				refreshPoints("all");
				mapController.animateTo(centerPoint);
			}
			if (tFlag == 0 && searchCount == 1) {
				mapController.setZoom(--zoomLevel);
				refreshPoints("all");
				mapController.animateTo(centerPoint);
			}
		}
	}

	/**
	 * Only sets latitude and longitude from the first record, and it draws nothing itself.
	 */
	public void showXmlPoints(List<FormData> list) {
		System.out
				.println("判断gps状态为关闭，开始加载xml文件中的网点信息！");
		if (list == null || list.size() == 0) {
			return;
		} else {
			// Without a fix the map centres on the first bank point, as startLocationUpdates does.
			latitude = Float.parseFloat(list.get(0).getCity());
			longitude = Float.parseFloat(list.get(0).getProvince());
			System.out.println("latitude==111=" + latitude);
			System.out.println("longitude==111=" + longitude);
			System.out.println("xml文件中的网点信息初始化完毕！");
		}
	}

	/**
	 * Applies the given coordinates only when the list has at least one record. Otherwise the
	 * current centre is kept.
	 */
	public void setDefaultCenter(List<FormData> list, float lat,
			float lon) {
		if (list == null || list.size() == 0) {
			return;
		} else {
			latitude = lat;
			longitude = lon;
		}
	}

	/**
	 * Performs blocking network I/O, so on Android it must run off the main thread. It sends a GET
	 * to the configured address with a 10-second connect timeout. Any exception is logged and
	 * leaves the result null.
	 */
	public List<FormData> fetchBankPoints() {
		String str = DBConfigReader.getLocalMapAddr_XML();
		URL url;
		InputSource input = null;
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		List<FormData> result = null;
		try {
			url = new URL(str);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			int resultCode = conn.getResponseCode();
			System.out.println("地图交易responseCode===" + resultCode);
			// On a status other than 200, input stays null but is still passed to the parser. What
			// comes back then depends on MapAnnotationParser.
			if (resultCode == 200) {
				try {
					InputStream stream = conn.getInputStream();
					System.out
							.println("从网络服务器获取xml信息。。。。。。。。。。。。。。。"
									+ stream);
					isr = new InputStreamReader(stream, "utf-8");
					input = new InputSource(isr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MapAnnotationParser parser = new MapAnnotationParser();
			result = parser.parse(input);
			System.out.println("解析获取到的流信息----------------" + result);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * overlays is the same list as mapView.getOverlays(), so after the clear it re-adds the
	 * my-location overlay when a fix exists. It then redraws the points for type and sends message
	 * 1. If bankList is null, only the clear and the marker re-add take effect.
	 */
	public void refreshPoints(String type) {
		System.out.println("执行显示网点11111111111111");
		mapView.getOverlays().clear();
		if (hasLocation) {
			// Adds the marker only to an empty overlay, so repeated refreshes do not stack copies.
			if (myLocationOverlay.size() == 0)
				myLocationOverlay.addItem(myLocationItem);
			overlays.add(myLocationOverlay);
		}
		List<FormData> list;
		if (bankList != null) {
			list = bankList;
			showMatchingPoints("", type, list);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Matches records by exact text against the lat/lon extras, so "38.9" does not match "38.90".
	 * Each match moves the popup, so the last matching record wins. The intent must carry extras.
	 */
	public void showDefaultPopup(List<FormData> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCity()
					.equals(intent.getExtras().getString("csii__maplat"))
					&& list.get(i)
							.getProvince()
							.equals(intent.getExtras().getString("csii__maplon"))) {
				System.out
						.println("---------------------------------------------defaultPopView-----------------------------");
				FormData oneData = list.get(i);
				float lati = Float.parseFloat(oneData.getCity());
				float longi = Float.parseFloat(oneData.getProvince());
				// The popup is lifted by a share of the screen height. For example, a height of
				// 1920 gives 1920*2/50 = 76 after integer division, for a y offset of -81.
				final int scale = dataManager.getScreenHeight() * 2 / 50;
				popupView.setVisibility(View.GONE);
				GeoPoint geoPoint = new GeoPoint(lati, longi);
				mapView.updateViewLayout(popupView, new MapView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						geoPoint, MapView.LayoutParams.BOTTOM_CENTER, 0,
						-5 - scale));

				popupTitle = (TextView) popupView
						.findViewById(R.id.tv_popup_title);
				popupDescription = (TextView) popupView
						.findViewById(R.id.tv_popup_description);
				bankInfoLayout = (LinearLayout) popupView
						.findViewById(R.id.bankinfo_dialog);

				popupTitle.setText(oneData.getAddress());
				popupDescription.setText(oneData.getCompany()
						+ oneData.getTitle());
				System.out.println("--------------textView1"
						+ oneData.getCompany());
				System.out
						.println("--------------textView1" + oneData.getTitle());
				popupView.setVisibility(View.VISIBLE);
				bankInfoLayout.setOnClickListener(new ShowDetailClickListener(this, oneData));
			}
		}
	}

	/**
	 * Types are matched whole and case-insensitively, so "GreenBlue" does not hit the Green
	 * branch. Any unknown type falls back to the red marker.
	 */
	public Drawable getMarkerIcon(String iconType) {
		if (iconType.equalsIgnoreCase("MKPinAnnotationColorRed")) {
			return redMarker;
		} else if (iconType.equalsIgnoreCase("MKPinAnnotationColorGreen")) {
			return greenMarker;
		} else if (iconType.equalsIgnoreCase("MKPinAnnotationColorPurple")) {
			return purpleMarker;
		} else if (iconType.equalsIgnoreCase("MKPinAnnotationColorGreenBlue")) {
			return blueMarker;
		}
		return redMarker;
	}

	/**
	 * Registers the listener with the best enabled provider for coarse, low-power use, updating
	 * every 2000 ms or 5 m. It seeds the centre from the last known location. Without one, it uses
	 * the first record and then the saved or configured centre. Any exception, for example when no
	 * provider is enabled, is logged and leaves the coordinates unchanged.
	 */
	public void startLocationUpdates() {
		try {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			providerName = locationManager.getBestProvider(criteria, true);
			System.out.println("getGpsLoca---gps---provider=" + providerName);
			locationManager.requestLocationUpdates(providerName, 2000, 5.0f,
					locationListener);
			lastLocation = locationManager.getLastKnownLocation(providerName);
			System.out.println("当前location-------" + lastLocation);
			System.out.println("-=-=-=-=-=" + intent.getExtras());
			System.out.println("正常开始获取当前地图左边，并开始定位！");
			if (lastLocation != null) {
				latitude = (float) lastLocation.getLatitude();
				longitude = (float) lastLocation.getLongitude();
				hasLocation = true;
				System.out.println("当前坐标" + latitude * 1E6 + "------"
						+ longitude * 1E6);
			} else {
				System.out
						.println("获取当前地图坐标失败，开始加载xml文件中网点信息!");
				if (bankList != null) {
					latitude = Float.parseFloat(bankList.get(0).getCity());
					longitude = Float.parseFloat(bankList.get(0).getProvince());
					System.out.println("是否取到默认值--------------"
							+ latitude);
					System.out.println("是否取到默认值--------------"
							+ longitude);
				} else {
					latitude = prefs.getFloat("centerLat", Float.parseFloat(DBConfigReader.getBankMapLatitude()));
					longitude = prefs
							.getFloat("centerLon",Float.parseFloat( DBConfigReader.getBankMapLongitude()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the latitude and longitude fields into centerPoint and applies zoomLevel.
	 * showMatchingPoints later reads centerPoint and myLocationItem, so this must run before the
	 * first search.
	 */
	public void centerMapOnLocation() {
		centerPoint = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		System.out.println("zoom-------------------------------------------。"
				+ zoomLevel);
		mapController.setZoom(zoomLevel);
		mapController.setCenter(centerPoint);
		myLocationItem = new OverlayItem("我在这", "我目前的位置", centerPoint);
		if (hasLocation) {
			myLocationOverlay.addItem(myLocationItem);
			overlays.add(myLocationOverlay);
			mapController.animateTo(centerPoint);
		}
	}

	/**
	 * Stores the geographic point under the middle of the whole display, measured from display
	 * metrics rather than the map view's own size.
	 */
	public void updateScreenCenter() {
		projection = mapView.getProjection();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// Pixel sizes are halved as they are. Example: 1080x1920 gives
		// fromPixels(540, 960).
		screenCenter = (GeoPoint) projection.fromPixels(width / 2, height / 2);
		projection.toPixels(screenCenter, null);
	}

	/**
	 * Same calculation as updateScreenCenter, but it returns the point instead of storing it.
	 * onStop calls it for the saved centre.
	 */
	public GeoPoint getScreenCenter() {
		GeoPoint geoP = null;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		geoP = (GeoPoint) mapView.getProjection().fromPixels(width / 2,
				height / 2);
		return geoP;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmap);
		dataManager = new SystemHelper(this.getApplicationContext());
		// The only keys used are centerLat and centerLon, written in onStop.
		prefs = getSharedPreferences("DaLianMap", MODE_APPEND);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		intent = getIntent();
		System.out.println("----------类型-----------"
				+ intent.getStringExtra("csii__maptype"));
		System.out.println("----------经度-----------"
				+ intent.getStringExtra("csii__maplon"));
		System.out.println("----------维度-----------"
				+ intent.getStringExtra("csii__maplat"));
		// The cached path only queues message 0, so it is not handled inline while onCreate is
		// still building the views.
		if (SystemHelper.cachedForms == null) {
			loaderThread = new Thread(new WebPointFetchRunnable(this));
			loaderThread.start();
		} else {
			bankList = SystemHelper.cachedForms;
			handler.sendEmptyMessage(0);
		}
		System.out
				.println("判断是否包含已知location-------------" + intent.getExtras());

		bankSpinner = (Spinner) findViewById(R.id.bank_spinner);
		sortSpinner = (Spinner) findViewById(R.id.sort_spinner);
		locationButton = (ImageButton) findViewById(R.id.map_location);
		bankSpinner.setAdapter(ArrayAdapter.createFromResource(this,
				R.array.bank_spinner_array, R.layout.spinnerxml));
		sortSpinner.setAdapter(ArrayAdapter.createFromResource(this,
				R.array.sort_spinner_array, R.layout.spinnerxml));

		redMarker = this.getResources().getDrawable(R.drawable.red);
		greenMarker = this.getResources().getDrawable(R.drawable.green);
		purpleMarker = this.getResources().getDrawable(R.drawable.purple);
		blueMarker = this.getResources().getDrawable(R.drawable.blue);
		myLocationIcon = this.getResources().getDrawable(R.drawable.mylocation);

		locationButton.setOnClickListener(new LocateClickListener(this));

		bankSpinner
				.setOnItemSelectedListener(new TileSourceSpinnerListener(this));
		initSortSpinner();
		mapView = (MapView) findViewById(R.id.map);
		System.out.println("设置成google地图的布局 完成");
		popupView = (View) getLayoutInflater().inflate(
				R.layout.map_popupview, null);
		mapView.addView(popupView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT, 1, 1));
		popupView.setVisibility(View.GONE);
		mapView.setTileSource(new BankTileSource(this,
				"Google Maps0", ResourceProxy.string.unknown, 1, 20, 256,
				".png", "http://mt3.google.cn/vt/v=w2.97&hl=zh-CN&gl=cn&src=app"));
		System.out.println("设置成google地图的数据源 完成");
		mapView.setUseDataConnection(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setClickable(true);
		mapView.setLongClickable(true);
		mapView.setFocusable(true);
		System.out.println("实例化mapview组件完成");
		mapController = mapView.getController();
		System.out.println("zoom------------->.." + zoomLevel);
		mapController.setZoom(zoomLevel);
		// This zoom listener is active only during setup. The MapMoveListener set at the end of
		// onCreate replaces it.
		mapView.setMapListener(new MapZoomListener(this));
		resourceProxy = new DefaultResourceProxyImpl(
				getApplicationContext());

		// Aliases the map's own overlay list, so adding to overlays draws on the map.
		overlays = mapView.getOverlays();
		System.out.println("mapOverlayse----" + overlays.size());
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.mylocation);
		myLocationOverlay = new LocationOverlay(drawable, mapView);
		// Must run after the spinners, the map and myLocationOverlay exist, and before
		// centerMapOnLocation reads the coordinates it chooses.
		applyIntentFlag();
		System.out.println("latitude=111111==" + latitude);
		System.out.println("longitude=111111==" + longitude);
		centerMapOnLocation();
		System.out.println("当前经纬度范围" + mapView.getLatitudeSpan() + ":"
				+ mapView.getLongitudeSpan());
		mapView.setMapListener(new MapMoveListener(this));
	}

    // 在这个方法中进行内存回收和销毁
	@Override
	protected void onDestroy() {
		mapView.getOverlays().clear();
		System.gc();
		// Clearing the drawable callbacks stops the shared markers from keeping references to the
		// destroyed views.
		myLocationIcon.setCallback(null);
		redMarker.setCallback(null);
		greenMarker.setCallback(null);
		purpleMarker.setCallback(null);
		blueMarker.setCallback(null);

		// Wrapped so that a missing location manager or provider does not interrupt teardown.
		try {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		super.onDestroy();
	}

    //记录已有按键操作，按键仍交给父类处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press marks the screen as no longer idle.
		keyIdle = false;
		return super.onKeyDown(keyCode, event);
	}

    //界面不可见时保存地图中心坐标，客户端转入后台或锁屏时提示安全退出
	@Override
	protected void onStop() {
		SharedPreferences.Editor editor = prefs.edit();
		// Stores degrees, not micro-degrees. For example, 38910000 is saved as 38.91 so it can be
		// read back directly as a float centre.
		editor.putFloat("centerLat", (float) (getScreenCenter().getLatitudeE6() / 1E6));
		editor.putFloat("centerLon", (float) (getScreenCenter().getLongitudeE6() / 1E6));
		editor.commit();
		if (isAppInForeground()) {
			Toast.makeText(this, "手机银行客户端尚未退出，请考虑使用安全退出功能！", Toast.LENGTH_LONG).show();
		}
		super.onStop();
	}
}

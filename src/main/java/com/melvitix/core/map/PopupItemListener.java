/*
 * Gesture listener for the marker overlay. A single tap moves the shared popup view to the tapped
 * point, fills its title and snippet, toggles its visibility and attaches a PopupClickListener to
 * its info area. A long press shows the item's title in a toast.
 */
package com.melvitix.core.map;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldalia.mobilebank.R;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

class PopupItemListener

	implements org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener {
	final BankMapActivity activity;
	private final List annotations;
	
	PopupItemListener(BankMapActivity bankMapActivity, List list) {
		activity = bankMapActivity;
		annotations=list;
		
	}

	public boolean showPopup(int index, OverlayItem item) {
		// Integer math: on an 800-pixel-high screen, 800*2/50 = 32, so the popup's bottom centre
		// sits 37 pixels above the marker.
		int offset = activity.dataManager.getScreenHeight() * 2/50;
		System.out.println("onItemSingleTapUp--------");
		// The popup is hidden first, so it stays hidden unless the toggle below shows it again.
		activity.popupView.setVisibility(View.GONE);
		activity.defaultPoint = (GeoPoint) item.getPoint();
		GeoPoint geoPoint = new GeoPoint(activity.defaultPoint.getLatitudeE6(), activity.defaultPoint.getLongitudeE6());
		activity.mapView.updateViewLayout(
				activity.popupView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, geoPoint, MapView.LayoutParams.BOTTOM_CENTER, 0,
						-offset - 5));

		activity.popupTitle = (TextView) activity.popupView.findViewById(R.id.tv_popup_title);
		activity.popupDescription = (TextView) activity.popupView.findViewById(R.id.tv_popup_description);
		activity.bankInfoLayout = (LinearLayout) activity.popupView.findViewById(R.id.bankinfo_dialog);
		activity.popupTitle.setText(item.getTitle());
		activity.popupDescription.setText(item.getSnippet());
		System.out.println("flagUid------------->"+activity.pendingText);
		// Tapping a new uid shows the popup and remembers that uid. Tapping the same uid again
		// clears the memory and leaves the popup hidden. A null uid leaves it hidden and the
		// memory unchanged.
		if(item.getUid() != null){
			if(!item.getUid().equals(activity.pendingText)){
				activity.popupView.setVisibility(View.VISIBLE);
				activity.pendingText = item.getUid();
			}else
				activity.pendingText = "";
		}

		// Each tap installs a new listener in place of the old one, so the info area always opens
		// the latest tapped marker.
		activity.bankInfoLayout.setOnClickListener(new PopupClickListener(this,item, annotations));
		return true;
	}

	public boolean showTitleToast(int index, OverlayItem item) {
		Toast.makeText(activity, item.getTitle(), Toast.LENGTH_LONG).show();
		// Returning false reports the long press as not handled.
		return false;
	}

	@Override
	public boolean onItemLongPress(int index, Object obj) {
		return (showTitleToast(index, (OverlayItem) obj));
	}

	@Override
	public boolean onItemSingleTapUp(int index, Object obj) {
		return (showPopup(index, (OverlayItem) obj));
	}

}

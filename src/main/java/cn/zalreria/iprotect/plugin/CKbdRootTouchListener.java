/*
 * Closes the keyboard when a finger lifts on the root layout above a boundary near the keyboard's
 * top edge. For encrypt types 120 and 70, a band just above the keyboard closes it only in its
 * right fifth.
 */
package cn.zalreria.iprotect.plugin;

import android.view.MotionEvent;
import android.view.View;

class CKbdRootTouchListener implements View.OnTouchListener
{
	final CKbdActivity activity;
	
	CKbdRootTouchListener(CKbdActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float buttonHeight;
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			
			if (activity.softkbdView == 0) {
				// The boundary sits above the keyboard top by 0.3 or 1.3 of a quarter of
				// kbdHeight, e.g. for heights 2340 and 633: 2340 - 633 - 158*0.3 = 1659.6.
				buttonHeight = activity.phoneHeight - activity.kbdHeight - activity.kbdHeight / 4 * 0.3f;
			} else {
				buttonHeight = activity.phoneHeight - activity.kbdHeight - activity.kbdHeight / 4 * 1.3f;
			}
			
			//特定加密类型下，点击键盘上方区域右侧时关闭键盘
			if (activity.encryptType == 120 || 
				activity.encryptType == 70 ) {
				if (event.getY() < (activity.phoneHeight - activity.kbdHeight)
							&& event.getY() > buttonHeight ) {
					if (event.getX() < activity.phoneWidth * 0.8f) {
						return true;
					} else {
						activity.ckbd.setSurfaceClose();
						activity.finish();
						activity.sendCloseInfo(1, event.getX(), event.getY());
						activity.sendUpdateInfo(1);
						activity.activity_flag = false ;
					}
				}
			}
			
			if (!(event.getY() > buttonHeight) && activity.activity_flag) {
				// 主动关闭键盘，发送关闭命令
				activity.ckbd.setSurfaceClose();
				activity.finish();
				activity.sendCloseInfo(1, event.getX(), event.getY());
				activity.sendUpdateInfo(1);
				activity.activity_flag = false ;
			}
		}

		return true;
	}
}

/*
 * Passes touches on the keyboard surface to the native library and acts on the integer result. A
 * result of 1 or 2 sends close notices and, with finishMode 0, finishes the activity; -1 ends
 * handling; other results update the edit field.
 */
package cn.zalreria.iprotect.plugin;

import android.app.Activity;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class CKbdViewTouchListener implements View.OnTouchListener
{
	final CKbdActivity activity;
	
	CKbdViewTouchListener(CKbdActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int ret = 0;
		
		if ((event.getAction() == MotionEvent.ACTION_DOWN)||
				(event.getAction() == MotionEvent.ACTION_UP)||
				(event.getAction() == MotionEvent.ACTION_MOVE))
		{
			ret = this.activity.ckbd.touchEvent(event.getAction(), event.getX(), event.getY());
	        // Touches under 0.1 px from the top or left edge are still passed to the native code,
	        // but nothing else is done with them.
	        if (((event.getY() < 0.1) || (event.getX() < 0.1)))
				return true;
			
	        // Vibrates 60 ms on press when vibration is enabled and the result is not -1.
	        if( (this.activity.vibrator_flag && ret != -1) &&
			    (event.getAction() == MotionEvent.ACTION_DOWN))
			{
				// 触动后震动 
				this.activity.vibrator = (Vibrator)activity.getSystemService(Activity.VIBRATOR_SERVICE);
				this.activity.vibrator.vibrate(60);
			}
	        // For -1 the edit field is told only when the plaintext is empty, then handling stops.
	        if (ret == -1) {
	            if (this.activity.ckbd.getPlaitextLen() == 0) {
	                this.activity.sendUpdateInfo(ret);
	            }
				return true;
			}
			if (ret == 1 && this.activity.activity_flag) {
				this.activity.sendCloseInfo(2, 0, 0);
				this.activity.sendUpdateInfo(1);
				if (this.activity.finishMode == 0)
				{
					this.activity.ckbd.setSurfaceClose();
					this.activity.finish();
					this.activity.activity_flag = false;
					return true;
				}
			}
			if (ret == 2 && this.activity.activity_flag) {
				this.activity.sendCloseInfo(3, 0, 0);
				this.activity.sendUpdateInfo(1);
				if (this.activity.finishMode == 0)
				{
					this.activity.ckbd.setSurfaceClose();
					this.activity.finish();
					this.activity.activity_flag = false;
					return true;
				}
			}
			//弹出提示框
			if (ret == 524289) {	
			        Toast.makeText(activity.ckbdContext, activity.messages[1], Toast.LENGTH_SHORT).show();
			}
			// Results that get this far send both the handle-specific update, carrying the raw
			// result, and the package-wide update.
			activity.checkDebugState();
			//发送输入状态
			this.activity.sendUpdateInfo(ret);
			this.activity.sendUpdateInfo();	
	    }
		
		//设置显示实体
		activity.setEditTextContent();

		// Returning false leaves the event unconsumed.
		return false;
	}
}

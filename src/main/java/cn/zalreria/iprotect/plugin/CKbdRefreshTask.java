package cn.zalreria.iprotect.plugin;

/**
 * Asks the key surface to draw again after a surface change (started on API 18 and lower).
 */
class CKbdRefreshTask implements Runnable
{
	final CKbdActivity activity;

	CKbdRefreshTask(CKbdActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.kbdView.requestRender();
	}
}

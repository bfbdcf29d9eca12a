package com.melvitix.core.map;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final TextDisplay display;
	CloseClickListener(TextDisplay display){this.display = display;}
	

	@Override
	public void onClick(View v) {
		display.finish();
	}

}

package com.melvitix.core.map;

import android.content.Intent;
import android.view.View;

import com.melvitix.core.support.FormData;

class  ShowDetailClickListener implements View.OnClickListener{
final	BankMapActivity activity;
	private final FormData info;
	   /*
	    * OnClickListener监听类的构造方法   
	    *第一个参数，需将当前Activity传入
	    *第二个参数，需将选中气泡上的FormData数据传入
        */
	 ShowDetailClickListener(BankMapActivity activity,FormData info){
		this.activity = activity;
		this.info = info;
	}
	@Override
	public void onClick(View v) {
		activity.popupView.setVisibility(View.GONE);
		//跳转至TextDisplay页面展示详细信息
		Intent intent = new Intent(activity,TextDisplay.class);
		intent.putExtra("title",info.getAddress());
		intent.putExtra("address1",info.getCompany());
		intent.putExtra("address2",info.getTitle());
		intent.putExtra("phone",info.getRemark());
		intent.putExtra("description",info.getZipCode());
		intent.putExtra("fax",info.getMobile());
		intent.putExtra("email",info.getWebsite());
		intent.putExtra("website",info.getNotes());
		intent.putExtra("misc",info.getFax());
		intent.putExtra("type", info.getPhone());
		activity.startActivity(intent);
	}
}

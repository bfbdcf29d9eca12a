/*
 * Item click listener for a list in BankInformationActivity that asks the user to confirm adding
 * the clicked item to the main menu. The clicked position goes to SavePreferenceListener on the
 * confirm button, while the cancel button uses CancelClickListener.
 */
package com.melvitix.mobilebank;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * 列表项点击监听器
 * 处理列表项点击事件，显示添加到主菜单的确认对话框
 */
class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

    final BankInformationActivity activity;

    /**
     * 构造列表项点击监听器
     * @param activity BankInformationActivity实例
     */
    FavoriteItemClickListener(BankInformationActivity activity) {
        this.activity = activity;
    }

    /**
     * 项目点击回调
     * 显示确认对话框，询问是否添加到主菜单
     * @param parent 父适配器视图
     * @param view 被点击的视图
     * @param position 项目位置
     * @param id 项目ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new dialog is built on each click and captures that click's position. It uses an empty
        // title and the device default light alert theme.
        new AlertDialog.Builder(this.activity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("")
                .setMessage("确定添加到主菜单?")
                .setNegativeButton("取消", new CancelClickListener(this))
                .setPositiveButton("确定", new SavePreferenceListener(this, position))
                .show();
    }

}

package cn.zalreria.iprotect.service;

/**
 * Told after each key on the dialog keyboard: keyboard name, typed length, complexity degree.
 */
public interface CKeyBoardUpdateCallBack {

    void onUpdate(String keyboardName, int length, char degree);
}

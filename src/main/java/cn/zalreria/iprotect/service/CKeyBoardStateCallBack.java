package cn.zalreria.iprotect.service;

/**
 * Told when the dialog keyboard shows (1) or hides (0).
 */
public interface CKeyBoardStateCallBack {

    void onStateChanged(int state);
}

package cn.zalreria.iprotect.service;

/**
 * Asked when input finishes on the dialog keyboard; true lets it close.
 */
public interface CKeyBoardFinishCallBack {

    boolean onFinish();
}

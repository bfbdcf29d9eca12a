package cn.zalreria.iprotect.plugin;

/**
 * Receives the keyboard screen's state for a CKeyBoard: the function name set with
 * setWebViewStateFuncName, the keyboard name, the info ("OpenInfo", "UpdateInfo", "CloseInfo") and
 * the typed length.
 */
public interface CKeyBoardStateInterface {

    void receive(String funcName, String keyboardName, String info, int length);
}

package cn.zalreria.iprotect.callback;

/**
 * Keyboard state for web pages: the callback function name, the keyboard name, the state
 * ("show", "update", "dismiss") and a length (the typed length, or the height for "show").
 */
public interface CWebStateCallback {

    void state(String callbackName, String keyboardName, String state, int length);
}

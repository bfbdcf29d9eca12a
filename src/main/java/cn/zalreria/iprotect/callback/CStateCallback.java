package cn.zalreria.iprotect.callback;

/**
 * Keyboard state callback: onFinish is asked when input finishes (true lets the keyboard close),
 * onUpdate reports the keyboard name, the typed length and the complexity degree.
 */
public interface CStateCallback {

    boolean onFinish();

    void onUpdate(String keyboardName, int length, char degree);
}

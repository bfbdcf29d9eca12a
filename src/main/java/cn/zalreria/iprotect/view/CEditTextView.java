package cn.zalreria.iprotect.view;

/**
 * Input field served by the dialog keyboard (CKeyBoardSet): it shows the typed length, closes the
 * keyboard when input finishes or Back is pressed, and moves its layout back when the keyboard
 * hides.
 */
public interface CEditTextView {

    void updateContent(int length);

    void onFinishInput();

    void pullCEditTextView();

    void hideCKeyBoardView();
}

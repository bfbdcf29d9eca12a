package cn.zalreria.iprotect;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;

/**
 * Input attribute set for cn.zalreria.iprotect.CEditText and cn.zalreria.iprotect.CKeyboard. It
 * holds the same fields as CEditTextAttrSet, whose keyboard views it is passed to.
 */
public class CAttributeSet extends CEditTextAttrSet {

    public CAttributeSet() {
        super();
    }

    public CAttributeSet(CAttributeSet attrSet) {
        super(attrSet);
    }
}

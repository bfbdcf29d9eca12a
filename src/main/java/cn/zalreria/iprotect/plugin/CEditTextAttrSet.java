/*
 * Holds every setting a CEditText and its keyboard need, as public mutable fields filled with
 * defaults by the no-argument constructor or copied by the copy constructor.
 * CEditText.initialize() reads the fields once, passing some to CKbdJniLib and keeping others for
 * the Bundle sent to CKbdActivity, so editing a set after initialize() does not change that field.
 * The static short constants are the values accepted by the type, style, mode, switch, finish,
 * confirm and content fields.
 */
package cn.zalreria.iprotect.plugin;

import android.graphics.Color;

/**
 * This is the input attribute set for cn.zalreria.iprotect.plugin.CKbdActivity and cn.zalreria.iprotect.plugin.CEditText
 */
public class CEditTextAttrSet {

    /**
     * 应用软件固定的标题
     */
    public String  name;
    /**
     * 应用软键盘输入框的字体颜色
     */
    public int     textColor;
    /**
     * 应用软键盘的键盘类型（cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_QWERTY—全键盘）
     */
    public short   softkbdType;
    /**
     * 应用软键盘的外界风格（cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_QWERTY_ALPHA_LOWER—小写字母组合）
     */
    public short   softkbdStype;
    /**
     * 应用软键盘是否带输入框
     */
    public short   softkbdView;
    /**
     * 设置应用软键盘是否全屏(cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_MODE_KDOWN_CHANGE—是，cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_MODE_KDOWN_NOCHANGE—否)
     */
    public short   softkbdMode;
    /**
     * 镶边图标索引（0 : 不使用镶边图标）
     */
    public short   logoIndex;
    /**
     * 是否设置深色风格
     */
    public boolean isDarkMode ;
    /**
     * 应用软件掩码符
     */
    public char    maskChar;
    /**
     * 输入字符集正则表达式
     */
    public String  accepts;
    /**
     * 应用软键盘的输入的最大长度
     */
    public short   maxLength;
    /**
     * 应用软键盘的输入的最小长度
     */
    public short   minLength;
    /**
     * 是否启用应用软键盘随机布局
     */
    public boolean kbdRandom;
    /**
     * 应用软键盘随机布局模式
     */
    public short   kbdRandomType;
    /**
     * 应用软键盘按键是否开启振动
     */
    public boolean kbdVibrator;
    /**
     * 在cn.zalreria.iprotect.pedmodule加密计算时，是否调整时间
     */
    public boolean adjustTime;
    /**
     * 应用开启时是否自动清空原有内容
     */
    public boolean clearWhenOpenKbd;
    /**
     * 应用离开时是否自动清空原有内容
     */
    public boolean clearWhenOnPause;
    /**
     * 输入框失去焦点是自动关闭键盘
     */
    public boolean outsideClose;
    /**
     * 是否非全屏模式使用应用软键盘
     */
    public boolean isZoomOut;
    /**
     * 横向缩小比率
     */
    public float zoomOutScaleX;
    /**
     * 纵向缩小比率
     */
    public float zoomOutScaleY;
    /**
     * 输入内容的类型，它的值是下列值的简单逻辑或:<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.CONTENT_TYPE_INPUT_ANY: 输入任意字符<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.CONTENT_TYPE_INPUT_NUM: 输入数字<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.CONTENT_TYPE_INPUT_LETTER: 输入字母<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.CONTENT_TYPE_INPUT_PUNCT: 输入标点
     */
    public short   contentType;
    /**
     * 切换应用软键盘输入模式<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_SWITCH_BETWEEN_ALPHA_SYMBOL: 在字母和符号间切换<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_SWITCH_BETWEEN_ALPHA_NUMBER: 在字母和数字间切换<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_SWITCH_ALPHA_SYMBOL_NUMBER: 在字母、符号和数字间切换
     */
    public short   switchMode;
    /**
     * 结束输入的方式<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_FINISH_MODE_CLOSE: 关闭应用软键盘<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_FINISH_MODE_NOT_CLOSE: 不关闭应用软键盘
     */
    public short   finishMode;
    /**
     * 应用软键盘确认按钮确认类型<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_CONFIRM_FINISH: 完成<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_CONFIRM_AFFIRM: 确定<br>
     * cn.zalreria.iprotect.plugin.CEditTextAttrSet.SOFT_KBD_CONFIRM_LOGIN: 登录
     */
    public short   confirmStyle;

    /**
     * Public static and not final, so a change affects every reader at once; neither this class
     * nor CEditText reads them.
     */
    public  static float SOFT_KBD_HEIGHT_SCALE          = (float)4.0;
    /**
     * 9.0/16.0 is computed in double as 0.5625 before the cast to float.
     */
    public  static float SOFT_WIDTH_HEIGHT_SCALE        = (float)(9.0/16.0);

    /*****************************通用信标定义***********************/
    public final static short SOFT_KBD_NO_EDITTEXT                  = 0;
    /**
     * Values for softkbdView; CEditText starts with SOFT_KBD_NO_EDITTEXT and sends the chosen
     * value in the Bundle.
     */
    public final static short SOFT_KBD_WITH_EDITTEXT                = 1;

    /*************************** 键盘定义*****************************/
    public final static short SOFT_KBD_QWERTY                       = 0;                        //全键盘
    /**
     * initialize() replaces SOFT_KBD_MONEY with SOFT_KBD_NUMBER when switchMode is
     * SOFT_KBD_SWITCH_BETWEEN_ALPHA_NUMBER.
     */
    public final static short SOFT_KBD_MONEY                        = 1;                        //金额键盘
    public final static short SOFT_KBD_NUMBER                       = 2;                        //提示页九宫格
    public final static short SOFT_KBD_NUMBER_ONLY                  = 3;                        //仅数字键盘

    /************************* 全键盘定义 **************************/
    public final static short SOFT_KBD_QWERTY_ALPHA_LOWER           = 0;                        //小写字母键盘
    public final static short SOFT_KBD_QWERTY_ALPHA_UPPER           = 1;                        //大写字母键盘
    public final static short SOFT_KBD_QWERTY_SYMBOL                = 2;                        //符号键盘
    /**
     * SYMBOL and SYMBOL_1 share 2, and SYMBOL_2 and NUMBER share 3, so a style of 3 cannot tell
     * the second symbol page from the number page by value alone.
     */
    public final static short SOFT_KBD_QWERTY_SYMBOL_1              = 2;                        //符号1
    public final static short SOFT_KBD_QWERTY_SYMBOL_2              = 3;                        //符号2
    public final static short SOFT_KBD_QWERTY_NUMBER                = 3;                        //数字键盘

    /*************************** 键盘随机定义 **************************/
    public final static short SOFT_KBD_RANDOM_TYPE_ALL              = 0;                        //随机输入全键盘
    /**
     * Values for kbdRandomType, which has effect alongside kbdRandom; the default is
     * SOFT_KBD_RANDOM_TYPE_ALL.
     */
    public final static short SOFT_KBD_RANDOM_TYPE_NUMBER           = 1;                        //随机输入数字键盘

    /*************************************************************
     ***************************模式控制定义***************************
     *************************************************************/
    /*************************** 工作模式 ****************************/
    public final static short WORK_MODE_FOR_DEVELOPMENT              = 0;                            //开发模式
    /**
     * Work modes go to ckbd through CEditText.setMode(); there is no work-mode field in this
     * class.
     */
    public final static short WORK_MODE_FOR_PRODUCT                  = 1;                            //产品模式
    public final static short WORK_MODE_FOR_PRODUCT_ADVANCE          = 2;                            //产品模式(加强)
    public final static short WORK_MODE_FOR_PRODUCT_SM2              = 3;                            //产品模式：SM2
    public final static short WORK_MODE_FOR_TEST                     = 4;                            //测试模式

    /*************************** 键盘模式 ****************************/
    public final static short SOFT_KBD_MODE_KDOWN_CHANGE             = 0;          //可全屏
    public final static short SOFT_KBD_MODE_KDOWN_NOCHANGE           = 1;          //不可全屏
    /**
     * Never reaches the native keyboard: initialize() turns it into KDOWN_CHANGE plus
     * popMode=false.
     */
    public final static short SOFT_KBD_MODE_KDOWN_NOPOP              = 2;          //不可弹出

    /**************************** 切换模式 ****************************/
    public final static short SOFT_KBD_SWITCH_BETWEEN_ALPHA_SYMBOL     = 0;          //字母和符号的切换
    /**
     * initialize() treats SWITCH_BETWEEN_ALPHA_NUMBER specially when paired with the money
     * keyboard.
     */
    public final static short SOFT_KBD_SWITCH_BETWEEN_ALPHA_NUMBER     = 1;          //字母与数字切换
    public final static short SOFT_KBD_SWITCH_ALPHA_SYMBOL_NUMBER      = 2;          //数字、字母和符号的切换

    /**************************** 结束模式 ****************************/
    public final static short SOFT_KBD_FINISH_MODE_CLOSE             = 0;          //点击确认后隐藏键盘
    /**
     * CEditTextReceiver stops listening on a close message only under FINISH_MODE_CLOSE; with
     * NOT_CLOSE it keeps updating the field.
     */
    public final static short SOFT_KBD_FINISH_MODE_NOT_CLOSE         = 1;          //点击确认后不隐藏键盘

    /**************************** 确认样式 ****************************/
    public final static short SOFT_KBD_CONFIRM_FINISH           = 0;            //完成
    /**
     * initialize() does not pass confirmStyle on; it reaches ckbd only through
     * CEditText.setConfirmStyle().
     */
    public final static short SOFT_KBD_CONFIRM_AFFIRM           = 1;            //确定
    public final static short SOFT_KBD_CONFIRM_LOGIN            = 2;            //登录

    /***************************** accepts *******************/
    public final static short CONTENT_TYPE_INPUT_ANY                 = 0;
    /**
     * Powers of two so values can be ORed, e.g. NUM|LETTER = 3 allows digits and letters; ANY is
     * 0, the value with no bits set.
     */
    public final static short CONTENT_TYPE_INPUT_NUM                 = 1;
    public final static short CONTENT_TYPE_INPUT_LETTER              = 2;
    public final static short CONTENT_TYPE_INPUT_PUNCT               = 4;

    /***************************** constructor *******************/
    public CEditTextAttrSet(CEditTextAttrSet attrSet) {
        // Field-by-field copy; the only reference fields are Strings, which are immutable, so the
        // copy is independent of the source. A null argument throws NullPointerException.
        this.name = attrSet.name;
        this.textColor = attrSet.textColor;
        this.softkbdType = attrSet.softkbdType;
        this.softkbdStype = attrSet.softkbdStype;
        this.softkbdView = attrSet.softkbdView;
        this.softkbdMode = attrSet.softkbdMode;
        this.isDarkMode = attrSet.isDarkMode;
        this.logoIndex = attrSet.logoIndex;
        this.maskChar = attrSet.maskChar;
        this.accepts = attrSet.accepts;
        this.maxLength = attrSet.maxLength;
        this.minLength = attrSet.minLength;
        this.kbdRandom = attrSet.kbdRandom;
        this.kbdRandomType = attrSet.kbdRandomType;
        this.kbdVibrator = attrSet.kbdVibrator;
        this.adjustTime = attrSet.adjustTime;
        this.clearWhenOpenKbd = attrSet.clearWhenOpenKbd;
        this.clearWhenOnPause = attrSet.clearWhenOnPause;
        this.outsideClose = attrSet.outsideClose;
        this.isZoomOut = attrSet.isZoomOut;
        this.zoomOutScaleX = attrSet.zoomOutScaleX;
        this.zoomOutScaleY = attrSet.zoomOutScaleY;
        this.contentType = attrSet.contentType;
        this.switchMode = attrSet.switchMode;
        this.finishMode = attrSet.finishMode;
        this.confirmStyle = attrSet.confirmStyle;
    }

    public CEditTextAttrSet(){
        // initialize() compares a set's name with this default, ignoring case, and generates a
        // UUID name on a match, so leaving it unchanged gives each field a random name.
        this.name = "CC-iProtect plugin";
        this.textColor = Color.BLACK;
        this.softkbdType = SOFT_KBD_QWERTY;
        this.softkbdStype = SOFT_KBD_QWERTY_ALPHA_LOWER;
        this.softkbdView = SOFT_KBD_NO_EDITTEXT;
        this.softkbdMode = SOFT_KBD_MODE_KDOWN_CHANGE;
        this.isDarkMode = false;
        this.logoIndex = 0;
        this.maskChar = '*';
        // The pattern is passed unchanged to CKbdJniLib.setAccepts() by initialize().
        this.accepts = "[:print:]+";
        // Default length bounds of 6 to 12 characters, passed to ckbd by initialize().
        this.maxLength = 12;
        this.minLength = 6;
        this.kbdRandom = true;
        this.kbdRandomType = SOFT_KBD_RANDOM_TYPE_ALL;
        this.kbdVibrator = false;
        this.adjustTime = false;
        this.clearWhenOpenKbd = true;
        this.clearWhenOnPause = true;
        this.outsideClose = true;
        this.isZoomOut = false;
        // Same 2/3 scale CEditText starts with, so a field that was never configured and a default
        // set agree.
        this.zoomOutScaleX = 2 / 3.0f;
        this.zoomOutScaleY = 2 / 3.0f;
        // 0 is CONTENT_TYPE_INPUT_ANY.
        this.contentType = 0;
        this.switchMode = SOFT_KBD_SWITCH_BETWEEN_ALPHA_SYMBOL;
        this.finishMode = SOFT_KBD_FINISH_MODE_CLOSE;
        this.confirmStyle = SOFT_KBD_CONFIRM_FINISH;
    }
}

/*
 * Ids of eight array resources, 2131165184 to 2131165191, resolved at run time through Resources.
 */
package com.melvitix.mobilebank;

public final class R$array {
    public static final int ItemArray1 = 2131165184;
    public static final int bank_spinner_array = 2131165185;
    public static final int number_type_array = 2131165191;
    public static final int sort_spinner_array = 2131165186;
    public static final int sort_spinner_array_mobile_01 = 2131165187;
    /**
     * _04 carries a higher value than _05, because values follow entry order in the compiled
     * table, not field order.
     */
    public static final int sort_spinner_array_mobile_04 = 2131165189;
    public static final int sort_spinner_array_mobile_05 = 2131165188;
    public static final int sort_spinner_array_mobile_08 = 2131165190;
}

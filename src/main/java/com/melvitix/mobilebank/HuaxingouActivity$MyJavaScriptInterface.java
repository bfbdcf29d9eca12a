package com.melvitix.mobilebank;

public class HuaxingouActivity$MyJavaScriptInterface
{
    final HuaxingouActivity owner;

    protected HuaxingouActivity$MyJavaScriptInterface(HuaxingouActivity activity)
    {
        owner = activity;
    }
}

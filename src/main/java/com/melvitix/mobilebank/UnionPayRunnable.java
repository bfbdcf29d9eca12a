/*
 * Wraps MainActivity.openBindCardPage with the activity and the given UnionPay bean, so the call
 * can be posted and run later.
 */
package com.melvitix.mobilebank;

import com.melvitix.domain.UnionPayBean;

class UnionPayRunnable implements Runnable {
    final MainActivity outer;
    private final UnionPayBean unionPayBean;

    UnionPayRunnable(MainActivity activity, UnionPayBean unionPayBean) {
        this.outer = activity;
        this.unionPayBean = unionPayBean;
    }

    @Override
    public void run() {
        MainActivity.openBindCardPage(this.outer, this.unionPayBean);
    }
}

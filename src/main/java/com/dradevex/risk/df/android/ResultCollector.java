/*
 * A ResultListener that keeps every output line. For each line, onResult records it through
 * OutputRecorder, appends it to the caller-supplied list and then runs the base class handling.
 * The list is shared with the caller and filled in arrival order.
 */
package com.dradevex.risk.df.android;

import java.util.List;

class ResultCollector extends ResultListener {
    final List results;

    ResultCollector(int id, boolean useHandler, String[] commands, List list) {
        super(id, useHandler, commands);
        this.results = list;
    }

    @Override
    public void onResult(int id, String line) {
        OutputRecorder.record(line);
        this.results.add(line);
        super.onResult(id, line);
    }
}

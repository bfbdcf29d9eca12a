package com.dradevex.risk.df.android;

/**
 * Receives the output of one numbered command run: each line through onResult and the end
 * through onTerminated. status is the run's last reported state (CallbackHandler action 2 passes
 * it on). The base class ignores the lines; subclasses such as ResultCollector keep them.
 */
class ResultListener {

    final int id;

    final boolean useHandler;

    final String[] commands;

    String status;

    ResultListener(int id, boolean useHandler, String[] commands) {
        this.id = id;
        this.useHandler = useHandler;
        this.commands = commands;
    }

    public void onResult(int id, String line) {
    }

    public void onTerminated(int id, String reason) {
        this.status = reason;
    }
}

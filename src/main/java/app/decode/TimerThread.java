/*
 * Counts down one session's timeout on its own thread and reports to the camera view's handler. It
 * sends code 14 at once with countdownSeconds and timeoutSeconds. Then, once per second, it
 * decrements the shared countdownSeconds and sends 14 again, until the count reaches -1 and code
 * 13 or 12 is sent instead. DecodeHandler stops it through cancel or by setting the count to -1.
 */
package app.decode;

import android.os.Message;

import com.meldavik.utils.Logs;

final class TimerThread extends Thread {
    /**
     * Volatile flag, checked before and after each sleep.
     */
    private volatile boolean cancelled = false;
    final DecodeHandler decodeHandler;

    TimerThread(DecodeHandler decodeHandler) {
        this.decodeHandler = decodeHandler;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        super.run();
        if (this.decodeHandler.callbackHandler != null) {
            Message timerMsg = this.decodeHandler.callbackHandler.obtainMessage();
            timerMsg.what = 14;
            timerMsg.arg1 = this.decodeHandler.countdownSeconds;
            timerMsg.arg2 = this.decodeHandler.timeoutSeconds;
            this.decodeHandler.callbackHandler.sendMessage(timerMsg);
            // frameLock is held for the entire countdown loop.
            synchronized(this.decodeHandler.frameLock) {
                while(true) {
                    // Example starting from 3: code 14 is sent with 3, 2, 1 and 0, each a second
                    // after the one before. At -1, four seconds after start, code 12 or 13
                    // follows, and the next pass fails this test and ends the loop.
                    if (this.decodeHandler.countdownSeconds >= 0) {
                        Logs.e(DecodeHandler.logTag, "TimerActionAsyncTask... " + this.cancelled);
                        if (!this.cancelled) {
                            this.decodeHandler.sleepMs(1000L);
                            if (!this.cancelled) {
                                timerMsg = this.decodeHandler.callbackHandler.obtainMessage();
                                timerMsg.what = 14;
                                --this.decodeHandler.countdownSeconds;
                                timerMsg.arg1 = this.decodeHandler.countdownSeconds;
                                timerMsg.arg2 = this.decodeHandler.timeoutSeconds;
                                if (this.decodeHandler.countdownSeconds <= -1) {
                                    String info = "";
                                    // A lastActionTime less than 500 ms old selects code 13;
                                    // anything older selects 12.
                                    if (System.currentTimeMillis() - this.decodeHandler.lastActionTime < 500L) {
                                        info = "超时，未配合动作";
                                        timerMsg.what = 13;
                                    } else {
                                        timerMsg.what = 12;
                                        info = "超时，未检测到人脸";
                                    }

                                    Logs.recordWithDate(info);
                                }

                                this.decodeHandler.callbackHandler.sendMessage(timerMsg);
                                continue;
                            }

                            Logs.d(DecodeHandler.logTag, "timerActionCancel停止超时检测");
                            break;
                        }

                        Logs.d(DecodeHandler.logTag, "timerActionCancel停止超时检测");
                        break;
                    }
                    break;
                }

                return;
            }
        }
        // Reached only when there is no callback handler; nothing is sent.
        Logs.e(DecodeHandler.logTag, "fragment.getHandler()为空");
    }
}

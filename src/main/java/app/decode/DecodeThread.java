/*
 * Runs a looper thread that owns the DecodeHandler: run prepares the looper, builds the handler on
 * it and then loops. getHandler blocks callers on a one-count latch until the handler exists, so
 * callers do not see it before it is built unless the wait is interrupted.
 */
package app.decode;

import android.os.Handler;
import android.os.Looper;

import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.Logs;

import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {
    private final ICameraView cameraView;
    private Handler handler;
    private final CountDownLatch readyLatch;

    public DecodeThread(ICameraView cameraView) {
        this.cameraView = cameraView;
        this.readyLatch = new CountDownLatch(1);
    }

    public Handler getHandler() {
        try {
            this.readyLatch.await();
        } catch (InterruptedException e) {
            Logs.e("DecodeThread", "InterruptedException");
            // Restores the interrupt flag; the returned handler may then still be null.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return this.handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.handler = new DecodeHandler(this.cameraView);
        this.readyLatch.countDown();
        Looper.loop();
    }
}

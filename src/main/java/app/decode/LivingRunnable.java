/*
 * Posted to the callback handler, so onLiving runs on that handler's thread with the given action
 * or state code.
 */
package app.decode;

class LivingRunnable implements Runnable {
    final DecodeHandler decodeHandler;
    final int action;

    LivingRunnable(DecodeHandler decodeHandler, int action) {
        this.decodeHandler = decodeHandler;
        this.action = action;
    }

    @Override
    public void run() {
        decodeHandler.faceCallback.onLiving(action);
    }
}

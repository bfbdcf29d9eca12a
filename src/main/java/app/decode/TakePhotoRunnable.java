/*
 * Posted to the callback handler after a passed action, so onTake runs on that handler's thread.
 */
package app.decode;

class TakePhotoRunnable implements Runnable {
    final DecodeHandler decodeHandler;

    TakePhotoRunnable(DecodeHandler decodeHandler) {
        this.decodeHandler = decodeHandler;
    }

    @Override
    public void run() {
        decodeHandler.faceCallback.onTake();
    }
}

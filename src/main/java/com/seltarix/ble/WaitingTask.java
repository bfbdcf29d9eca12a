/*
 * Counts waiting time for BleTsp: while the owner's waitingActive stays set it sleeps one second
 * and then adds one to waitCount, so timeouts are measured in seconds.
 */
package com.seltarix.ble;

import com.seltarix.logging.Logger2;

final class WaitingTask implements Runnable {
  private BleTsp owner;

  WaitingTask(BleTsp paramBleTsp) {
    owner = paramBleTsp;
  }

  @Override
  public final void run() {
    while (owner.waitingActive) {

      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        owner.waitingActive = false;
        e.printStackTrace();
        return;
      }
      if (owner.debugEnabled) {
        Logger2.verbose(owner.tag, "isWaitingTimes=" + owner.waitCount);
      }
      owner.waitCount += 1;
    }
  }
}

/*
 * Counts wait ticks for BluetoothTspSession on its wait thread. While the session's waiting flag
 * is set, each pass sleeps about 100 ms and may add one to waitCount, which the session's polling
 * loops compare with their limits.
 */
package com.seltarix.ble;

import com.seltarix.logging.Logger2;

final class BondWaiter implements Runnable {
  private BluetoothTspSession session;
  
  BondWaiter(BluetoothTspSession tspSession) {
    this.session = tspSession;
  }
  
  @Override
  public final void run() {
    while (this.session.waiting) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        // An interrupt clears waiting, so the loop ends after this pass.
        this.session.waiting = false;
        e.printStackTrace();
      }
      Logger2.debug(BluetoothTspSession.logTag, 
        " isWaitingTimes=" + this.session.waitCount);

      Logger2.debug(BluetoothTspSession.logTag, " device.getBondState()=" + this.session.device.getBondState());
      // Ticks count only when the device is bonded (12) or unbonded (10) and not yet connected, or
      // once it is connected; during bonding (11) the count pauses, so pairing time does not use
      // up the limit.
      if (((this.session.device.getBondState() == 
        12) ||         (this.session.device.getBondState() == 
        10)) && !this.session.connected) {
        this.session.waitCount += 1;

        Logger2.debug(BluetoothTspSession.logTag, " getBondState isWaitingTimes++++");
      }
      else if (this.session.connected) {
        this.session.waitCount += 1;

        Logger2.debug(BluetoothTspSession.logTag, " isWaitingFlag  isWaitingTimes++++");
      }
      else {
        Logger2.debug(BluetoothTspSession.logTag, " else isWaitingTimes++++");
      }
    }
  }
}

package com.seltarix.ble;

final class BusyWaiter implements Runnable {
	private TspPrinter printer;

	BusyWaiter(TspPrinter printer) {
		this.printer = printer;
	}

	@Override
	public final void run() {
		// Adds one to waitCount roughly every 50 ms while waiting holds. An interrupt ends the
		// loop by clearing waiting.
		while(this.printer.waiting) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				this.printer.waiting = false;
                e.printStackTrace();
                return;
			}

			++this.printer.waitCount;
		}

	}
}

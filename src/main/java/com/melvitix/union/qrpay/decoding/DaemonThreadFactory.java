package com.melvitix.union.qrpay.decoding;

import java.util.concurrent.ThreadFactory;

/**
 * 计时线程不阻止进程退出
 */
final class DaemonThreadFactory implements ThreadFactory {

	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	}
}

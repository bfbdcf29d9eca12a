/*
 * Runs a task and returns its response; NativeApiConnection implements this.
 */
package cn.com.lorvatix.sdk.hke;

interface ApiVisitor {

    Response2 accept(CancellableTask task) throws HKEException;
}

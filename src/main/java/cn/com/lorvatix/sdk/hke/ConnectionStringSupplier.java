/*
 * Provides, as a Provider<String>, the connection string of the NativeApiConnection that the
 * wrapped provider supplies.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.Provider;

final class ConnectionStringSupplier implements Provider<String> {
  private final Provider<ApiVisitor> supplier;

  ConnectionStringSupplier(Provider<ApiVisitor> supplier) {
    this.supplier = supplier;
  }

  @Override
  public String get() {
    return readConnectionString();
  }

  public String readConnectionString() {
    String connectionString = "";
    try {
      // If the supplied visitor is not a NativeApiConnection, the cast throws, the exception is
      // caught below, and "" is returned.
      NativeApiConnection nativeApiConnection = (NativeApiConnection) supplier.get();
      connectionString = nativeApiConnection._3e24ecf5cecf99863a2809cd42f999c3012df194();
    } catch (ClassCastException e) {
      // 异常吞没
    }
    return connectionString;

  }

}

/*
 * Keeps one shared BLE GATT client per process and lets a caller connect, subscribe, read and
 * write through it. connect() resolves a MAC address to a device, closes any earlier GATT, and
 * opens a new one whose GattEventCallback updates connectionState and writeStatus on this object
 * and posts numbered messages to the caller's Handler. Writes block: writeCharacteristic starts a
 * GATT write, then polls writeStatus until the callback fills it in, trying a second time if the
 * first gets no success. Every notification, read, write, discovery and disconnect call does
 * nothing while gatt is null, so connect() must come first and close() ends the session. cancel()
 * lets another thread stop a write that is still waiting.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.seltarix.logging.Logger2;
import com.seltarix.util.HexUtil;

import java.util.List;
import java.util.UUID;

public final class BleConnection
{
  /**
   * Created lazily by getInstance; every later call returns this same object, keeping the Context
   * and Handler from the first call.
   */
  private static BleConnection                    instance         = null;
  private BluetoothGatt     gatt;

  private String            name;
  private String            address;

  /**
   * A fresh Exception's first stack frame is this class's static initializer, so this yields the
   * fully qualified name of this class.
   */
  private static String     className  = new Exception().getStackTrace()[0].getClassName();

  /**
   * Package-visible so that GattEventCallback logs under the same tag.
   */
  static String             tag        = "<" + className + ">";

  private BluetoothDevice   connectedDevice;
  private Context           context;
  private BluetoothManager  bluetoothManager;
  private BluetoothAdapter  bluetoothAdapter;
  private BluetoothDevice   remoteDevice;
  /**
   * Receives every message posted here and by GattEventCallback, where what names the event, arg1
   * carries a state, length or status, and obj carries bytes.
   */
  Handler                   handler;
  /**
   * Holds one of the STATE_ constants below; GattEventCallback writes the literals 3 and 1, which
   * equal STATE_CONNECTED and STATE_DISCONNECTED. It is volatile because it is written from GATT
   * callbacks while disconnect() spins on it.
   */
  volatile int              connectionState =STATE_DISCONNECTED;
  // -1 while a write is still waiting for its GATT status
  volatile int              writeStatus     =-1;
  boolean                   debug = true;
  /**
   * Set by cancel() and cleared at the start of each writeCharacteristic, so a cancel issued
   * before a write starts has no effect on that write.
   */
  private volatile boolean  cancelled       = false;
  private final static int STATE_DISCONNECTED = 1;
  private final static int STATE_CONNECTING   = 2;
  private final static int STATE_CONNECTED    = 3;

  private static UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
  public static final UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

  /**
   * One callback object is passed to every connectGatt call, so events from each new connection
   * update this same instance.
   */
  private final BluetoothGattCallback gattCallback = new GattEventCallback(this);

  /**
   * Either the manager or the adapter may stay null here; connect() tries the adapter lookup again
   * before using it.
   */
  private BleConnection(Context context, Handler handler)
  {
    this.context = context;
    this.handler   = handler;
    if(bluetoothManager == null)
    {
      bluetoothManager =(BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
      if(bluetoothManager == null)
      {
        Logger2.error(tag, "Unable to initialize BluetoothManager.");
      }
    }
    // 得到蓝牙设配器
    bluetoothAdapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
    if(bluetoothAdapter == null && debug)
    {
      Logger2.error(tag, "Unable to obtain a BluetoothAdapter.");
    }
  }


  /**
   * Returns null when there is no GATT or when its service list is still empty, which is the case
   * until discoverGattServices has finished and message 6 has been posted.
   */
  private BluetoothGattService getGattService(UUID gattServiceUUID)
  {
    BluetoothGattService gattservice = null;

    if(this.gatt == null)
    {
      if(debug)
        Logger2.error(tag, "getSupportedGattService mBluetoothGatt=null");
    }
    else if(this.gatt.getServices().size() != 0)
    {
      gattservice = this.gatt.getService(gattServiceUUID);
    }
    return gattservice;
  }

  public static BleConnection getInstance(Context context, Handler handler)
  {
    synchronized(context)
    {
      if (instance == null)
      {
        instance = new BleConnection(context, handler);
      }
      return instance;
    }

  }

  /**
   * Shared by notifications and non-battery reads from GattEventCallback. A null or zero-length
   * value is logged at most and never forwarded; otherwise message 2 carries the length in arg1
   * and the array itself in obj.
   */
  void handleCharacteristicValue(BluetoothGattCharacteristic characteristic)
  {
    byte[] RecData = characteristic.getValue();
    if(debug && (RecData != null))
    {
      Logger2.error(tag,"R = "+ HexUtil.bytesToHex(RecData, RecData.length));
    }
    if((RecData != null) && (RecData.length > 0))
    {
      // message 2: data received
      handler.obtainMessage(2, RecData.length,-1,RecData).sendToTarget();
    }
  }
  /**
   * Only starts the read; the value arrives later in GattEventCallback.onCharacteristicRead.
   */
  private void readCharacteristic(BluetoothGattCharacteristic characteristic)
  {
    if ((this.bluetoothAdapter == null) || (this.gatt == null))
    {
      Logger2.error(tag,"readCharacteristic ==== mBluetoothAdapter=null mBluetoothGatt=null");
    }
    else{
      this.gatt.readCharacteristic(characteristic);
    }

  }
  private boolean requestRssi()
  {
    if(gatt == null)
    {
      if(debug)
        Logger2.error(tag,"getRssiVal mBluetoothGatt=null");
      return false;
    }
    else
    {
      return gatt.readRemoteRssi();
    }

  }

  private boolean isWriteSuccessful()
  {
    return this.writeStatus == BluetoothGatt.GATT_SUCCESS;
  }

  /**
   * Blocks the caller, polling every 10 ms for as long as connectionState is STATE_CONNECTING,
   * until a callback sets it to connected or disconnected. Interrupts are only printed, and the
   * loop keeps going.
   */
  public final void disconnect()
  {
    if ((bluetoothAdapter == null) || (this.gatt == null))
    {
      Logger2.error(BleConnection.tag, "disconnect mBluetoothGatt=null");
      return;
    }
    // 连接中 ，等待连接成功
    while(connectionState == STATE_CONNECTING){
      try
      {
        Thread.sleep(10);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    // gatt stays non-null after this; the result arrives as message 1, and close() is still needed
    // to release the GATT object.
    this.gatt.disconnect();
  }


  /**
   * Sets local notification delivery per enabled, then writes ENABLE_NOTIFICATION_VALUE or
   * DISABLE_NOTIFICATION_VALUE into the client configuration descriptor 0x2902 so the peripheral
   * starts or stops sending updates.
   */
  public final void enableNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
  {
    if ((bluetoothAdapter == null) || (this.gatt == null))
    {
      return;
    }
    // A failure here is only logged, and the descriptor write below is still attempted.
    if (!this.gatt.setCharacteristicNotification(characteristic, enabled))
    {
      if(debug)
        Logger2.error(BleConnection.tag, "register notify fail !");
    }
    UUID descrptuuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descrptuuid);

    // Looks the descriptor up once more, then waits 10 ms, if the characteristic does not expose it.
    if(descriptor==null)
    {
      if(debug)
        Logger2.error(BleConnection.tag,"descriptor is null");
      descriptor = characteristic.getDescriptor(descrptuuid);
      try
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    if (descriptor != null)
    {
      descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
          : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      if(debug)
        Logger2.error(BleConnection.tag,"write descriptor");
      // The write completes asynchronously; onDescriptorWrite then reads the descriptor back, and
      // that read sets descriptorReady.
      this.gatt.writeDescriptor(descriptor);
    }

  }
  /**
   * Blocks until the GATT stack reports the write or a timeout passes, and returns true only on
   * GATT_SUCCESS. Each attempt polls every 2 ms, up to 100 times, so an attempt that gets no
   * callback takes at least 200 ms. Example: with no callbacks at all, the result is false after
   * at least 200 + 20 + 200 = 420 ms. It returns false at once when there is no GATT, and at any
   * cancel check.
   */
  public final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] val)
  {
    boolean iWriteWaite = false;
    int nTimeout = 0;
    if ((this.bluetoothAdapter == null) || (this.gatt == null))
    {
      Logger2.error(BleConnection.tag, "writeCharacteristic ==== mBluetoothAdapter=null mBluetoothGatt=null");
      return iWriteWaite;
    }
    this.cancelled =false;
    Logger2.error(BleConnection.tag, "==== writeCharacteristic");
    // A rejected setValue gets one more try after 20 ms; if that also fails, no write is sent.
    if (!characteristic.setValue(val))
    {
      Logger2.error(BleConnection.tag, "characteristic.setValue 1 failed");
      try {
        Thread.sleep(20);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      if ((this.cancelled)) {
        Logger2.error(BleConnection.tag, "writeCharacteristic m_bCancel=true");
        return iWriteWaite;
      }
      if(!characteristic.setValue(val)){
        Logger2.error(BleConnection.tag, "mTxCharacteristic setValue 2 failed" + HexUtil.toHex(val));
        return iWriteWaite;
      }
    }
    // Reset before sending, so that a status left over from an earlier write is not taken as this
    // write's result.
    this.writeStatus = -1;
    boolean iWriteOK = this.gatt.writeCharacteristic(characteristic);

    // Cancel is checked first, then the limit of 100 polls, then whether onCharacteristicWrite has
    // stored a status.
    while( true){
      if(this.cancelled){
        Logger2.error(BleConnection.tag, "writeCharacteristic m_bCancel=true");
        return iWriteWaite;
      }
      else if(nTimeout >= 100){
        Logger2.error(BleConnection.tag, "writeCharacteristic mWriteStatus timeout");
        break;
      }

      Logger2.error(BleConnection.tag,"writeCharacteristic waitgatt status nTimeout="+nTimeout);
      if(this.writeStatus != -1){
        Logger2.error(BleConnection.tag, "writeCharacteristic mWriteStatus =" + this.writeStatus);
        break;
      }
      try {
        Thread.sleep(2);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      nTimeout++;
    }
    // The first attempt counts only if the write was started and the callback reported
    // GATT_SUCCESS; a timeout leaves writeStatus at -1 and falls through to the second attempt.
    if((iWriteOK == true) && (isWriteSuccessful() == true))
      return iWriteOK;
    try {
      Thread.sleep(20);
    }catch (InterruptedException e) {
        e.printStackTrace();
    }
    if(this.cancelled) {
      Logger2.error(BleConnection.tag, "重发m_bCancel=true");
      return iWriteWaite;
    }


    Logger2.error(BleConnection.tag, "writeCharacteristic failed 1");


      // Second attempt with the same characteristic value and the same 100 × 2 ms polling.
      this.writeStatus = -1;
      iWriteOK = this.gatt.writeCharacteristic(characteristic);

      nTimeout = 0;
      while(true) {
        Logger2.error(BleConnection.tag,"writeCharacteristic 重发 waitgatt status nTimeout="+nTimeout);
        if(this.cancelled){
          Logger2.error(BleConnection.tag, "writeCharacteristic 重发 m_bCancel=true");
          return iWriteWaite;
        }
        if(nTimeout >= 100){
          Logger2.error(BleConnection.tag, "writeCharacteristic 重发mWriteStatus timeout");
          break;
        }

        if(this.writeStatus != -1){
          Logger2.error(BleConnection.tag, "writeCharacteristic 重发mWriteStatus =" + this.writeStatus);
          break;
        }
        try {
          Thread.sleep(2);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
        nTimeout ++;
      }


    Logger2.error(BleConnection.tag, "writeCharacteristic failed" + iWriteOK);

    // Only the status of the second attempt decides the result; the return value of its
    // writeCharacteristic call is only logged.
    if(this.writeStatus != BluetoothGatt.GATT_SUCCESS){
      iWriteWaite = false;
    }
    else {
      iWriteWaite = true;
    }

    return iWriteWaite;
  }
  /**
   * Returns true once a GATT object exists, not once it is connected; the outcome comes later as
   * message 1 with arg1 3 or 1. The device is looked up again only when mac differs from the last
   * address, and getRemoteDevice throws IllegalArgumentException for a malformed address.
   */
  public final boolean connect(String mac)
  {
    boolean bConnect = false;
    if (mac == null)
    {
      if (debug)
        Logger2.error(tag, "unspecified address.");
      return bConnect;
    }
    if (this.bluetoothAdapter == null)
    {
      this.bluetoothAdapter = (this.bluetoothManager == null) ? null : this.bluetoothManager.getAdapter();
      if (this.bluetoothAdapter == null)
      {
        if (debug)
          Logger2.error(tag, " BluetoothAdapter not initialized or unspecified address.");
        return bConnect;
      }
    }
    if ((!mac.equals(this.address)))
    {
      this.address = mac;
      this.remoteDevice = this.bluetoothAdapter.getRemoteDevice(mac);

    }

    // 已经获取到远程蓝牙设备
    if (this.remoteDevice == null)
    {
      return bConnect;
    }
    else
    {
      // 已经有连接池，或者有连接，先关闭。
      if ((this.gatt != null))
      {
        if((connectedDevice != null) && (this.bluetoothManager.getConnectionState(connectedDevice, BluetoothGatt.GATT) == BluetoothProfile.STATE_CONNECTED))
        {
          Logger2.error(tag, "connect close old connect.");
          this.disconnect();

        }
        this.close();
      }
      this.connectedDevice = this.remoteDevice;
      this.gatt = this.remoteDevice.connectGatt(context,false, this.gattCallback);

      // The connecting state is posted before it is known whether connectGatt returned a GATT
      // object.
      this.connectionState = this.STATE_CONNECTING;
      // message 1: connection state changed
      this.handler.obtainMessage(1, connectionState,-1).sendToTarget();

      if (this.gatt != null){
        if(debug)
          Logger2.error(tag, "Trying to create a new connection.");
        // The result of connect() does not change bConnect; a non-null gatt alone makes the return
        // value true.
        if( this.gatt.connect())
        {

        }
        bConnect = true;
      }
      else{
        if(debug)
          Logger2.error(tag, "mBluetoothGatt null.");
      }

    }
    return bConnect;
  }
  /**
   * After this, every operation that needs gatt returns early until connect() runs again.
   */
  public final void close()
  {
    if (this.gatt == null)
    {
      Logger2.error(BleConnection.tag, "close mBluetoothGatt=null");
      return;
    }
    else
    {
      this.gatt.close();
      this.gatt = null;
    }
  }

  /**
   * Takes effect only inside a writeCharacteristic that is waiting on another thread, which sees
   * it at its next check, about every 2 ms.
   */
  public final void cancel()
  {
    cancelled =true;
  }

  /**
   * True means a read was requested, not that it finished. The bytes arrive as message 7, and
   * service discovery must have completed first. Any exception gives false.
   */
  public final boolean readBatteryLevel() {
    boolean bResult = false;
    try
    {
      UUID baterryServerUuid = this.batteryServiceUuid;
      BluetoothGattService gattService = null;
      gattService = getGattService(baterryServerUuid);

      if (gattService != null)
      {
        BluetoothGattCharacteristic batteryLevelChar = gattService.getCharacteristic(batteryLevelUuid);

        if (batteryLevelChar != null)
        {
          instance.readCharacteristic(batteryLevelChar);
          bResult = true;
        }
      }
    }
    catch (Exception e)
    {

    }
    return bResult;
  }

  /**
   * Returns whether discovery started; GattEventCallback posts message 6 when it finishes.
   */
  public final boolean discoverGattServices()
  {
    if(this.gatt == null)
    {
      if(debug)
        Logger2.error(tag, "doDiscoverServices mBluetoothGatt=null");
      return false;
    }
    else
    {
      return this.gatt.discoverServices();
    }
  }

  /**
   * Returns null without a GATT, and an empty list until discovery has finished.
   */
  public final List<BluetoothGattService> getSupportedGattServices()
  {
    if (this.gatt == null)
    {
      if(debug)
        Logger2.error(tag, "getSupportedGattServices mBluetoothGatt=null");
      return null;
    }
    else
    {
      return this.gatt.getServices();
    }
  }


  /**
   * Set to true in GattEventCallback.onDescriptorRead; this class never resets it.
   */
  public static volatile boolean descriptorReady;


}

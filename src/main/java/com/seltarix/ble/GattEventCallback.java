/*
 * Receives BluetoothGatt events for one BleConnection and turns them into updates of its shared
 * fields plus Handler messages. Connection changes set connectionState and post message 1. Write
 * completions store writeStatus, which ends writeCharacteristic's polling, and post message 3.
 * Notifications and successful reads go to handleCharacteristicValue, except battery-level reads,
 * which post message 7. Service discovery posts message 6, and a finished descriptor write is
 * followed by a read of that descriptor, whose completion sets descriptorReady.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.seltarix.logging.Logger2;
import com.seltarix.util.HexUtil;

final class GattEventCallback extends BluetoothGattCallback
{
	private BleConnection	bleConnection;

	GattEventCallback(BleConnection connection) {
		bleConnection = connection;
	}

	public  void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic)
	{
		if(bleConnection.debug)
			Logger2.error(BleConnection.tag,"mGattCallback onCharacteristicChanged-----");
		if(characteristic.getValue() != null)
			Logger2.error(BleConnection.tag, HexUtil.toHex(characteristic.getValue()));

		bleConnection.handleCharacteristicValue(characteristic);
	}

	public  void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status)
	{
		if(bleConnection.debug)
			Logger2.error(BleConnection.tag,"mGattCallback onCharacteristicRead");
		// Failed reads post nothing; for the battery characteristic, obj is the raw value array.
		if ((status == BluetoothGatt.GATT_SUCCESS)  && (characteristic.getUuid().equals(BleConnection.batteryLevelUuid))) {
			// message 7: battery level
			bleConnection.handler.obtainMessage(7,(characteristic.getValue())).sendToTarget();
		}else if (status == BluetoothGatt.GATT_SUCCESS)
		{
			bleConnection.handleCharacteristicValue(characteristic);
		}
	}

	public  void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status) {
		Logger2.error(BleConnection.tag,"onCharacteristicWrite status ="+status);
		// This assignment is what ends writeCharacteristic's polling loop; message 3 is posted
		// whether or not a write is waiting.
		bleConnection.writeStatus =  status;
		// message 3: write status
		bleConnection.handler.obtainMessage(3, bleConnection.writeStatus,-1).sendToTarget();
	}
	/**
	 * Only STATE_CONNECTED and STATE_DISCONNECTED are handled, and status is only logged, so a
	 * failed connection that ends disconnected is reported just like a normal disconnect.
	 */
	public  void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
	{
		if(bleConnection.debug)
			Logger2.error(BleConnection.tag,"mGattCallback   connect status:"+status+"newState="+newState);
		if (newState == BluetoothGatt.STATE_CONNECTED)
		{
			// 3: connected
			bleConnection.connectionState = 3;
			bleConnection.handler.obtainMessage(1, bleConnection.connectionState,-1).sendToTarget();
			if(bleConnection.debug)
				Logger2.error(BleConnection.tag,"Connected to GATT server.");
		}
		else if (newState == BluetoothGatt.STATE_DISCONNECTED)
		{
			// 1: disconnected
			bleConnection.connectionState = 1;

            if(bleConnection.debug) {
				Logger2.info(BleConnection.tag, "BLEServer断开蓝牙:" + bleConnection.connectionState);
				Logger2.error(BleConnection.tag, "Disconnected from GATT server.");
            }
			bleConnection.handler.obtainMessage(1, bleConnection.connectionState,-1).sendToTarget();

		}

	}
	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if(bleConnection.debug)
			Logger2.error(BleConnection.tag,"onDescriptorRead    status:"+ status);
        bleConnection.descriptorReady = true;
    }
	public  void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		if(bleConnection.debug)
			Logger2.error(BleConnection.tag,"mGattCallback DescriptorWrite = "+status+", descriptor ="+descriptor.getUuid().toString());
		// Reads back each descriptor just written; its completion in onDescriptorRead sets
		// descriptorReady.
		gatt.readDescriptor(descriptor);

	}

	public  void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
	{
		if(bleConnection.debug)
			Logger2.error(BleConnection.tag,"mGattCallback rssi = "+rssi);


	}

	public  void onReliableWriteCompleted(BluetoothGatt gatt, int status)
	{

	}

	/**
	 * status is not checked, so message 6 is posted even when discovery fails; arg1 holds the
	 * current connectionState.
	 */
	public  void onServicesDiscovered(BluetoothGatt gatt,int status)
	{
		if(bleConnection.debug)
			Logger2.error(BleConnection.tag, "mGattCallback Discovered");
		// message 6: services discovered
		bleConnection.handler.obtainMessage(6, bleConnection.connectionState,-1).sendToTarget();

	}
}

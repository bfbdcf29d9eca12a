/*
 * Drives a USB smart-card reader through the CCID class. scanDevices picks the device.
 * openUsbDevice, or the permission broadcast, then claims the interface and sends a power-on.
 * After that, sendApdu exchanges APDUs: SendTask writes the command on a handler thread while the
 * calling thread queues a read on bulk-in and blocks for the reply. Device, connection and
 * endpoints are package-visible fields shared with SendTask, PermissionReceiver and
 * InterruptReceiver, and releaseDevice tears them down and stops the sender thread.
 */
package com.seltarix.ble;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.StatusCodes;
import com.seltarix.util.BufferSizes;
import com.seltarix.util.HexUtil;

/*
 * CCID reader access over USB: APDUs are wrapped in CCID command blocks,
 * sent on the bulk-out endpoint from a handler thread and the response is
 * read back from the bulk-in endpoint.
 */

public final class UsbCcidTransport implements StatusCodes, BufferSizes {

    /**
     * Must equal the action tested in PermissionReceiver; it is used both for the pending intent
     * and for the receiver filter.
     */
    private static final String USB_PERMISSION_ACTION = "com.android.example.USB_PERMISSION";
    /**
     * Frame 0 of a stack trace taken during static initialization is this class, so this yields
     * its fully qualified name for the log tag.
     */
    private static String className = new Exception().getStackTrace()[0].getClassName();
    static String logTag = "<" + className + ">";
    UsbDevice usbDevice;
    UsbDeviceConnection connection;
    UsbEndpoint interruptEndpoint;
    private int state;
    private int flags;
    private String label;
    private int counter;

    private Activity activity;
    // The endpoints and interface being used
    private UsbInterface ccidInterface;
    private UsbEndpoint bulkInEndpoint;
    UsbEndpoint bulkOutEndpoint = null;
    // Thread，用于独立发送数据
    private HandlerThread senderThread = null;
    private Handler senderHandler = null;
    /**
     * Read by SendTask on the sender thread; sendApdu stores it before posting the task, and null
     * means power-on.
     */
    public String pendingApdu = "";
    private Runnable sendTask = new SendTask(this);

    // USB 权限结果接收
    private final BroadcastReceiver permissionReceiver = new PermissionReceiver(this);
    private Intent intent;
    private PendingIntent permissionPendingIntent;
    private UsbManager usbManager;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * receiver is registered and the sender thread started here, and both stay live until
     * releaseDevice.
     */
    public UsbCcidTransport(Context context) {
        super();
        activity = (Activity) context;
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        this.permissionPendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(
                USB_PERMISSION_ACTION), 0);
        activity.registerReceiver(permissionReceiver, new IntentFilter(USB_PERMISSION_ACTION));

        senderThread = new HandlerThread("tspsender");
        senderThread.start();
        senderHandler = new Handler(senderThread.getLooper());
    }

    /**
     * Fills res from a CCID response whose four little-endian length bytes after the type give the
     * data length including the two status bytes. Example: bytes 1 to 4 = 04 00 00 00 are reversed
     * to 00000004 and parsed as 4. Subtracting 2 gives 2 data bytes copied from offset 10, and the
     * status word is read from offsets 12 and 13. Always returns an empty string.
     */
    private static String parseResponse(byte[] rawResponse, DataBuffer res) {
        byte[] csw = new byte[2];

        byte[] retDataLenByte = new byte[4];
        int i = 0;
        // respond header length is 10 bytes
        // record data length except 10 header
        for (i = 0; i < 4; i++) {
            // Reverses bytes 1 to 4 into big-endian order so the hex string parses as one number.
            retDataLenByte[3 - i] = rawResponse[i + 1];
            System.out.println(retDataLenByte[3 - i]);
        }
        long declaredLength = Long.parseLong(HexUtil.bytesToHex(retDataLenByte), 16) - 2;
        // Clamps the length so the copy and the status-word read stay in bounds: with the 300-byte
        // receive buffer, data is at most 288 bytes, so index 11+len is at most 299. A reported
        // length below 2 gives a negative value, which becomes 0.
        int maxLength = Math.min(290, Math.min(rawResponse.length - 12, res.buffer.length));
        if (maxLength < 0) {
            maxLength = 0;
        }
        if (declaredLength < 0) {
            declaredLength = 0;
        }
        if (declaredLength > maxLength) {
            declaredLength = maxLength;
        }
        res.dataLength = (int) declaredLength;
        Log.d(logTag, "ret.retDataLen is  " + res.dataLength + "");
        System.arraycopy(rawResponse, 10, res.buffer, 0, res.dataLength);

        for (i = 0; i < 2; i++) {
            csw[i] = rawResponse[10 + res.dataLength + i];
        }
        res.offset = HexUtil.checksum(csw, 2);
        Log.d(logTag, "ret.SW = " + res.offset);
        return "";

    }

    /**
     * Wraps an APDU hex string in a CCID block with a 10-byte header. A null APDU yields a bare
     * 10-byte power-on block (type 0x62); otherwise it is an XfrBlock (0x6F) followed by the APDU
     * bytes. Example: "00A4040000" has 10 hex digits, so the block is 15 bytes and bytes 1 to 4
     * are 05 00 00 00.
     */
    public static byte[] buildCcidCommand(String apdu) {
        int commandType;
        if (apdu == null) {
            commandType = 0;
        } else {
            commandType = 1;
        }
        byte[] command_block;

        // 0:icc Power On.
        if (commandType == 0) {
            command_block = new byte[10];

        } else {
            command_block = new byte[10 + apdu.length() / 2];
        }
        Log.d(logTag, "Apdu data is " + apdu);

        switch (commandType) {
            case 1:
                Log.d(logTag, "Command type is PC_RDR_XfrBlock");
                byte[] apb;
                int length;
                apb = HexUtil.hexToBytes(apdu);
                length = apdu.length() / 2;
                for (int i = 0; i < apb.length; i++) {
                    command_block[i + 10] = apb[i];
                }

                // PC_RDR_XfrBlock
                command_block[0] = 0x6F;
                // length -> little endian format
                command_block[1] = (byte) length;

                // Each shift takes the next higher byte of the length, giving a little-endian
                // length in bytes 1 to 4.
                command_block[2] = (byte) (length >> 8);

                command_block[3] = (byte) (length >> 16);

                command_block[4] = (byte) (length >> 24);

                // slot Number bSlot and sequence bSeq
                // all set to zero - ok for our purposes
                command_block[5] = 0;
                command_block[6] = 0;

                // CCD Specific. bBWI on byte 7 and wLevelParameter on bytes
                // 8 and 9
                // bytes 7,8, and 9 set to zero is ok.
                // Block waiting timeout
                command_block[7] = 0;
                // byte 8，9 Reserve for Future Use
                command_block[8] = 0;
                command_block[9] = 0;
                break;
            default:
                Log.d(logTag, "Command type is icc Power On");
                command_block[0] = 0x62;
                command_block[1] = 0;
                command_block[2] = 0;
                command_block[3] = 0;
                command_block[4] = 0;
                command_block[5] = 0;
                command_block[6] = 0;
                command_block[7] = 0;
                command_block[8] = 0;
                command_block[9] = 0;
        }
        return command_block;
    }

    public static int resetParams(CardRequest request) {
        int result = 0;

        // reset
        request.param = 0;

        return result;
    }


    // 启动接收线程
    private void startInterruptReceive() {
        // The thread needs connection and interruptEndpoint already set by findAndClaimInterface.
        new InterruptReceiver(this).start();
    }

    /**
     * Picks the interface of USB class 11 (smart card), sorts its endpoints, then opens the device
     * and claims that interface. Requires usbDevice from scanDevices. If several interfaces have
     * class 11, the last one scanned is kept. If none does, nothing is opened and connection keeps
     * its previous value.
     */
    final void findAndClaimInterface() {
        Log.d(logTag,
                "Interface count " + Integer.toString(this.usbDevice.getInterfaceCount()));
        boolean findIccInterface = false;

        int ii;
        UsbInterface iface;
        for (ii = 0; ii < this.usbDevice.getInterfaceCount(); ii++) {
            iface = this.usbDevice.getInterface(ii);

            Log.d(logTag, "usbInterface is " + iface.getClass().toString());
            Log.d(logTag, "Id is " + Integer.toString(iface.getId()));
            Log.d(logTag,
                    "Interface class is " + Integer.toString(iface.getInterfaceClass()));
            Log.d(logTag,
                    "Interface sub class is " + Integer.toString(iface.getInterfaceSubclass()));
            Log.d(logTag, Integer.toString(iface.getInterfaceProtocol()));
            if (iface.getInterfaceClass() == 11) {
                Log.d(logTag, "Find My HB CCID device ");
                findIccInterface = true;
                this.ccidInterface = iface;
            } else {
                Log.d(logTag, "My HB CCID device not found ");
            }
        }
        if (!findIccInterface) {
            Log.d(logTag, "Not find my device ");
        } else {
            // 获取 endpoint 数量
            int numberEndPoints = this.ccidInterface.getEndpointCount();
            for (int k = 0; k < numberEndPoints; k++) {
                Log.d(logTag, "k = " + Integer.toString(k));
                UsbEndpoint ep = this.ccidInterface.getEndpoint(k);
                Log.d(logTag, "Type " + ep.getType());
                Log.d(logTag, "direction " + ep.getDirection());
                Log.d(logTag, "Attribute " + ep.getAttributes());
                Log.d(logTag, "Address  " + ep.getAddress());
                Log.d(logTag, "Interval  " + ep.getInterval());
                Log.d(logTag, "Max  " + ep.getMaxPacketSize());
                Log.d(logTag, "Class  " + ep.getClass());
                // Direction 0 is host-to-device and 128 is device-to-host; type 2 is bulk and 3 is
                // interrupt, as in UsbConstants. Other endpoints are ignored, and a missing one
                // leaves its field unchanged.
                if (ep.getDirection() == 0) {// send
                    if (ep.getType() == 2) {
                        Log.d(logTag, "outEndpoint ready");
                        this.bulkOutEndpoint = ep;
                    }
                } else if (ep.getDirection() == 128) {
                    if (ep.getType() == 2) {
                        Log.d(logTag, "inEndpoint ready");
                        this.bulkInEndpoint = ep;
                    } else if (ep.getType() == 3) {
                        Log.d(logTag, "intEndPoint ready");
                        this.interruptEndpoint = ep;
                    }
                }
            }
            // open usb connection
            this.connection = this.usbManager.openDevice(this.usbDevice);
            // On open failure the interface is not claimed and connection stays null, which
            // callers test before sending.
            if (this.connection == null) {
                Log.e(logTag, "usbManager openDevice fail");
                return;
            }
            Log.d(logTag, "usbDevice" + this.usbDevice.toString());
            // claim usb interface
            Boolean claimFlag = this.connection.claimInterface(this.ccidInterface, true);
            // Claiming with force true detaches any kernel driver; a failed claim is only logged
            // and the open connection is kept.
            if (true == claimFlag) {
                Log.d(logTag, "claimInterface ok");
            } else {
                Log.e(logTag, "claimInterface fail");
            }
            Log.d(logTag, "usbInterface" + this.ccidInterface.toString());
        }
    }

    // 打开硬件
    public final int openUsbDevice(CardRequest request) {
        int result = 0;

        // With debug false nothing is opened and the fixed error code is returned. Otherwise the
        // result is 0 even if permission is still pending or opening fails.
        if (request.debug == false) {
            result = -2147479550;
        } else {
            // set
            request.param = 1;
            request.code = 1;
            request.retryCount = 2;
            DataBuffer response = new DataBuffer();
            // 如果有权限使用设备
            if (this.usbManager.hasPermission(this.usbDevice)) {

                // 获取接口
                this.findAndClaimInterface();
                // Power-on is sent only once the connection and both bulk endpoints exist, since
                // sendApdu and SendTask use all three.
                if (this.connection != null && this.bulkInEndpoint != null
                        && this.bulkOutEndpoint != null) {
                    this.sendApdu(null, response);
                }
            } else {

                // Permission is asynchronous; the answer arrives in PermissionReceiver, which
                // repeats the claim and power-on.
                this.usbManager.requestPermission(this.usbDevice, this.permissionPendingIntent);
            }
        }
        return result;
    }

    public final int sendDefaultApdu(CardRequest request, DataBuffer response) {
        int result = 0;
        // Sends five zero bytes as an XfrBlock; the request argument is not used.
        result = sendApdu("0000000000", response);
        return result;
    }

    /*
     * 传输APDU
     */
    public final int sendApdu(String apdu, DataBuffer response) {
        // Returns 0 when the bulk-in read completes and 1 after ten completions of other requests.
        // The write is posted to the sender thread, and the read is queued from this thread
        // without waiting for it. For a null APDU (power-on) the reply is only logged and response
        // is left untouched.
        int result = 0;
        boolean ret;
        String log = "";
        this.pendingApdu = apdu;
        Log.d(logTag, "inMax is " + 300);
        // 300 bytes covers the 10-byte header, up to 288 data bytes and the 2-byte status word
        // that parseResponse reads.
        ByteBuffer inBuffer = ByteBuffer.allocate(300);
        UsbRequest usbRequest = new UsbRequest();
        this.senderHandler.post(this.sendTask);

        ret = usbRequest.initialize(this.connection, this.bulkInEndpoint);
        if (!ret) {
            Log.e(logTag, "initialize usbRequest inEndpoint initialize fail");
        } else {
            Log.d(logTag, "initialize usbRequest inEndpoint initialize OK");
        }

        int count = 0;
        byte[] rawResponse;
        while (true) {
            if (count >= 10) {
                result = 1;
                usbRequest.close();
                return result;

            }
            ret = usbRequest.queue(inBuffer, 300);
            if (!ret) {
                Log.e(logTag, "usbRequest queue fail");
            } else {

                Log.d(logTag, "usbRequest queue OK");
            }
            // requestWait blocks until some request on this connection completes; a different one,
            // for example the interrupt read, increments count instead.
            if (this.connection.requestWait() == usbRequest) {

                Log.d(logTag, "connection.requestWait() == usbRequest");

                rawResponse = inBuffer.array();
                log = HexUtil.hexString(rawResponse);
                Log.d(logTag, "raw response  " + log);
                if (apdu != null) {
                    log = parseResponse(rawResponse, response);
                }
                break;

            } else {
                count++;
                Log.d(logTag, "count  " + count);
            }
        }
        if (count >= 10) {
            result = 1;
        } else {
            // stop
            this.senderHandler.removeCallbacks(this.sendTask);
        }
        usbRequest.close();

        return result;
    }

    // 找到指定的硬件
    public final boolean scanDevices() {
        // Logs every attached USB device and keeps the last one the HashMap iterator returns, so
        // with several devices the choice follows map order. Returns false only for an empty list;
        // a caught exception leaves the result true.
        boolean flag = true;

        // 设备列表
        HashMap<String, UsbDevice> deviceList = null;
        try {

            deviceList = this.usbManager.getDeviceList();

            if (deviceList.isEmpty()) {
                Log.d(logTag, "map is empty");
                flag = false;
            } else {
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                while (deviceIterator.hasNext()) {
                    UsbDevice device = deviceIterator.next();
                    Log.d(logTag, "vid: " + device.getVendorId() + "   pid:"
                            + device.getProductId() + "   " + device.getDeviceName());
                    Log.d(logTag, "device Id  " + device.getDeviceId());
                    Log.d(logTag, "device class  " + device.getDeviceClass());
                    Log.d(logTag, "device Protocol  " + device.getDeviceProtocol());
                    Log.d(logTag, "device sub class  " + device.getDeviceSubclass());

                    this.usbDevice = device;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    // 销毁环境，释放会话
    public final void releaseDevice() {
        // Quits the sender thread's looper and unregisters the receiver from the constructor. The
        // interface is released before the connection is closed, and both are then cleared
        // together with the device and bulk endpoints.
        if (this.senderThread != null) {
            this.senderThread.quit();
        }
        if (this.permissionReceiver != null) {
            // 解绑
            this.activity.unregisterReceiver(this.permissionReceiver);
        }

        Log.d(logTag, "TSP_DestroyParams  before connection!=null ");
        if (this.connection != null) {
            Log.d(logTag, "TSP_DestroyParams  connection!=null ");

            synchronized (this.connection) {
                // 接口
                this.connection.releaseInterface(this.ccidInterface);
                // 连接
                this.connection.close();

                this.connection = null;

                this.bulkOutEndpoint = null;
                this.bulkInEndpoint = null;
                this.ccidInterface = null;

                this.usbDevice = null;
            }
        }
    }

}

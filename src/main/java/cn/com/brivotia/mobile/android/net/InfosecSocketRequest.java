package cn.com.brivotia.mobile.android.net;

import androidx.annotation.Keep;

import cn.com.brivotia.mobile.android.Jointer;

/**
 * Create Secure channel, deal with socket connect, create Secure Socket,
 * interact with service through the secure Socket.
 */

@Keep
public class InfosecSocketRequest {
	/**
	 * 获取Socket最新连接错误信息
	 * Get error message about newest socket connection
	 */
	@Keep
	public String errMessage;
	/**
	 * 获取Socket最新连接错误代码
	 * Get error code about newest socket connection
	 */
	@Keep
	public int errNo;

	/**
	 * @param sslParam SSL base param
	 * @return isec_socket_t* SSL do handshake only after SSL context complete.It must do handshake before sslContext in jni deleted temporary. If error return
     */
	@Keep
	public native long initSSLClientNative(InfosecSocketParam sslParam, Jointer jointer);

	/**
	 * Release ssl handle
	 * @param sslContext
	 * @return 0 for success,other failed
     */
	public native int releaseSSLNative(long sslContext);

	/**
	 * Get the socket of the ssl handle
	 * @param sslContext
	 * @return  long
     */
	private native long getSocketNative(long sslContext);

	/**
	 * Socket connect with socketfd
	 * @param sslContext
	 * @param socketFd
	 * @return 0 for success
     */
	private native int connectWithSynSocketNative(long sslContext, long socketFd);

	/**
	 * Get fd_set
	 * @param socketFd
	 * @return long
     */
	public native long socketNewFdsetNative(long socketFd);

	/**
	 * Delete socket fdset
	 * @param fdSet
	 * @return 0 for success
     */
	public native int socketDeleteFdsetNative(long fdSet);

	/**
	 * Socket select
	 * @param readSet
	 * @param writeSet
	 * @param exceptionSet
	 * @param timeout
	 * @return 1 for success,0 for timeout,-1 for error
     */
	public native int socketSelectNative(long readSet, long writeSet, long exceptionSet, int timeout);

	/**
	 * @param sslContext
	 * @param fdSet
	 * @return true for neither readable or writable,false for not readable and not writable
     */
	public native boolean socketCanReadWriteNative(long sslContext, long fdSet);

	/**
	 * Asynchronized connect Socket
	 * @param sslContext
	 * @param socketFd
	 * @return 1 for success,0 for timeout,-1 for error
     */
	public native int connectWithAsynSocketNative(long sslContext, long socketFd);

	/**
	 * InfosecSocket.connect treats any nonzero return as failure and then logs errNo.
	 */
	public native int connectWithIPNative(long sslContext, String hostIP, int hostPort);

	/**
	 * The method is used to send request to and get response from server with secure socket.
	 * @param sslContext
	 * @param sendByteArray
	 * @return the bytes length of response infomation returned by server, if negative failed
	 */
	@Keep
	public native int writeSSLDataNative(long sslContext, byte[] sendByteArray);

	/**
	 * Read dataLen bytes data from socket
	 * @param sslContext
	 * @param dataLen max length
	 * @return null for failed,others for success
     */
	@Keep
	public native byte[] readSSLDataNative(long sslContext, long dataLen);
	/**
	 * Get length of remaining bytes in buffer
	 * @param sslContext
	 * @return -1 for failed,length for success
     */
	public native int sslPendingNative(long sslContext);

	/**
	 * close SSL, clean SSL relation resources
	 * @param sslContext
	 * @return 0 for success
     */
	public native int sslShutdownNative(long sslContext);
}

/*
 * Wraps native certificate routines that build request info, build certificate signing requests
 * and produce a sign value. The native methods here are instance methods, so callers must
 * construct a CertUtils object. The static initializer loads the library first.
 */
package cn.zalreria.iprotect.utils;

public class CertUtils {
	
	static {
		System.loadLibrary(CBuildConfig.loadLibraryName);
	}
	
	private native String getNativeBeebSign(String substring, int i);
	public static int ALGORITHM_MD5 = 0;
	public static int ALGORITHM_SHA1 = 1;
	
	private native byte[] creatNativeRequestInfo(byte[] subject,byte[] issuer,String algorithm);
	public byte[] creatCertRequestInfo(byte[] subject,byte[] issuer,String algorithm){
		return creatNativeRequestInfo(subject,issuer,algorithm);
	}
	private native byte[] creatNativeCertSignRequest(byte[] subject,byte[] certificate,int algorithm);
	public byte[] creatCertSignRequest(byte[] subject,byte[] certificate,int algorithm){
		return creatNativeCertSignRequest(subject,certificate,algorithm);
	}
	public String getBeebSign(String csrRequest,int algorithm){
		return getNativeBeebSign(csrRequest,algorithm);
	}
	
}

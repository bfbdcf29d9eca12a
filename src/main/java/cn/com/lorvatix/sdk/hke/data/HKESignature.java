/*
 * Pairs a business running number with the signature string produced for it. Both values are fixed
 * at construction.
 */
package cn.com.lorvatix.sdk.hke.data;

import cn.com.lorvatix.sdk.hke.util.DoNotStrip;

@DoNotStrip
public class HKESignature {
	
	private final String businessRunningNo;
	private final String signature;
	
	@DoNotStrip
	public HKESignature(String businessRunningNo, String signature) {
		this.businessRunningNo = businessRunningNo;
		this.signature = signature;
	}

	public String getBusinessRunningNo() {
		return businessRunningNo;
	}

	public String getSignature() {
		return signature;
	}

}

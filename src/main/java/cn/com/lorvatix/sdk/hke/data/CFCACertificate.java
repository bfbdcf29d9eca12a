/*
 * Immutable, parcelable and serializable view of one certificate: serial number, issuer and
 * subject names, validity window, algorithm type, key usage and the raw encoded bytes. Instances
 * are made only through the package-private Builder. The Builder turns integer codes into CERT and
 * KEY_USAGE values and turns second timestamps into milliseconds. Across a Parcel the two enums
 * travel as ordinals, so sender and receiver must share the same enum declarations.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.util.Constants.CERT;
import cn.com.lorvatix.sdk.hke.util.Constants.KEY_USAGE;
import cn.com.lorvatix.sdk.hke.util.DoNotStrip;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@DoNotStrip
public final class CFCACertificate implements Parcelable, Serializable{
	
	private static final String TAG = CFCACertificate.class.getSimpleName();
	
	private final String serialNumber;
	private final String issuerDN;
	/**
	 * Milliseconds since the epoch, already scaled by the Builder.
	 */
	private final long notBefore;
	private final long notAfter;
	private final String subjectDN;
	private final String subjectCN;
	
	/**
	 * Raw certificate bytes. getContent hands out a copy, so callers cannot change this array
	 * through it.
	 */
	private final byte[] content;
	
	private final KEY_USAGE keyUsage;
	private final CERT cert;
	
	@DoNotStrip
	private CFCACertificate(Builder builder){
		this.serialNumber = builder.serialNumber;
		this.issuerDN = builder.issuerDN;
		this.notBefore = builder.notBefore;
		this.notAfter = builder.notAfter;
		this.subjectDN = builder.subjectDN;
		this.subjectCN = builder.subjectCN;
		this.cert = builder.cert;
		this.keyUsage = builder.keyUsage;
		this.content = builder.content;
	}
	
	
	protected CFCACertificate(Parcel in) {
		serialNumber = in.readString();
		issuerDN = in.readString();
		notBefore = in.readLong();
		notAfter = in.readLong();
		subjectDN = in.readString();
		subjectCN = in.readString();
		// Ordinals index straight into values(), so an out-of-range number throws
		// ArrayIndexOutOfBoundsException instead of mapping to UNKNOWN.
		int i = in.readInt();
		cert = CERT.values()[i];
		i = in.readInt();
		keyUsage = KEY_USAGE.values()[i];
		content = in.createByteArray();
	}
	
	@DoNotStrip
	static class Builder{
		String serialNumber;
		String issuerDN;
		long notBefore;
		long notAfter;
		String subjectDN;
		String subjectCN;
		CERT cert;
		KEY_USAGE keyUsage;
		byte[] content;
		
		@DoNotStrip
		Builder certType(int type){
			// Matches the code against the RSA and SM2 ordinals. Any other value, such as -1,
			// becomes UNKNOWN.
			this.cert = type == CERT.RSA.ordinal()?CERT.RSA :(type == CERT.SM2.ordinal()?CERT.SM2:CERT.UNKNOWN);
			return this;
		}
		
		@DoNotStrip
		Builder content(byte[] content){
			this.content = content;
			return this;
		}
		
		@DoNotStrip
		Builder issuerDN(String issuerDN){
			this.issuerDN = issuerDN;
			return this;
		}
		
		@DoNotStrip
		Builder notAfter(long notAfter){
			// Input is in seconds and is stored as milliseconds, so 1500 becomes 1500000.
			// getNotAfter wraps the stored value in a Date.
			this.notAfter = notAfter * 1000;
			return this;
		}
		
		@DoNotStrip
		Builder notBefore(long notBefore){
			this.notBefore = notBefore * 1000;
			return this;
		}
		
		@DoNotStrip
		Builder SN(String serialNumber){
			this.serialNumber = serialNumber;
			return this;
		}
		
		@DoNotStrip
		Builder subjectCN(String subjectCN){
			this.subjectCN = subjectCN;
			return this;
		}
		
		@DoNotStrip
		Builder subjectDN(String subjectDN){
			this.subjectDN = subjectDN;
			return this;
		}
		
		@DoNotStrip
		Builder usage(int usage){
			// Codes equal to the NONE, SIGN or ENCRYPT ordinals map to those values. Every other
			// code, including negative or out-of-range ones, becomes USAGE_SIGN_AND_ENCRYPT.
			this.keyUsage = usage == KEY_USAGE.USAGE_NONE.ordinal()?KEY_USAGE.USAGE_NONE:
				(usage == KEY_USAGE.USAGE_SIGN.ordinal()?KEY_USAGE.USAGE_SIGN:(usage == KEY_USAGE.USAGE_ENCRYPT.ordinal()?KEY_USAGE.USAGE_ENCRYPT:KEY_USAGE.USAGE_SIGN_AND_ENCRYPT));
			return this;
		}
		
		@DoNotStrip
		CFCACertificate build(){
			return new CFCACertificate(this);
		}
	}
	
	@DoNotStrip
	public final String getSerialNumber(){
		return this.serialNumber;
	}
	
	@DoNotStrip
	public final String getSubjectDN(){
		return this.subjectDN;
	}
	
	@DoNotStrip
	public final String getSubjectCN(){
		return this.subjectCN;
	}
	
	@DoNotStrip
	public final Date getNotBefore(){
		return new Date(this.notBefore);
	}
	
	@DoNotStrip
	public final Date getNotAfter(){
		return new Date(this.notAfter);
	}
	
	@DoNotStrip
	public final String getIssuerDN(){
		return this.issuerDN;
	}
	
	@DoNotStrip
	public final CERT getCert(){
		return this.cert;
	}
	
	@DoNotStrip
	public final byte[] getContent(){
		// Returns a fresh copy on each call. content must be non-null here and in
		// getContentBase64.
		return Arrays.copyOf(this.content, this.content.length);
	}
	
	@DoNotStrip
	public final String getContentBase64(){
		// NO_WRAP keeps the Base64 text on one line with no trailing newline.
		return Base64.encodeToString(this.content, Base64.NO_WRAP);
	}
	
	@Override
	public final String toString(){
		StringBuilder sb = new StringBuilder();

		// Creates a new formatter on each call because SimpleDateFormat is not safe to share
		// across threads. It formats in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);

		// Leaves out content and keyUsage. cert must be set, or name() throws.
		sb.append("[SN: ").append(this.serialNumber)
			.append("; ISSUER_DN: ").append(this.issuerDN)
			.append("; SUBJECT_DN: ").append(this.subjectDN)
			.append("; SUBJECT_CN: ").append(this.subjectCN)
			.append("; NOT_BEFORE: ").append(df.format(getNotBefore()))
			.append("; NOT_AFTER: ").append(df.format(getNotAfter()))
			.append("; CERT: ").append(this.cert.name())
			.append("]");

		return sb.toString();
	}
	
	@DoNotStrip
	public final KEY_USAGE getKeyUsage(){
		return this.keyUsage;
	}


	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serialNumber);
		dest.writeString(issuerDN);
		dest.writeLong(notBefore);
		dest.writeLong(notAfter);
		dest.writeString(subjectDN);
		dest.writeString(subjectCN);
		// Writes enum ordinals, which the Parcel constructor turns back into values with values().
		// cert and keyUsage must be non-null here.
		dest.writeInt(cert.ordinal());
		dest.writeInt(keyUsage.ordinal());
		dest.writeByteArray(content);
	}

	public static final Parcelable.Creator<CFCACertificate> CREATOR = new Creator<CFCACertificate>() {
		@Override
		public CFCACertificate createFromParcel(Parcel in) {
			return new CFCACertificate(in);
		}

		@Override
		public CFCACertificate[] newArray(int size) {
			return new CFCACertificate[size];
		}
	};

}

/*
 * Holds the authentication state returned for a user: the certificate list, PIN state and server
 * random, plus reason, fingerprint and shield fields that are filled in through setters. The
 * three-argument and no-argument constructors leave the remaining fields at zero, false or null.
 * Zero matches the NONE reason and the DISABLE PIN state constants. Instances cross component
 * boundaries as a Parcelable, so writeToParcel and the Parcel constructor must list the same ten
 * fields in the same order.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.lorvatix.sdk.hke.util.DoNotStrip;

import java.util.List;

@DoNotStrip
public class AuthenticateInfo implements Parcelable {
	/**
	 * Elements are themselves Parcelable and are written with writeTypedList. A null list is
	 * written as a marker and read back as null.
	 */
	private List<CFCACertificate> certificates;

	/**
	 * Expected to hold one of the HKE_PIN_STATE_ values, but the setter accepts any int.
	 */
	private int pinState;

	private String pinServerRandom;

	/**
	 * One of the HKE_NO_CERTITICATE_REASON_ codes. It stays 0 (NONE) unless
	 * setNoCertificateReasonCode is called.
	 */
	private int noCertificateReasonCode;

	private int serverFingerprintState;

	private String fingerprintPublicKey;

	private boolean canRenewCert;

	private boolean shieldCertFirst;

	private boolean shieldCertSupported;

	private int shieldPinRetryTimes;

	@DoNotStrip
	public static final int HKE_NO_CERTITICATE_REASON_NONE = 0;

	@DoNotStrip
	public static final int HKE_NO_CERTITICATE_REASON_NOT_DOWNLOAD = 1;

	@DoNotStrip
	public static final int HKE_NO_CERTITICATE_REASON_EXPIRED = 2;

	@DoNotStrip
	public static final int HKE_NO_CERTITICATE_REASON_DECRYPT_FAILED = 3;

	@DoNotStrip
	public static final int HKE_NO_CERTITICATE_REASON_CONFLICTED = 4;

	@DoNotStrip
	public static final int HKE_NO_CERTITICATE_REASON_REVOKED = 5;

	// ==================================PIN
	// State====================================

	@DoNotStrip
	public static final int HKE_PIN_STATE_DISABLE = 0;

	@DoNotStrip
	public static final int HKE_PIN_STATE_NOT_SET = 1;

	@DoNotStrip
	public static final int HKE_PIN_STATE_HAVE_SET = 2;

	@DoNotStrip
	public static final int HKE_PIN_STATE_LOCKED = 3;

	@DoNotStrip
	public static final int HKE_PIN_STATE_LOCKED_FOREVER = 4;

	/**
	 * Sets only the certificate list, PIN state and server random. Every other field keeps its
	 * default until a setter runs.
	 */
	@DoNotStrip
	public AuthenticateInfo(
		List<CFCACertificate> certificates,
		int pinState,
		String pinServerRandom
	) {
		this.certificates = certificates;
		this.pinState = pinState;
		this.pinServerRandom = pinServerRandom;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering or adding a
	 * field on one side only shifts every later read and corrupts the object.
	 */
	protected AuthenticateInfo(Parcel in) {
		certificates = in.createTypedArrayList(CFCACertificate.CREATOR);
		pinState = in.readInt();
		pinServerRandom = in.readString();
		noCertificateReasonCode = in.readInt();
		serverFingerprintState = in.readInt();
		fingerprintPublicKey = in.readString();
		// Booleans travel as single bytes, and any non-zero byte reads as true.
		canRenewCert = in.readByte() != 0;
		shieldCertFirst = in.readByte() != 0;
		shieldCertSupported = in.readByte() != 0;
		shieldPinRetryTimes = in.readInt();
	}

	/**
	 * Required by Parcelable so the framework can rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<AuthenticateInfo> CREATOR = new Creator<AuthenticateInfo>() {
		@Override
		public AuthenticateInfo createFromParcel(Parcel in) {
			return new AuthenticateInfo(in);
		}

		@Override
		public AuthenticateInfo[] newArray(int size) {
			return new AuthenticateInfo[size];
		}
	};

	@DoNotStrip
	public List<CFCACertificate> getCertificates() {
		return certificates;
	}

	@DoNotStrip
	public int getPinState() {
		return pinState;
	}

	@DoNotStrip
	public String getPinServerRandom() {
		return pinServerRandom;
	}

	@DoNotStrip
	public int getNoCertificateReasonCode() {
		return noCertificateReasonCode;
	}

	@DoNotStrip
	public void setNoCertificateReasonCode(int noCertificateReasonCode) {
		this.noCertificateReasonCode = noCertificateReasonCode;
	}

	@DoNotStrip
	public void setCertificates(List<CFCACertificate> certificates) {
		this.certificates = certificates;
	}

	@DoNotStrip
	public void setPinState(int pinState) {
		this.pinState = pinState;
	}

	@DoNotStrip
	public void setPinServerRandom(String pinServerRandom) {
		this.pinServerRandom = pinServerRandom;
	}

	@DoNotStrip
	public int getServerFingerprintState() {
		return serverFingerprintState;
	}

    @DoNotStrip
    public void setServerFingerprintState(int serverFingerprintState) {
        this.serverFingerprintState = serverFingerprintState;
    }

	@DoNotStrip
	public String getFingerprintPublicKey() {
		return fingerprintPublicKey;
	}

	@DoNotStrip
	public void setFingerprintPublicKey(String fingerprintPublicKey) {
		this.fingerprintPublicKey = fingerprintPublicKey;
	}

	@DoNotStrip
	public boolean isCanRenewCert() {
		return canRenewCert;
	}

	@DoNotStrip
	public void setCanRenewCert(boolean canRenewCert) {
		this.canRenewCert = canRenewCert;
	}

	@DoNotStrip
	public boolean isShieldCertFirst() {
		return shieldCertFirst;
	}

	@DoNotStrip
	public void setShieldCertFirst(boolean shieldCertFirst) {
		this.shieldCertFirst = shieldCertFirst;
	}

	@DoNotStrip
	public boolean isShieldCertSupported() {
		return shieldCertSupported;
	}

	@DoNotStrip
	public void setShieldCertSupported(boolean shieldCertSupported) {
		this.shieldCertSupported = shieldCertSupported;
	}

	@DoNotStrip
	public int getShieldPinRetryTimes() {
		return shieldPinRetryTimes;
	}

	@DoNotStrip
	public void setShieldPinRetryTimes(int shieldPinRetryTimes) {
		this.shieldPinRetryTimes = shieldPinRetryTimes;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mirrors the Parcel constructor field by field, sending each boolean as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(certificates);
		dest.writeInt(pinState);
		dest.writeString(pinServerRandom);
		dest.writeInt(noCertificateReasonCode);
		dest.writeInt(serverFingerprintState);
		dest.writeString(fingerprintPublicKey);
		dest.writeByte((byte) (canRenewCert ? 1 : 0));
		dest.writeByte((byte) (shieldCertFirst ? 1 : 0));
		dest.writeByte((byte) (shieldCertSupported ? 1 : 0));
		dest.writeInt(shieldPinRetryTimes);
	}

	/**
	 * Leaves every field at its default, so getCertificates returns null and getPinState returns 0
	 * until setters run.
	 */
	@DoNotStrip
	public AuthenticateInfo() {
	}
}

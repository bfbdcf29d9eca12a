package com.seltarix.bluetooth;

/**
 * One key container: name bytes, the signing key pair (id, reference, certificate slot, size) and
 * the encryption key pair, plus its index.
 */
public final class ContainerInfo {
	public byte[] data = new byte[64];
	public byte signKeyId;
	public byte signKeyRef;
	public byte exportKeyId;
	public short signKeySize;
	public byte encKeyId;
	public byte encKeyRef;
	public byte encKeyExportId;
	public short encKeySize;
	public byte reserved;
	public byte index;
}

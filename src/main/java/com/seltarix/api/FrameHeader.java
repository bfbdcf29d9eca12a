/*
 * Plain holder for a frame's status, mode, length, checksum and key command; status and mode start
 * at zero.
 */
package com.seltarix.api;

public final class FrameHeader
{
	public byte status;
	public byte mode;
	public short length;
	public byte checksum;
	public String keyCommand;
	private String label;
	private String content;

	public FrameHeader()
	{
		status = 0;
		mode = 0;
	}
}

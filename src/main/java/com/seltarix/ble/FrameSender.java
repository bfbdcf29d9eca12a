package com.seltarix.ble;

import java.util.Arrays;

import com.seltarix.util.Checksum;
import com.seltarix.util.HexUtil;

/**
 * Splits the hex data into frames, encodes each frame into audio sample rows, and plays the rows
 * in a loop.
 */
final class FrameSender implements Runnable {
	private IsoChannel params;

	FrameSender(IsoChannel params) {
		this.params = params;
	}

	@Override
	public final void run() {
		// Counter cycles 1 to 7, so 7 wraps to 1. Incrementing it also stops the send loop of any
		// earlier run.
		if (++IsoChannel.frameCounter > 7) {
			IsoChannel.frameCounter = 1;
		}

		if(!this.params.wideMode && this.params.mode != 3) {
			if(this.params.speed == 1) {
				this.params.blockSize = 240;
				this.params.lenBytes = 2;
				this.params.paddingBytes = 4;
			} else {
				this.params.blockSize = 240;
				this.params.lenBytes = 0;
				this.params.paddingBytes = 2;
			}
		} else if(this.params.speed == 1) {
			this.params.blockSize = 256;
			this.params.lenBytes = 2;
			this.params.paddingBytes = 4;
		} else {
			this.params.blockSize = 128;
			this.params.lenBytes = 0;
			this.params.paddingBytes = 2;
		}

		this.params.audioTrack.play();
		int bytesPerFrame = IsoChannel.resolveChunkSize(this.params, this.params.data.length());
		// Long runs of 0x00 or 0xFF force the smallest frame size
		if(!this.params.wideMode && this.params.mode != 3 && (
		  this.params.data.indexOf("FFFFFFFFFFFFFFFFFFFFFF") != -1 ||
		  this.params.data.indexOf("0000000000000000000000") != -1 ||
		  this.params.data.indexOf("ffffffffffffffffffffff") != -1)) {
			bytesPerFrame = 10;
		}

		if(this.params.mode != 3 && !this.params.wideMode) {
			// Only 64 rows exist, so the frame count must stay at or below 64.
			this.params.rows = new byte[64][this.params.blockSize * (bytesPerFrame + 5 + 1 + 20)];
		} else {
			this.params.rows = new byte[64][this.params.blockSize * (bytesPerFrame + 5 + 1 + 5)];
		}

		this.params.rowBuffer = new byte[this.params.blockSize];
		int maxExtraFrame;
		// Frames = ceil((data bytes + 3) / bytesPerFrame). For example, 50 bytes at 25 per frame
		// gives 53/25, which rounds up to 3.
		if((this.params.data.length() / 2 + 3) % bytesPerFrame == 0) {
			maxExtraFrame = (this.params.data.length() / 2 + 3) / bytesPerFrame;
		} else {
			maxExtraFrame = (this.params.data.length() / 2 + 3) / bytesPerFrame + 1;
		}

		IsoChannel.frameCount = maxExtraFrame;

		// The first frame also carries a 3-byte length header
		String[] chunks = new String[maxExtraFrame];
		int frameIndex;

		if(maxExtraFrame == 1) {
			chunks[0] = this.params.data.substring(0, this.params.data.length());
		} else {
			// Subtraction binds tighter than <<, so this is (bytesPerFrame - 3) * 2 hex
			// characters. At 25 that is 44 characters (22 bytes); later chunks take 50.
			chunks[0] = this.params.data.substring(0, bytesPerFrame - 3 << 1);

			for(int i = 1; i < maxExtraFrame - 1; ++i) {
				chunks[i] = this.params.data.substring((bytesPerFrame - 3 << 1) + ((i - 1) * bytesPerFrame << 1),
				  (bytesPerFrame - 3 << 1) + (i * bytesPerFrame << 1));
			}

			chunks[maxExtraFrame - 1] = this.params.data.substring((bytesPerFrame - 3 << 1) + ((maxExtraFrame - 2) *
			  bytesPerFrame << 1), this.params.data.length());
		}

		for(frameIndex = 0; frameIndex < maxExtraFrame; ++frameIndex) {
			byte[] frame = new byte[128];

			int sizeCode;
			if(bytesPerFrame == 10) {
				sizeCode = 0;
			} else if(bytesPerFrame == 15) {
				sizeCode = 1;
			} else if(bytesPerFrame == 25) {
				sizeCode = 2;
			} else if(bytesPerFrame == 40) {
				sizeCode = 3;
			} else {
				sizeCode = 0;
			}

			this.params.chunkBytes = bytesPerFrame;
			// The size code occupies the top two bits and sequenceId starts at bit 3.
			frame[2] = (byte) (sizeCode << 6 | (IsoChannel.sequenceId << 3 | 0));
			frame[3] = (byte) maxExtraFrame;
			frame[4] = (byte) frameIndex;
			byte[] padding = new byte[bytesPerFrame];
			Arrays.fill(padding, (byte) 0);
			int chunkLength = chunks[frameIndex].length() / 2;
			if(frameIndex == 0) {
				frame[5] = 0;
				// Total data length in bytes, big-endian over two bytes.
				frame[6] = (byte) (this.params.data.length() / 2 >> 8);
				frame[7] = (byte) (this.params.data.length() / 2);
				if(chunkLength > bytesPerFrame - 3) {
					System.arraycopy(HexUtil.hexToBytes(chunks[frameIndex]), 0, frame, 8, bytesPerFrame - 3);
				} else {
					System.arraycopy(HexUtil.hexToBytes(chunks[frameIndex]), 0, frame, 8, chunkLength);
					System.arraycopy(padding, 0, frame, chunkLength + 8, this.params.chunkBytes - chunkLength - 3 + 1);
				}
			} else {
				System.arraycopy(HexUtil.hexToBytes(chunks[frameIndex]), 0, frame, 5, chunkLength);
				System.arraycopy(padding, 0, frame, chunkLength + 5, this.params.chunkBytes - chunkLength);
			}

			// The CRC covers bytes 2 through bytesPerFrame + 4 and is stored big-endian in bytes 0
			// and 1.
			byte[] crcComment = new byte[bytesPerFrame + 5 - 2];
			System.arraycopy(frame, 2, crcComment, 0, bytesPerFrame + 5 - 2);
			String hex = HexUtil.hexOf(crcComment);
			int crc = Checksum.crc16(hex);
			frame[0] = (byte) (crc >> 8);
			frame[1] = (byte) crc;

			// Shift everything one byte right to make room for the 0x2C start marker
			for(int i = bytesPerFrame + 5; i >= 0; --i) {
				frame[i + 1] = frame[i];
			}

			frame[0] = 44;
			Arrays.fill(this.params.packets[frameIndex], (byte) 0);
			System.arraycopy(frame, 0, this.params.packets[frameIndex], 0, bytesPerFrame + 5 + 1);
			this.params.packetLength = bytesPerFrame + 5 + 1;
			Arrays.fill(this.params.rows[frameIndex], (byte) 0);

			// Narrow modes encode each byte into one blockSize block. Wide mode puts a header
			// block first, then the bytes from block 1, then a trailer.
			if(!this.params.wideMode && this.params.mode != 3) {
				if(this.params.mode == 1) {
					for(int i = 0; i < bytesPerFrame + 5 + 1; ++i) {
						IsoChannel.encodeByteA(this.params, frame[i], this.params.rowBuffer);
						System.arraycopy(this.params.rowBuffer, 0, this.params.rows[frameIndex], this.params.blockSize * i + 0, this.params.rowBuffer.length);
					}
				} else if(this.params.mode == 2) {
					for(int i = 0; i < bytesPerFrame + 5 + 1; ++i) {
						IsoChannel.encodeByteB(this.params, frame[i], this.params.rowBuffer);
						System.arraycopy(this.params.rowBuffer, 0, this.params.rows[frameIndex], this.params.blockSize * i + 0, this.params.rowBuffer.length);
					}
				}
			} else {
				this.params.headerIndex = 0;
				this.params.trailerIndex = 0;
				IsoChannel.fillHeader(this.params, this.params.rowBuffer);
				System.arraycopy(this.params.rowBuffer, 0, this.params.rows[frameIndex], 0, this.params.rowBuffer.length);

				int byteIndex;
				for(byteIndex = 0; byteIndex < bytesPerFrame + 5 + 1; ++byteIndex) {
					IsoChannel.encodeWideByte(this.params, frame[byteIndex], this.params.rowBuffer);
					System.arraycopy(this.params.rowBuffer, 0, this.params.rows[frameIndex], this.params.blockSize * (byteIndex + 1) + 0, this.params.rowBuffer.length);
				}

				// The trailer copies only paddingBytes * 8 bytes of the row buffer.
				int trailerLength = this.params.paddingBytes * 8;
				IsoChannel.fillTrailer(this.params, this.params.rowBuffer);
				System.arraycopy(this.params.rowBuffer, 0, this.params.rows[frameIndex], this.params.blockSize * (byteIndex + 1) + 0, trailerLength);
			}

			byte[] frameCopy = new byte[this.params.chunkBytes + 5 + 1];
			System.arraycopy(frame, 0, frameCopy, 0, this.params.chunkBytes + 5 + 1);
		}


		// Keep sending the frames until another run changes the counter or sending stops
		for(frameIndex = 0; IsoChannel.sequenceId == IsoChannel.frameCounter && IsoChannel.running; ) {
			if(frameIndex < maxExtraFrame) {
				try {
					IsoChannel.audioManager.setStreamVolume(3, IsoChannel.audioManager.getStreamMaxVolume(3), 0);
					this.params.audioTrack.write(this.params.rows[frameIndex], 0, this.params.rows[frameIndex].length);
					++frameIndex;
					if(frameIndex == maxExtraFrame) {
						frameIndex = 0;
					}
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		}

		if(this.params.audioTrack != null) {
			this.params.audioTrack.stop();
		}

	}
}

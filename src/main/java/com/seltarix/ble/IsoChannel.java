/*
 * Runs request/response exchanges with a reader over the wired headset jack, using the phone's
 * audio hardware. The constructor opens a 16-bit PCM AudioRecord and AudioTrack, plus a
 * "tspsender" handler thread. exchange posts a sender task to that thread, reads microphone audio
 * in bufferSize chunks and passes them to a FrameDecoder. It then copies fragments whose sequence
 * field matches into the caller's DataBuffer. Static fields (sequence, expectedFrames, streaming,
 * receivedFrames, audioManager) are shared by every instance, so a constructor call must come
 * before the static helpers. The private writers fill byte frames with little-endian 16-bit
 * samples. release frees the audio objects and the thread.
 */
package com.seltarix.ble;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.StatusCodes;
import com.seltarix.util.BufferSizes;
import com.seltarix.util.HexUtil;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Instance fields belong to one channel; the static fields below are shared, and the last
 * constructed instance sets audioManager.
 */
public final class IsoChannel implements StatusCodes,BufferSizes{
	private static String logPrefix;
	private static int sampleBytes = 2;
	private static int frameCounter;
	/**
	 * Takes the fully qualified name of this class from the top frame of a fresh exception's stack
	 * trace when the class loads.
	 */
	private static String className = new Exception().getStackTrace()[0].getClassName();
	static AudioManager audioManager;
	private static int recordRate;
	private static int playRate;
	private static int recordChannelConfig;
	private static int playChannelConfig;
	/**
	 * Set when exchange starts and by FrameSender.run; exchange clears it once it stops recording.
	 */
	protected static boolean streaming;
	/**
	 * Exchange counter kept in the range 1 to 7 so it fits the three-bit sequence field that
	 * exchange compares against.
	 */
	static int sequence;
	static int lastSequence;
	/**
	 * Largest fragment total announced by any decoded frame; it only grows and scales the read
	 * budgets in exchange (times 80) and transmit (times 30).
	 */
	private static int expectedFrames;
	static int mode;
	/**
	 * Distinct fragment count of the most recent exchange that completed.
	 */
	private static int receivedFrames;
	private boolean playing;
	private int playLength;
	private byte[] sendBuffer;
	private byte[] receiveBuffer;
	private float leftVolume;
	private float rightVolume;
	private int sendCount;
	private int sendIndex;
	/**
	 * Byte offset, measured from channelID, at which the trailer loops of writeTones and
	 * writeTonesInverted stop.
	 */
	int limit;
	byte[][] frameBuffers;
	private boolean debugMode = false;
	private boolean enabledFlag;
	private boolean initFlag;
	boolean cancelled = false;
	private byte[] recordBuffer;
	private FrameDecoder decoder;
	/**
	 * Passed to decodeFrames; the mono fallback in the constructor sets it to 0.
	 */
	public int sensitivity;
	private int firstFrameLength;
	private int currentCode;
	/**
	 * Counts reads that produced no decoded frame; exchange gives up when it reaches
	 * expectedFrames times 80.
	 */
	private int silentCount;
	public String currentTag;
	public int retryCount;
	int lastIndex;
	byte[] unusedPayload;
	public byte marker;
	private HandlerThread senderThread;
	/**
	 * Posts and removes sendTask on senderThread, and also serves as the lock around those calls.
	 */
	private Handler senderHandler;
	short[] phaseA;
	short[] phaseAInverse;
	short[] phaseB;
	short[] phaseBInverse;
	short[] phaseRamp;
	/**
	 * 0 or 1; writeDataBits flips it on every set bit and writeHeader reads it, so its value
	 * carries over from one call to the next.
	 */
	int currentPolarity;
	int prevPolarity;
	private OutputStream unusedStream;
	OutputStream outputStream;
	/**
	 * Bytes per recorder read, and the smallest recorder buffer the constructor will request.
	 */
	private int bufferSize;
	boolean sameTag;
	/**
	 * 64 slots of 100 bytes; getFrame copies the first frameLength bytes of one slot.
	 */
	byte[][] frames;
	public int frameLength;
	private Runnable sendTask;
	private int minRecordBuffer;
	/**
	 * Byte offset of the first sample each writer touches inside a frame.
	 */
	int channelID;
	/**
	 * Byte stride between consecutive samples; each sample fills the byte at the offset (low half)
	 * and the byte after it (high half).
	 */
	int sampleStep;
	private AudioRecord recorder;
	private int minPlayBuffer;
	AudioTrack player;

	static {
		new StringBuilder("<").append(className).append(">");
		audioManager = null;
		// Both directions run at 44100 Hz.
		recordRate = 44100;
		playRate = 44100;
		// 12 is the stereo channel mask for both AudioRecord input and AudioTrack output; the
		// constructor drops to mono when stereo recording is unsupported.
		recordChannelConfig = 12;
		playChannelConfig = 12;
		streaming = false;
		sequence = 0;
		lastSequence = 0;
		// Starting at 1 gives exchange a budget of 80 empty reads and transmit a drain of 30 reads
		// until a larger fragment total is seen.
		expectedFrames = 1;
		mode = 1;
		receivedFrames = 0;
	}

	/**
	 * Posted to senderHandler by exchange and removed again when exchange ends; its run only sets
	 * the shared streaming flag.
	 */
	public class FrameSender implements Runnable{
		final IsoChannel channel;
		private FrameSender(IsoChannel channel)
		{	super();
			this.channel = channel;
		}
		public void run(){
			IsoChannel.streaming = true;
		}
	}
	/**
	 * Opens the recorder first, then the player, then the sender thread; a recorder failure
	 * releases it and rethrows before the player is created.
	 */
	public IsoChannel(Context context)
	{
		enabledFlag = true;
		initFlag = true;
		if (!enabledFlag) {
			boolean initFlag = this.initFlag;
		}

		recordBuffer = null;
		decoder = null;
		sensitivity = 1;
		firstFrameLength = 0;
		currentCode = 0;
		silentCount = 0;
		currentTag = "";
		retryCount = 1;
		lastIndex = -1;
		unusedPayload = null;
		marker = 0;
		senderThread = null;
		senderHandler = null;
		// Fixed eight-sample waveforms, each paired with a sign-inverted copy; phaseRamp is a
		// 32-sample table used by writePreamble.
		phaseA = new short[]{9803, 28543, 28543, 9803, -9803, -28543, -28543, -9803};
		phaseAInverse = new short[]{-9803, -28543, -28543, -9803, 9803, 28543, 28543, 9803};
		phaseB = new short[]{9803, 20527, 27243, 31034, 31034, 27243, 20527, 9803};
		phaseBInverse = new short[]{-9803, -20527, -27243, -31034, -31034, -27243, -20527, -9803};
		phaseRamp = new short[]{3737, 10019, 15436, 19877, 23885, 27243, 30059, 31793, 31793, 30059, 27243, 23885, 19877,
				15436, 10019, 3737, -3737, -10019, -15436, -19877, -23885, -27243, -30059, -31793, -31793, -30059,
				-27243, -23885, -19877, -15436, -10019, -3737};
		currentPolarity = 0;
		prevPolarity = 0;
		unusedStream = null;
		outputStream = null;
		bufferSize = 16384;
		sameTag = false;
		frames = new byte[64][100];
		frameLength = 0;
		sendTask = new FrameSender(this);
		// "audio" is the AUDIO_SERVICE name; the result replaces the static manager used by
		// configureRequest, configureRequests and exchange.
		audioManager = (AudioManager)context.getSystemService("audio");
		// getMinBufferSize returns a negative error code when the rate and channel setup are
		// unsupported, which triggers the mono fallback.
		minRecordBuffer = AudioRecord.getMinBufferSize(recordRate, recordChannelConfig, 2);
		if (minRecordBuffer < 0)
		{
			// Switches to mono input (16) and mono output (4), moves samples to offset 0 and
			// halves the sample stride.
			recordChannelConfig = 16;
			playChannelConfig = 4;
			channelID = 0;
			sampleStep /= 2;
			sensitivity = 0;
			minRecordBuffer = AudioRecord.getMinBufferSize(recordRate, recordChannelConfig, 2);
		}
		try
		{
			if (recorder != null)
			{
				recorder.stop();
				recorder.release();
			}
			// Raises the recorder buffer to at least 16384 bytes so one recordBuffer read always
			// fits; for example, a minimum of 3584 becomes 16384.
			if (minRecordBuffer < bufferSize)
			{
				minRecordBuffer = bufferSize;
			}
			// Source 1 is the microphone and encoding 2 is 16-bit PCM.
			recorder = new AudioRecord(1, recordRate, recordChannelConfig, 2, minRecordBuffer);

			recordBuffer = new byte[bufferSize];
			decoder = new FrameDecoder();
		}
		catch (RuntimeException e)
		{
			// Frees the partly built recorder before the exception reaches the caller.
			if (recorder != null)
			{
				recorder.release();
			}
			throw e;
		}
		minPlayBuffer = AudioTrack.getMinBufferSize(playRate, playChannelConfig, 2);
		// The playback buffer is kept at 8192 bytes or more.
		if (minPlayBuffer < 8192) {
			minPlayBuffer = 8192;
		}
		if (player != null)
		{
			player.stop();
			player.release();
		}
		// Stream 3 is the music stream, and mode 1 is streaming mode, so transmit can write
		// samples as they come.
		player = new AudioTrack(3, playRate, playChannelConfig, 2, minPlayBuffer, 1);

		// The thread must be started before its looper is taken for the handler.
		senderThread = new HandlerThread("tspsender");
		senderThread.start();
		senderHandler = new Handler(senderThread.getLooper());
	}
	/**
	 * Returns the shared mode, which the static initializer sets to 1.
	 */
	public static int getMode() {
		return mode;
	}
	/**
	 * Returns 0 on success; otherwise returns one of two error codes, the first when request.debug
	 * is false and the second when no wired headset is reported. On success it sets the music
	 * stream to its maximum volume without showing UI and sets request.param and request.code to 1
	 * and request.retryCount to 2, which exchange later copies.
	 */
	public static int configureRequest(CardRequest request){
		int err_code = 0;
		if (!request.debug)
		{
			err_code = 0x80001002;
		}
		else if (!audioManager.isWiredHeadsetOn()) {
			err_code = 0x80000000;
		}
		else
		{
			audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
			request.param = 1;
			request.code = 1;
			request.retryCount = 2;
		}
		return err_code;
	}
	/**
	 * Only the first element is changed, so an empty array throws ArrayIndexOutOfBoundsException,
	 * but only after the headset check passes.
	 */
	private static int configureRequests(CardRequest[] requests) {
		if (!audioManager.isWiredHeadsetOn())
			return 0x80000000;
		requests[0].type = 4096;
		requests[0].debug = true;
		return 0;
	}
	// Start pulse, eight bit slots (least significant bit first) and a trailing pulse, each made of 5-sample half waves.
	private void writeTones(byte multiplexed, byte[] frame) {
		// One slot is five samples; with a sampleStep of 4, for example, a slot spans 20 bytes, so
		// each slot loop below runs exactly once.
		int steps = sampleStep * 5;
		// Each half wave writes amplitudes 0,1,2,1,0 of one of these arrays, giving a symmetric
		// pulse.
		short[] positiveWave = { 24576, 28736, 32767 };
		short[] negativeWave = { -24576, -28737, -32768 };
		for (int level = 0; level < steps; level += sampleStep * 5) {
			frame[(channelID + level)] = ((byte)positiveWave[0]);
			frame[(channelID + level + 1)] = ((byte)(positiveWave[0] >> 8));

			frame[(channelID + level + sampleStep)] = ((byte)positiveWave[1]);
			frame[(channelID + level + sampleStep + 1)] = ((byte)(positiveWave[1] >> 8));

			frame[(channelID + level + sampleStep * 2)] = ((byte)positiveWave[2]);
			frame[(channelID + level + sampleStep * 2 + 1)] = ((byte)(positiveWave[2] >> 8));

			frame[(channelID + level + sampleStep * 3)] = ((byte)positiveWave[1]);
			frame[(channelID + level + sampleStep * 3 + 1)] = ((byte)(positiveWave[1] >> 8));

			frame[(channelID + level + sampleStep * 4)] = ((byte)positiveWave[0]);
			frame[(channelID + level + sampleStep * 4 + 1)] = ((byte)(positiveWave[0] >> 8));
		}
		int levelIndex = 0;
		int bit = 0;
		while (bit < 8) {
			// 1 << bit already gives 1 at bit 0, so the weights run 1, 2, 4 … 128 and bits go out
			// least significant first.
			int weight = bit == 0 ? 1 : 1 << bit;
			// Bit n fills slot n+1, so the data occupies slots 1 to 8 after the start pulse in
			// slot 0.
			levelIndex = (bit + 1) * steps;
			// A set bit gets a negative half wave and a clear bit a positive one; for 0x05, slots
			// 1 and 3 are negative.
			if ((weight & multiplexed) != 0)
			{
				for (int pos = levelIndex; pos < levelIndex + steps; pos += sampleStep * 5) {
					frame[(channelID + pos)] = ((byte)negativeWave[0]);
					frame[(channelID + pos + 1)] = ((byte)(negativeWave[0] >> 8));

					frame[(channelID + pos + sampleStep)] = ((byte)negativeWave[1]);
					frame[(channelID + pos + sampleStep + 1)] = ((byte)(negativeWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 2)] = ((byte)negativeWave[2]);
					frame[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(negativeWave[2] >> 8));

					frame[(channelID + pos + sampleStep * 3)] = ((byte)negativeWave[1]);
					frame[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(negativeWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 4)] = ((byte)negativeWave[0]);
					frame[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(negativeWave[0] >> 8));
				}
			}
			else
				for (int pos = levelIndex; pos < levelIndex + steps; pos += sampleStep * 5) {
					frame[(channelID + pos)] = ((byte)positiveWave[0]);
					frame[(channelID + pos + 1)] = ((byte)(positiveWave[0] >> 8));

					frame[(channelID + pos + sampleStep)] = ((byte)positiveWave[1]);
					frame[(channelID + pos + sampleStep + 1)] = ((byte)(positiveWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 2)] = ((byte)positiveWave[2]);
					frame[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(positiveWave[2] >> 8));

					frame[(channelID + pos + sampleStep * 3)] = ((byte)positiveWave[1]);
					frame[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(positiveWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 4)] = ((byte)positiveWave[0]);
					frame[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(positiveWave[0] >> 8));
				}
			bit += 1;
		}
		// The trailer begins at slot 9 (180 bytes when sampleStep is 4), and the frame must hold
		// channelID + limit + 4*sampleStep + 1 bytes.
		levelIndex = steps * 9;
		for (int pos = levelIndex; pos < limit; pos += sampleStep * 5) {
			frame[(channelID + pos)] = ((byte)negativeWave[0]);
			frame[(channelID + pos + 1)] = ((byte)(negativeWave[0] >> 8));

			frame[(channelID + pos + sampleStep)] = ((byte)negativeWave[1]);
			frame[(channelID + pos + sampleStep + 1)] = ((byte)(negativeWave[1] >> 8));

			frame[(channelID + pos + sampleStep * 2)] = ((byte)negativeWave[2]);
			frame[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(negativeWave[2] >> 8));

			frame[(channelID + pos + sampleStep * 3)] = ((byte)negativeWave[1]);
			frame[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(negativeWave[1] >> 8));

			frame[(channelID + pos + sampleStep * 4)] = ((byte)negativeWave[0]);
			frame[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(negativeWave[0] >> 8));
		}
	}

	/**
	 * Static, so it reflects the latest completed exchange on any instance.
	 */
	public static int getReceivedFrames() {
		return receivedFrames;
	}

	public static int clearParam(CardRequest request){
		request.param = 0;
		return 0;
	}
	/**
	 * Same slot layout as writeTones but with every polarity swapped: negative start pulse,
	 * positive half waves for set bits, negative for clear bits, and a positive trailer.
	 */
	private void writeTonesInverted(byte multiplexed, byte[] frame) {
		int steps = sampleStep * 5;
		short[] positiveWave = { 24576, 28736, 32767 };
		short[] negativeWave = { -24576, -28737, -32768 };
		for (int level = 0; level < steps; level += sampleStep * 5) {
			frame[(channelID + level)] = ((byte)negativeWave[0]);
			frame[(channelID + level + 1)] = ((byte)(negativeWave[0] >> 8));

			frame[(channelID + level + sampleStep)] = ((byte)negativeWave[1]);
			frame[(channelID + level + sampleStep + 1)] = ((byte)(negativeWave[1] >> 8));

			frame[(channelID + level + sampleStep * 2)] = ((byte)negativeWave[2]);
			frame[(channelID + level + sampleStep * 2 + 1)] = ((byte)(negativeWave[2] >> 8));

			frame[(channelID + level + sampleStep * 3)] = ((byte)negativeWave[1]);
			frame[(channelID + level + sampleStep * 3 + 1)] = ((byte)(negativeWave[1] >> 8));

			frame[(channelID + level + sampleStep * 4)] = ((byte)negativeWave[0]);
			frame[(channelID + level + sampleStep * 4 + 1)] = ((byte)(negativeWave[0] >> 8));
		}
		int levelIndex = 0;
		int bit = 0;
		while (bit < 8) {
			int weight = bit == 0 ? 1 : 1 << bit;
			levelIndex = (bit + 1) * steps;
			if ((weight & multiplexed) != 0)
			{
				for (int pos = levelIndex; pos < levelIndex + steps; pos += sampleStep * 5) {
					frame[(channelID + pos)] = ((byte)positiveWave[0]);
					frame[(channelID + pos + 1)] = ((byte)(positiveWave[0] >> 8));

					frame[(channelID + pos + sampleStep)] = ((byte)positiveWave[1]);
					frame[(channelID + pos + sampleStep + 1)] = ((byte)(positiveWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 2)] = ((byte)positiveWave[2]);
					frame[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(positiveWave[2] >> 8));

					frame[(channelID + pos + sampleStep * 3)] = ((byte)positiveWave[1]);
					frame[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(positiveWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 4)] = ((byte)positiveWave[0]);
					frame[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(positiveWave[0] >> 8));
				}
			}
			else
				for (int pos = levelIndex; pos < levelIndex + steps; pos += sampleStep * 5) {
					frame[(channelID + pos)] = ((byte)negativeWave[0]);
					frame[(channelID + pos + 1)] = ((byte)(negativeWave[0] >> 8));

					frame[(channelID + pos + sampleStep)] = ((byte)negativeWave[1]);
					frame[(channelID + pos + sampleStep + 1)] = ((byte)(negativeWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 2)] = ((byte)negativeWave[2]);
					frame[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(negativeWave[2] >> 8));

					frame[(channelID + pos + sampleStep * 3)] = ((byte)negativeWave[1]);
					frame[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(negativeWave[1] >> 8));

					frame[(channelID + pos + sampleStep * 4)] = ((byte)negativeWave[0]);
					frame[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(negativeWave[0] >> 8));
				}
			bit += 1;
		}
		levelIndex = steps * 9;
		for (int pos = levelIndex; pos < limit; pos += sampleStep * 5) {
			frame[(channelID + pos)] = ((byte)positiveWave[0]);
			frame[(channelID + pos + 1)] = ((byte)(positiveWave[0] >> 8));

			frame[(channelID + pos + sampleStep)] = ((byte)positiveWave[1]);
			frame[(channelID + pos + sampleStep + 1)] = ((byte)(positiveWave[1] >> 8));

			frame[(channelID + pos + sampleStep * 2)] = ((byte)positiveWave[2]);
			frame[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(positiveWave[2] >> 8));

			frame[(channelID + pos + sampleStep * 3)] = ((byte)positiveWave[1]);
			frame[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(positiveWave[1] >> 8));

			frame[(channelID + pos + sampleStep * 4)] = ((byte)positiveWave[0]);
			frame[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(positiveWave[0] >> 8));
		}
	}
	/**
	 * Writes the 32-sample phaseRamp twice, 64 samples in all; with a sampleStep of 4 that is 256
	 * bytes from channelID.
	 */
	private void writePreamble(byte[] frame) {
		int offset = 0;
		for (int repeat = 0; repeat < 2; repeat++) {
			for (int i = 0; i < 32; i++) {
				frame[(channelID + offset)] = ((byte)phaseRamp[i]);
				frame[(channelID + offset + 1)] = ((byte)(phaseRamp[i] >> 8));
				offset += sampleStep;
			}
		}
	}
	// Maps (length + 6) / 2 onto one of the block sizes 10, 15, 25 or 40.
	private static int bucketFor(int liters)
	{
		// Worked values: 20 gives 13 and returns 15; 40 gives 23 and returns 25; 70 gives 38 and
		// returns 40; 15 gives 10 and returns 10. Every half above 40 returns 25: 41 to 44 are not
		// multiples of 15, and 45 and above take the first branch. Negative inputs return 10.
		int divisorb = (liters + 6) / 2;
		if (divisorb > 10) {
			if (divisorb <= 15)
				divisorb = 15;
			else if (divisorb <= 25)
				divisorb = 25;
			else if (divisorb <= 40)
				divisorb = 40;
			else if (divisorb / 15 > 2)
				divisorb = divisorb / 25 > 2 ? 25 : divisorb % 25 == 0 ? 25 : 25;
			else
				divisorb = divisorb % 15 == 0 ? 15 : 25;
		}
		else {
			divisorb = 10;
		}

		return divisorb;
	}
	// Writes one byte, most significant bit first, as eight 8-sample symbols with phase changes on set bits.
	private void writeDataBits(byte octet, byte[] fragment) {
		// Each bit fills eight samples, so the loops below run once per bit.
		int bitSteps = sampleStep << 3;
		int k = 0;
		while (k < 8) {
			// For k = 0 both sides of the test give 128, so the mask runs 128 down to 1 and sends
			// the most significant bit first.
			boolean bitSet = ((k == 0 ? 128 : 1 << 8 - k - 1) & octet) != 0;
			// A set bit writes phaseB and sets state (1,0) when currentPolarity is 0; it writes
			// phaseBInverse and sets (0,1) when currentPolarity is 1. Starting from (0,0), bits
			// 1,1,1 give phaseB, phaseBInverse, phaseB.
			if (bitSet) {
				if (currentPolarity == 1) {
					prevPolarity = 1;

					currentPolarity = 0;
				}
				else if (prevPolarity == 1) {
					prevPolarity = 0;
				}
				if (prevPolarity == 0) {
					currentPolarity = 1;
				}
				if (prevPolarity == 0) {
					for (int pos = k * bitSteps; pos < (k + 1) * bitSteps; pos += sampleStep * 8) {
						fragment[(channelID + pos)] = ((byte)phaseB[0]);
						fragment[(channelID + pos + 1)] = ((byte)(phaseB[0] >> 8));

						fragment[(channelID + pos + sampleStep)] = ((byte)phaseB[1]);
						fragment[(channelID + pos + sampleStep + 1)] = ((byte)(phaseB[1] >> 8));

						fragment[(channelID + pos + sampleStep * 2)] = ((byte)phaseB[2]);
						fragment[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(phaseB[2] >> 8));

						fragment[(channelID + pos + sampleStep * 3)] = ((byte)phaseB[3]);
						fragment[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(phaseB[3] >> 8));

						fragment[(channelID + pos + sampleStep * 4)] = ((byte)phaseB[4]);
						fragment[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(phaseB[4] >> 8));

						fragment[(channelID + pos + sampleStep * 5)] = ((byte)phaseB[5]);
						fragment[(channelID + pos + sampleStep * 5 + 1)] = ((byte)(phaseB[5] >> 8));

						fragment[(channelID + pos + sampleStep * 6)] = ((byte)phaseB[6]);
						fragment[(channelID + pos + sampleStep * 6 + 1)] = ((byte)(phaseB[6] >> 8));

						fragment[(channelID + pos + sampleStep * 7)] = ((byte)phaseB[7]);
						fragment[(channelID + pos + sampleStep * 7 + 1)] = ((byte)(phaseB[7] >> 8));
					}
				}
				else
					for (int pos = k * bitSteps; pos < (k + 1) * bitSteps; pos += sampleStep * 8) {
						fragment[(channelID + pos)] = ((byte)phaseBInverse[0]);
						fragment[(channelID + pos + 1)] = ((byte)(phaseBInverse[0] >> 8));

						fragment[(channelID + pos + sampleStep)] = ((byte)phaseBInverse[1]);
						fragment[(channelID + pos + sampleStep + 1)] = ((byte)(phaseBInverse[1] >> 8));

						fragment[(channelID + pos + sampleStep * 2)] = ((byte)phaseBInverse[2]);
						fragment[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(phaseBInverse[2] >> 8));

						fragment[(channelID + pos + sampleStep * 3)] = ((byte)phaseBInverse[3]);
						fragment[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(phaseBInverse[3] >> 8));

						fragment[(channelID + pos + sampleStep * 4)] = ((byte)phaseBInverse[4]);
						fragment[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(phaseBInverse[4] >> 8));

						fragment[(channelID + pos + sampleStep * 5)] = ((byte)phaseBInverse[5]);
						fragment[(channelID + pos + sampleStep * 5 + 1)] = ((byte)(phaseBInverse[5] >> 8));

						fragment[(channelID + pos + sampleStep * 6)] = ((byte)phaseBInverse[6]);
						fragment[(channelID + pos + sampleStep * 6 + 1)] = ((byte)(phaseBInverse[6] >> 8));

						fragment[(channelID + pos + sampleStep * 7)] = ((byte)phaseBInverse[7]);
						fragment[(channelID + pos + sampleStep * 7 + 1)] = ((byte)(phaseBInverse[7] >> 8));
					}
			} else {
				// A clear bit leaves both polarity fields unchanged and repeats phaseA in the
				// current sign.
				if (currentPolarity == 0) {
					for (int pos = k * bitSteps; pos < (k + 1) * bitSteps; pos += sampleStep * 8) {
						fragment[(channelID + pos)] = ((byte)phaseA[0]);
						fragment[(channelID + pos + 1)] = ((byte)(phaseA[0] >> 8));

						fragment[(channelID + pos + sampleStep)] = ((byte)phaseA[1]);
						fragment[(channelID + pos + sampleStep + 1)] = ((byte)(phaseA[1] >> 8));

						fragment[(channelID + pos + sampleStep * 2)] = ((byte)phaseA[2]);
						fragment[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(phaseA[2] >> 8));

						fragment[(channelID + pos + sampleStep * 3)] = ((byte)phaseA[3]);
						fragment[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(phaseA[3] >> 8));

						fragment[(channelID + pos + sampleStep * 4)] = ((byte)phaseA[4]);
						fragment[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(phaseA[4] >> 8));

						fragment[(channelID + pos + sampleStep * 5)] = ((byte)phaseA[5]);
						fragment[(channelID + pos + sampleStep * 5 + 1)] = ((byte)(phaseA[5] >> 8));

						fragment[(channelID + pos + sampleStep * 6)] = ((byte)phaseA[6]);
						fragment[(channelID + pos + sampleStep * 6 + 1)] = ((byte)(phaseA[6] >> 8));

						fragment[(channelID + pos + sampleStep * 7)] = ((byte)phaseA[7]);
						fragment[(channelID + pos + sampleStep * 7 + 1)] = ((byte)(phaseA[7] >> 8));
					}
				}
				else {
					for (int pos = k * bitSteps; pos < (k + 1) * bitSteps; pos += sampleStep * 8) {
						fragment[(channelID + pos)] = ((byte)phaseAInverse[0]);
						fragment[(channelID + pos + 1)] = ((byte)(phaseAInverse[0] >> 8));

						fragment[(channelID + pos + sampleStep)] = ((byte)phaseAInverse[1]);
						fragment[(channelID + pos + sampleStep + 1)] = ((byte)(phaseAInverse[1] >> 8));

						fragment[(channelID + pos + sampleStep * 2)] = ((byte)phaseAInverse[2]);
						fragment[(channelID + pos + sampleStep * 2 + 1)] = ((byte)(phaseAInverse[2] >> 8));

						fragment[(channelID + pos + sampleStep * 3)] = ((byte)phaseAInverse[3]);
						fragment[(channelID + pos + sampleStep * 3 + 1)] = ((byte)(phaseAInverse[3] >> 8));

						fragment[(channelID + pos + sampleStep * 4)] = ((byte)phaseAInverse[4]);
						fragment[(channelID + pos + sampleStep * 4 + 1)] = ((byte)(phaseAInverse[4] >> 8));

						fragment[(channelID + pos + sampleStep * 5)] = ((byte)phaseAInverse[5]);
						fragment[(channelID + pos + sampleStep * 5 + 1)] = ((byte)(phaseAInverse[5] >> 8));

						fragment[(channelID + pos + sampleStep * 6)] = ((byte)phaseAInverse[6]);
						fragment[(channelID + pos + sampleStep * 6 + 1)] = ((byte)(phaseAInverse[6] >> 8));

						fragment[(channelID + pos + sampleStep * 7)] = ((byte)phaseAInverse[7]);
						fragment[(channelID + pos + sampleStep * 7 + 1)] = ((byte)(phaseAInverse[7] >> 8));
					}

				}

			}
			k += 1;
		}
	}
	/**
	 * Writes one eight-sample phaseA symbol at the start of the frame, inverted when
	 * currentPolarity is 1, and leaves the polarity fields unchanged.
	 */
	private void writeHeader(byte[] frame) {
		if (currentPolarity == 0) {
			frame[(channelID + 0 + 0)] = ((byte)phaseA[0]);
			frame[(channelID + 0 + 0 + 1)] = ((byte)(phaseA[0] >> 8));

			frame[(channelID + 0 + sampleStep)] = ((byte)phaseA[1]);
			frame[(channelID + 0 + sampleStep + 1)] = ((byte)(phaseA[1] >> 8));

			frame[(channelID + 0 + sampleStep * 2)] = ((byte)phaseA[2]);
			frame[(channelID + 0 + sampleStep * 2 + 1)] = ((byte)(phaseA[2] >> 8));

			frame[(channelID + 0 + sampleStep * 3)] = ((byte)phaseA[3]);
			frame[(channelID + 0 + sampleStep * 3 + 1)] = ((byte)(phaseA[3] >> 8));

			frame[(channelID + 0 + sampleStep * 4)] = ((byte)phaseA[4]);
			frame[(channelID + 0 + sampleStep * 4 + 1)] = ((byte)(phaseA[4] >> 8));

			frame[(channelID + 0 + sampleStep * 5)] = ((byte)phaseA[5]);
			frame[(channelID + 0 + sampleStep * 5 + 1)] = ((byte)(phaseA[5] >> 8));

			frame[(channelID + 0 + sampleStep * 6)] = ((byte)phaseA[6]);
			frame[(channelID + 0 + sampleStep * 6 + 1)] = ((byte)(phaseA[6] >> 8));

			frame[(channelID + 0 + sampleStep * 7)] = ((byte)phaseA[7]);
			frame[(channelID + 0 + sampleStep * 7 + 1)] = ((byte)(phaseA[7] >> 8));
		}
		else {
			frame[(channelID + 0 + 0)] = ((byte)phaseAInverse[0]);
			frame[(channelID + 0 + 0 + 1)] = ((byte)(phaseAInverse[0] >> 8));

			frame[(channelID + 0 + sampleStep)] = ((byte)phaseAInverse[1]);
			frame[(channelID + 0 + sampleStep + 1)] = ((byte)(phaseAInverse[1] >> 8));

			frame[(channelID + 0 + sampleStep * 2)] = ((byte)phaseAInverse[2]);
			frame[(channelID + 0 + sampleStep * 2 + 1)] = ((byte)(phaseAInverse[2] >> 8));

			frame[(channelID + 0 + sampleStep * 3)] = ((byte)phaseAInverse[3]);
			frame[(channelID + 0 + sampleStep * 3 + 1)] = ((byte)(phaseAInverse[3] >> 8));

			frame[(channelID + 0 + sampleStep * 4)] = ((byte)phaseAInverse[4]);
			frame[(channelID + 0 + sampleStep * 4 + 1)] = ((byte)(phaseAInverse[4] >> 8));

			frame[(channelID + 0 + sampleStep * 5)] = ((byte)phaseAInverse[5]);
			frame[(channelID + 0 + sampleStep * 5 + 1)] = ((byte)(phaseAInverse[5] >> 8));

			frame[(channelID + 0 + sampleStep * 6)] = ((byte)phaseAInverse[6]);
			frame[(channelID + 0 + sampleStep * 6 + 1)] = ((byte)(phaseAInverse[6] >> 8));

			frame[(channelID + 0 + sampleStep * 7)] = ((byte)phaseAInverse[7]);
			frame[(channelID + 0 + sampleStep * 7 + 1)] = ((byte)(phaseAInverse[7] >> 8));
		}
	}
	public final int exchange(CardRequest request, DataBuffer buffer) {
		// The default param has ten characters, so it passes the length check (10/2 = 5).
		return exchange(request, "0000000000", buffer);
	}
	/**
	 * Returns 0 after a complete response, 1 on timeout or exception, and 2 when external storage
	 * is not mounted. It returns an error code when no wired headset is reported or when param is
	 * longer than 1200 bytes of hex text.
	 */
	public final int exchange(CardRequest request, String param, DataBuffer buffer){
		if (!audioManager.isWiredHeadsetOn()){
			return 0x80000000;
		}
		// Two characters per byte: a 2402-character param gives 1201 and is rejected.
		if (param.length() / 2 > 1200)
			return 0x80000000;
		// The increment and wrap run under this instance's lock: 7 becomes 8 and wraps to 1, so
		// after the first call the value is never 0.
		synchronized (this)
		{
			sequence += 1;
			if (sequence > 7) {
				sequence = 1;
			}
		}
		// Records whether the caller passed the request's default data.
		if (param.equals(request.defaultData)) {
			sameTag = true;
		}
		else {
			sameTag = false;
		}
		currentTag = param;
		streaming = true;
		retryCount = request.retryCount;
		// Queues the sender task on its own thread; the lock matches every other post and
		// removeCallbacks call.
		synchronized (senderHandler) {
			senderHandler.post(sendTask);
		}
		try {
			// Pauses 5 ms before recording; an interrupt is printed and the call carries on.
			Thread.sleep(5L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// release() sets recorder to null; it is rebuilt here with the constructor's settings.
		if (recorder == null) {
			recorder = new AudioRecord(1, recordRate, recordChannelConfig, 2, minRecordBuffer);
		}

		// Marks fragment indexes already copied; an index comes from a byte checked to be
		// non-negative, so it stays within 0..127.
		byte[] seen = new byte[255];
		Arrays.fill(seen, (byte)0);
		if (!Environment.getExternalStorageState().equals("mounted"))
		{
			return 2;
		}
		try {
			// Local count of distinct fragments accepted in this call, separate from the frames
			// field.
			int frames = 0;
			// Drops any still-pending copy of sendTask and queues it again.
			if (lastSequence != sequence) {
				synchronized (senderHandler) {
					senderHandler.removeCallbacks(sendTask);
					senderHandler.post(sendTask);
				}
			}
			// Resets the counter and the decoder before recording starts so earlier audio does not
			// count toward this exchange.
			silentCount = 0;
			decoder.reset();
			recorder.startRecording();
			int receivedLen = 0;
			int readLen = 0;
			// With expectedFrames 1 the budget is 80 empty reads; after a 3-fragment response it
			// becomes 240 for later calls too.
			while (silentCount < expectedFrames * 80) {
				// The read's return value is ignored; readLen grows by bufferSize on each pass and
				// gives decodeFrames a running total.
				recorder.read(recordBuffer, 0, bufferSize);
				readLen = bufferSize + readLen;
				if ((decoder.decodeFrames(recordBuffer, bufferSize, sensitivity, readLen))) {
					for (int k = 0; k < decoder.frameCount; k++) {
						// sequence number carried in bits 3..5 of the third byte
						currentCode = (byte)((decoder.frames[k][2] & 0x38) >> 3);

						// Byte 3 holds the announced fragment total; a frame is used only while
						// fewer distinct fragments than that total have been collected and its
						// sequence field equals the current sequence.
						if ((frames < decoder.frames[k][3]) && (currentCode == sequence))
						{
							int index = decoder.frames[k][4];
							int frameLen = decoder.frameLengths[k];
							// A negative index byte, or a length larger than the frame array,
							// skips the frame.
							if (index < 0 || frameLen > decoder.frames[k].length) {
								continue;
							}
							if (seen[index] == 0) {
								// Fragment 0 copies frameLen-8 bytes from offset 8, after its 2
								// length bytes; the others copy frameLen-5 bytes from offset 5.
								// With frameLen 40, fragment 0 fills bytes 0..31, fragment 1 fills
								// 32..66 and fragment 2 starts at 67. This placement assumes every
								// fragment shares one frameLen.
								int copyLen = index == 0 ? frameLen - 5 - 3 : frameLen - 5;
								long dest = index == 0 ? 0L : (long)(frameLen - 5 - 3) + (long)(index - 1) * copyLen;
								// Uses long arithmetic so a large index cannot overflow the bound
								// test; a fragment that would not fit is skipped and not marked as
								// seen.
								if (copyLen < 0 || dest < 0 || dest + copyLen > buffer.buffer.length) {
									continue;
								}
								int parsedLen = receivedLen;
								if (index == 0) {
									// Bytes 6 and 7 are turned into hex text and parsed in base 16
									// to give the total response length; a value larger than the
									// buffer skips the frame.
									parsedLen = Integer.parseInt(HexUtil.toHexString(new byte[] { decoder.frames[k][6], decoder.frames[k][7] }), 16);
									if (parsedLen > buffer.buffer.length) {
										continue;
									}
								}
								frames++;

								// Updated from every accepted fragment, not only fragment 0.
								firstFrameLength = frameLen - 5 - 3;
								if (index == 0) {
									receivedLen = parsedLen;
									System.arraycopy(decoder.frames[k], 8, buffer.buffer, 0, copyLen);
								}
								else {
									System.arraycopy(decoder.frames[k], 5, buffer.buffer, (int)dest, copyLen);
								}
								seen[index] = 1;
							}
							// Raises the shared expectedFrames to the largest total announced so
							// far.
							if (expectedFrames <= (decoder.frames[k][3]))
								expectedFrames = decoder.frames[k][3];
							// Completes once the distinct-fragment count equals the announced
							// total. It stops recording, cancels the sender task and stores the
							// statusWord result in buffer.offset. dataLength then shrinks by 2, so
							// a 300-byte response reports 298.
							if (frames == (decoder.frames[k][3])) {
								receivedFrames = frames;
								streaming = false;
								recorder.stop();
								buffer.dataLength = receivedLen;
								byte[] respBytes = new byte[receivedLen];
								System.arraycopy(buffer.buffer, 0, respBytes, 0, receivedLen);
								synchronized (senderHandler) {
									senderHandler.removeCallbacks(sendTask);
								}
								buffer.offset = HexUtil.statusWord(buffer.buffer, buffer.dataLength);
								buffer.dataLength -= 2;
								return 0;
							}
						}
					}
				} else {
					// Reads that decode frames without finishing the response leave this counter
					// unchanged.
					silentCount++;
					if (silentCount >= expectedFrames * 80) {
						streaming = false;
						if (recorder != null) {
							recorder.stop();
						}
						synchronized (senderHandler) {
							senderHandler.removeCallbacks(sendTask);
						}
						return 1;
					}
				}
			}

			// Ends streaming and recording when the loop condition fails.
			streaming = false;
			synchronized (senderHandler)
			{
				senderHandler.removeCallbacks(sendTask);
			}
			if (recorder != null)
			{
				recorder.stop();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Teardown for every path that leaves the loop without a complete response.
		streaming = false;
		if (recorder != null)
		{
			recorder.stop();
		}
		synchronized (senderHandler)
		{
			senderHandler.removeCallbacks(sendTask);
		}
		return 1;
	}
	/**
	 * Plays the bytes through the 16-bit player, then reads and discards expectedFrames times 30
	 * recorder buffers. It returns 0 even when playback threw, and an error code for an empty
	 * array.
	 */
	public final int transmit(byte[] request) {
		if (request.length <= 0) {
			return 0x80000000;
		}
		try
		{
			// play() comes before write(); any failure, including a null player after release(),
			// is printed and not returned.
			player.play();
			player.write(request, 0, request.length);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (recorder == null)
		{
			recorder = new AudioRecord(1, recordRate, recordChannelConfig, 2, minRecordBuffer);
		}
		if (!Environment.getExternalStorageState().equals("mounted"))
		{
			return 2;
		}
		try {
			// Each read raises the counter, so the drain is exactly expectedFrames*30 reads;
			// nothing read here is decoded.
			silentCount = 0;
			decoder.reset();
			while (silentCount < expectedFrames * 30) {
				recorder.read(recordBuffer, 0, bufferSize);
				silentCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * index must be 0..63 and frameLength at most 100, or System.arraycopy throws; a frameLength
	 * of 0 returns an empty array.
	 */
	public final byte[] getFrame(int index)
	{
		byte[] frame = new byte[frameLength];
		System.arraycopy(frames[index], 0, frame, 0, frameLength);
		return frame;
	}
	/**
	 * Copies decoder.responseLength bytes of the chosen decoded response into a new array.
	 */
	public final byte[] getResponse(int index)
	{
		byte[] response = new byte[decoder.responseLength];
		System.arraycopy(decoder.responses[index], 0, response, 0, decoder.responseLength);
		return response;
	}
	/**
	 * exchange and transmit recreate recorder when it is null, but player and the sender thread
	 * are not rebuilt after this call.
	 */
	public final void release()
	{
		if (recorder != null)
		{
			recorder.release();
			recorder = null;
		}
		if (player != null)
		{
			player.release();
			player = null;
		}
		if (senderThread != null)
		{
			senderThread.quit();
			senderThread = null;
		}
	}
}

/*
 * Computes SHA-1 digests of byte arrays, with sha1Hex as the only public entry point. Each run
 * resets digestState from initialDigest, then pads the input to whole 64-byte blocks with a 0x80
 * byte, zeros and a big-endian 64-bit bit count. For each block it loads 16 big-endian words into
 * messageSchedule, expands them to 80, runs four groups of 20 rounds and adds the result into
 * digestState. updateDigest, digestBytes and sha1Hex each carry the full padding and compression
 * inline and differ only in what they return. Every run writes the instance arrays, so one
 * instance should serve one call at a time.
 */
package com.seltarix.apdu;

public final class Sha1Hasher {

	/**
	 * Standard SHA-1 starting words, copied into digestState at the start of every run and never
	 * changed.
	 */
	private final int[] initialDigest;
	/**
	 * Running five-word digest; each block adds its round output into it.
	 */
	private int[] digestState;
	/**
	 * Words 0 to 15 come from the block and 16 to 79 are expanded from them; all 80 are zeroed
	 * after each block.
	 */
	private int[] messageSchedule; // Expanded message schedule (80 words);

	public Sha1Hasher() {
		this.initialDigest  = new int[]
		     {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};
		this.digestState    = new int[5];
		this.messageSchedule = new int[80];
	}

	/**
	 * Rotates val left by shift bits, with shift as the first argument; rotateLeft(1, 0x80000000)
	 * gives 1. The >>> keeps the wrapped-around bits free of sign copies.
	 */
	private static int rotateLeft(int shift, int val) {
		return (val << shift) | (val >>> (32 - shift));
	} // rotateLeft
	
	/**
	 * Takes C where B has a 1 bit and D where B has a 0 bit; rounds 0 to 19 use the same
	 * expression inline.
	 */
	private static int choose(int B, int C, int D) {
		return (B & C) | (~B & D);
	} // choose

	/**
	 * Each byte is masked with 0xff so sign extension can't spill into higher bits; bytes 01 02 03
	 * 04 give 0x01020304.
	 */
	private static int readBigEndianInt(byte[] bytes, int offset) {
		return  ((bytes[offset + 0] & 0xff) << 24) |
				((bytes[offset + 1] & 0xff) << 16) |
				((bytes[offset + 2] & 0xff) << 8)  |
					(bytes[offset + 3] & 0xff);
	} // readBigEndianInt

	private static String byteToHex(byte b) {
		char[] table = {'0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		// The byte is sign-extended when widened, so each nibble is masked after the >>>; (byte)
		// 0xab gives "ab".
		char[] temp = {table[(b >>> 4) & 0x0f], table[b & 0x0f]};
		return new String(temp);
	} // byteToHex	

	/**
	 * Expects words 0 to 15 of messageSchedule to be loaded for one block before the call. It
	 * expands them, compresses, and adds the result into digestState.
	 */
	private void processBlock() {
		int A, B, C, D, E, i, temp;
		int[] W = this.messageSchedule;
		int[] M = this.digestState;

		// Each new word is the XOR of four earlier words rotated left by 1, filling the schedule
		// to 80 words.
		for (i = 16; i <= 79; i++) {
			temp = W[i - 3] ^ W[i - 8] ^ W[i - 14] ^ W[i - 16];
			temp = rotateLeft(1, temp);
			W[i] = temp;
		} // for;		

		// H is a copy, so A to E start from the current digest before the rounds change them.
		int[] H = new int[5];
		for (i = 0; i < H.length; i++) H[i] = M[i];
		
		// Initialize A - E;
		A = H[0];
		B = H[1];
		C = H[2];
		D = H[3];
		E = H[4];
		
		// Main Loop;
		for (i = 0; i <= 19; i++) {
			temp  = rotateLeft(5, A);
			temp += (B & C) | (~B & D);
			temp += E + W[i] + 0x5a827999;
			// Shifts the five working words one place per round. Int addition wraps mod 2^32,
			// which the rounds rely on.
			E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
		} // for; 
		
		// Rounds 20 to 39 use the parity of B, C and D with their own constant.
		for (i = 20; i <= 39; i++) {
			temp  = rotateLeft(5, A);
			temp += (B ^ C ^ D);
			temp += E + W[i] + 0x6ed9eba1;
			E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
		} // for;
		
		// Rounds 40 to 59 use the majority function.
		for (i = 40; i <= 59; i++) {
			temp  = rotateLeft(5, A);
			temp += (B & C) | (B & D) | (C & D);
			temp += E + W[i] + 0x8f1bbcdc;
			E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
		} // for;
		
		// Rounds 60 to 79 use parity again, with the last constant.
		for (i = 60; i <= 79; i++) {
			temp  = rotateLeft(5, A);
			temp += (B ^ C ^ D);
			temp += E + W[i] + 0xca62c1d6;
			E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
		} // for;
		
		int[] state = {A, B, C, D, E};
		// Adds the round output into the digest, then clears the schedule so no words carry over
		// to the next block.
		for (i = 0; i < state.length; i++) M[i] += state[i];
		for (i = 0; i < W.length; i++) 	  W[i] = 0;
	} // processBlock		
	
	private static void writeBigEndianInt(int val, byte[] bytes, int offset) {
		// The cast keeps only the low 8 bits, so >> here and >>> below yield the same byte;
		// 0x01020304 writes 01 02 03 04 starting at offset.
		bytes[offset + 0] = (byte)(val >> 24);
		bytes[offset + 1] = (byte)(val >>> 16);
		bytes[offset + 2] = (byte)(val >>> 8);
		bytes[offset + 3] = (byte)(val);

		return;
	} // writeBigEndianInt

	
	private static byte[] hexToBytes(String hexString) {
		// Odd-length input returns null. Otherwise each pair of characters is parsed in base 16,
		// so "0aff" gives {0x0a, (byte) 0xff}.
		if(hexString.length() % 2 != 0) return null;
		
		byte[] bytes = new byte[hexString.length() / 2];
		StringBuffer temp = new StringBuffer(2);
		for(int i = 0, c = 0; i < hexString.length(); i++, c++) {
			temp.insert(0, hexString.charAt(i));
			temp.insert(1, hexString.charAt(i + 1));
			bytes[c] = (byte)Integer.parseInt(temp.toString(), 16);
			// i is advanced a second time here, so each iteration consumes two characters while c
			// counts output bytes.
			temp.delete(0, 2); i++;
		} // for;
		return bytes;
	} // hexToBytes
	
	private static int parity(int B, int C, int D) {
		return B ^ C ^ D;
	} // parity
	
	/**
	 * Runs the same padding and compression as sha1Hex but leaves the digest only in digestState.
	 * It returns 20, the digest length in bytes.
	 */
	private int updateDigest(byte[] buffer) {
		System.arraycopy(this.initialDigest, 0, this.digestState, 0, this.initialDigest.length);
	
		byte[] messageBlock;
		int mdi, lengthOfLastBlock;
		long messageLength;
		
		messageLength = buffer.length;
		// mdi is the length of the partial final block; it decides whether the 8-byte length still
		// fits after the 0x80 byte.
		mdi = (int)messageLength % 64;
	
		if (mdi < 56)  {
			// For a 3-byte input, mdi is 3 and 52 zeros follow in one 64-byte block: 0x80 at index
			// 3, zeros at 4 to 55, length at 56 to 63. An empty input likewise gets one block,
			// with 0x80 at index 0.
			lengthOfLastBlock = 55 - mdi;
			messageBlock = new byte[buffer.length - mdi + 64];
		} else if (mdi == 56) {
			// With mdi 56 the length no longer fits, so a second block is added: 0x80 at 56, 63
			// zeros, and the length at 120 to 127.
			lengthOfLastBlock = 63;
			messageBlock = new byte[buffer.length + 8 + 64];
		} else {
			// For mdi 57 to 63, take 60: 0x80 sits at 60, 59 zeros fill up to index 119, and the
			// length takes 120 to 127 of 128 bytes.
			lengthOfLastBlock = (63 - mdi) + 56;
			messageBlock = new byte[buffer.length + (64 - mdi) + 64];
		} // if

		// Copy in the message;
		System.arraycopy(buffer, 0, messageBlock, 0, buffer.length);
	
		// Step 1: Append padding bits;
		int index = buffer.length;
		messageBlock[index] = (byte)0x80;
		index++;
		for (int i = 0; i < lengthOfLastBlock; i++) {
			messageBlock[index] = (byte)0x0;
			index++;
		} // for;

		// Converts the byte count to a bit count; 3 bytes give 24, so the last length byte written
		// is 0x18.
		messageLength = messageLength << 3;
		// lowerLength holds the two lowest length bytes, which are written last to finish the
		// big-endian 64-bit count.
		byte[] lowerLength = {(byte)(messageLength & 0xff),
							  (byte)((messageLength >> 8) & 0xff)};
		
		messageBlock[index]     = (byte)(messageLength >> 56); index++;	
		messageBlock[index]     = (byte)((messageLength >> 48) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 40) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 32) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 24) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 16) & 0xff); index++;
		messageBlock[index]     = lowerLength[1]; index++;
		messageBlock[index]     = lowerLength[0]; index++;

		// messageLength is reused here as the number of 64-byte blocks.
		messageLength = messageBlock.length / 64;
		
		// Only W.length, 16, is read here; it bounds the per-block word loop.
		int W[] = new int[16];
		for (int r = 0; r < messageLength; r++) {
			for (int i = 0; i < W.length; i++) {
				// (r << 6) + (i << 2) is r*64 + i*4, so block 1, word 2 starts at byte 72.
				this.messageSchedule[i] = (((messageBlock[(r << 6) + (i << 2) + 0] & 0xff) << 24) |
											((messageBlock[(r << 6) + (i << 2) + 1] & 0xff) << 16) |
											((messageBlock[(r << 6) + (i << 2) + 2] & 0xff) << 8)  |
											 (messageBlock[(r << 6) + (i << 2) + 3] & 0xff));
			} // for;
			
			int A, B, C, D, E, i, temp;
			int[] W2 = this.messageSchedule;
			int[] M = this.digestState;
	
			for (i = 16; i <= 79; i++) {
				temp = W2[i - 3] ^ W2[i - 8] ^ W2[i - 14] ^ W2[i - 16];
				temp = rotateLeft(1, temp);
				W2[i] = temp;
			} // for;		
	
			int[] H = new int[5];
			for (i = 0; i < H.length; i++) H[i] = M[i];						
			
			// Initialize A - E;
			A = H[0];
			B = H[1];
			C = H[2];
			D = H[3];
			E = H[4];
			
			// Main Loop;
			for (i = 0; i <= 19; i++) {
				temp  = rotateLeft(5, A);
				temp += (B & C) | (~B & D);
				temp += E + W2[i] + 0x5a827999;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for; 
			
			for (i = 20; i <= 39; i++) {
				temp  = rotateLeft(5, A);
				temp += (B ^ C ^ D);
				temp += E + W2[i] + 0x6ed9eba1;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
			
			for (i = 40; i <= 59; i++) {
				temp  = rotateLeft(5, A);
				temp += (B & C) | (B & D) | (C & D);
				temp += E + W2[i] + 0x8f1bbcdc;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
			
			for (i = 60; i <= 79; i++) {
				temp  = rotateLeft(5, A);
				temp += (B ^ C ^ D);
				temp += E + W2[i] + 0xca62c1d6;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
		
			int[] state = {A, B, C, D, E};
			for (i = 0; i < state.length; i++) M[i] += state[i];
			for (i = 0; i < W2.length; i++) 	  W2[i] = 0;
		} // for;
		
		return 20;
	} // updateDigest
	
	private static String toHexCodes(String s) {
		String temp = "";
		// Appends each char's code in hex without padding: "A" gives "41", but a char below 0x10
		// gives a single digit.
		for(int i = 0; i < s.length(); i++) temp += Integer.toHexString(s.charAt(i));
		return temp;
	} // toHexCodes;
	
	/**
	 * Yields a 1 bit wherever at least two of B, C and D have one; rounds 40 to 59 inline the same
	 * expression.
	 */
	private static int majority(int B, int C, int D) {
		return (B & C) | (B & D) | (C & D);
	} // majority;
	
	/**
	 * Builds only the padded message, using the same sizing rules as the digest methods, and
	 * returns it.
	 */
	private static byte[] padMessage(byte[] buffer) {
		int messageLength, mdi, lengthOfLastBlock;
		byte[] messageBlock;

		messageLength = buffer.length;
		mdi = messageLength % 64;
	
		if (mdi < 56)  {
			lengthOfLastBlock = 55 - mdi;
			messageBlock = new byte[buffer.length - mdi + 64];
		} else if (mdi == 56) {
			lengthOfLastBlock = 63;
			messageBlock = new byte[buffer.length + 8 + 64];
		} else {
			lengthOfLastBlock = (63 - mdi) + 56;
			messageBlock = new byte[buffer.length + (64 - mdi) + 64];
		} // if

		// Copy in the message;
		System.arraycopy(buffer, 0, messageBlock, 0, messageLength);
	
		// Step 1: Append padding bits;
		int index = messageLength;
		messageBlock[index] = (byte)0x80;
		// Uses pre-increment: index stays on the 0x80 byte until the first zero moves it, so after
		// the loop it points at the last zero.
		for (int i = 0; i < lengthOfLastBlock; i++) messageBlock[++index] = (byte)0x0;

		// Step 2: Append length bits;
		long bitLength = (long) messageLength << 3;
		byte[] lowerLength = {(byte)(bitLength & 0xff),
							  (byte)((bitLength >> 8) & 0xff)};
		messageBlock[++index] = (byte)(bitLength >> 56);	
		messageBlock[++index] = (byte)((bitLength >> 48) & 0xff);
		messageBlock[++index] = (byte)((bitLength >> 40) & 0xff);
		messageBlock[++index] = (byte)((bitLength >> 32) & 0xff);
		messageBlock[++index] = (byte)((bitLength >> 24) & 0xff);
		messageBlock[++index] = (byte)((bitLength >> 16) & 0xff);
		messageBlock[++index] = lowerLength[1];
		messageBlock[++index] = lowerLength[0];
		
		return messageBlock;
	} // padMessage
	
	private static String bytesToHex(byte[] bytes) {
		char[] table = {'0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		String temp = "";
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			// Writes two lowercase hex digits per byte; {0x0a, (byte) 0xff} gives "0aff".
			temp += new String(new char[]{table[(b >>> 4) & 0x0f], table[b & 0x0f]});
		} // for;
		return temp;
	} // bytesToHex;

	/**
	 * Same run as sha1Hex, but returns the 20 raw digest bytes instead of hex.
	 */
	private byte[] digestBytes(byte[] buffer) {
		System.arraycopy(this.initialDigest, 0, this.digestState, 0, this.initialDigest.length);
	
		byte[] messageBlock;
		int mdi, lengthOfLastBlock;
		long messageLength;
		
		messageLength = buffer.length;
		mdi = (int)messageLength % 64;
	
		if (mdi < 56)  {
			lengthOfLastBlock = 55 - mdi;
			messageBlock = new byte[buffer.length - mdi + 64];
		} else if (mdi == 56) {
			lengthOfLastBlock = 63;
			messageBlock = new byte[buffer.length + 8 + 64];
		} else {
			lengthOfLastBlock = (63 - mdi) + 56;
			messageBlock = new byte[buffer.length + (64 - mdi) + 64];
		} // if

		// Copy in the message;
		System.arraycopy(buffer, 0, messageBlock, 0, buffer.length);
	
		// Step 1: Append padding bits;
		int index = buffer.length;
		messageBlock[index] = (byte)0x80;
		index++;
		for (int i = 0; i < lengthOfLastBlock; i++) {
			messageBlock[index] = (byte)0x0;
			index++;
		} // for;

		messageLength = messageLength << 3;
		byte[] lowerLength = {(byte)(messageLength & 0xff),
							  (byte)((messageLength >> 8) & 0xff)};
		
		messageBlock[index]     = (byte)(messageLength >> 56); index++;	
		messageBlock[index]     = (byte)((messageLength >> 48) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 40) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 32) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 24) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 16) & 0xff); index++;
		messageBlock[index]     = lowerLength[1]; index++;
		messageBlock[index]     = lowerLength[0]; index++;

		messageLength = messageBlock.length / 64;
		
		int W[] = new int[16];
		for (int r = 0; r < messageLength; r++) {
			for (int i = 0; i < W.length; i++) {
				this.messageSchedule[i] = (((messageBlock[(r << 6) + (i << 2) + 0] & 0xff) << 24) |
											((messageBlock[(r << 6) + (i << 2) + 1] & 0xff) << 16) |
											((messageBlock[(r << 6) + (i << 2) + 2] & 0xff) << 8)  |
											 (messageBlock[(r << 6) + (i << 2) + 3] & 0xff));
			} // for;
			
			int A, B, C, D, E, i, temp;
			int[] W2 = this.messageSchedule;
			int[] M = this.digestState;
	
			for (i = 16; i <= 79; i++) {
				temp = W2[i - 3] ^ W2[i - 8] ^ W2[i - 14] ^ W2[i - 16];
				temp = rotateLeft(1, temp);
				W2[i] = temp;
			} // for;		
	
			int[] H = new int[5];
			for (i = 0; i < H.length; i++) H[i] = M[i];						
			
			// Initialize A - E;
			A = H[0];
			B = H[1];
			C = H[2];
			D = H[3];
			E = H[4];
			
			// Main Loop;
			for (i = 0; i <= 19; i++) {
				temp  = rotateLeft(5, A);
				temp += (B & C) | (~B & D);
				temp += E + W2[i] + 0x5a827999;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for; 
			
			for (i = 20; i <= 39; i++) {
				temp  = rotateLeft(5, A);
				temp += (B ^ C ^ D);
				temp += E + W2[i] + 0x6ed9eba1;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
			
			for (i = 40; i <= 59; i++) {
				temp  = rotateLeft(5, A);
				temp += (B & C) | (B & D) | (C & D);
				temp += E + W2[i] + 0x8f1bbcdc;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
			
			for (i = 60; i <= 79; i++) {
				temp  = rotateLeft(5, A);
				temp += (B ^ C ^ D);
				temp += E + W2[i] + 0xca62c1d6;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
		
			int[] state = {A, B, C, D, E};
			for (i = 0; i < state.length; i++) M[i] += state[i];
			for (i = 0; i < W2.length; i++) 	  W2[i] = 0;
		} // for;
		
		byte output[] = new byte[20];
		// Writes each of the five digest words big-endian, four bytes each: word i fills bytes 4i
		// to 4i+3.
		for(int i = 0; i < this.digestState.length; i++) {
			output[(i << 2)] = (byte)(this.digestState[i] >> 24);
			output[(i << 2) + 1] = (byte)(this.digestState[i] >>> 16);
			output[(i << 2) + 2] = (byte)(this.digestState[i] >>> 8);
			output[(i << 2) + 3] = (byte)(this.digestState[i]);
		} // for;

		return output;
	} // digestBytes
	
	/**
	 * Returns the digest as 40 lowercase hex characters; an empty array gives
	 * da39a3ee5e6b4b0d3255bfef95601890afd80709.
	 */
	public final String sha1Hex(byte[] buffer) {
		// Resetting first keeps a previous call's digest out of this one.
		System.arraycopy(this.initialDigest, 0, this.digestState, 0, this.initialDigest.length);
	
		byte[] messageBlock;
		int mdi, lengthOfLastBlock;
		long messageLength;
		
		messageLength = buffer.length;
		mdi = (int)messageLength % 64;
	
		if (mdi < 56)  {
			lengthOfLastBlock = 55 - mdi;
			messageBlock = new byte[buffer.length - mdi + 64];
		} else if (mdi == 56) {
			lengthOfLastBlock = 63;
			messageBlock = new byte[buffer.length + 8 + 64];
		} else {
			lengthOfLastBlock = (63 - mdi) + 56;
			messageBlock = new byte[buffer.length + (64 - mdi) + 64];
		} // if

		// Copy in the message;
		System.arraycopy(buffer, 0, messageBlock, 0, buffer.length);
	
		// Step 1: Append padding bits;
		int index = buffer.length;
		messageBlock[index] = (byte)0x80;
		index++;
		for (int i = 0; i < lengthOfLastBlock; i++) {
			messageBlock[index] = (byte)0x0;
			index++;
		} // for;

		messageLength = messageLength << 3;
		byte[] lowerLength = {(byte)(messageLength & 0xff),
							  (byte)((messageLength >> 8) & 0xff)};
		
		messageBlock[index]     = (byte)(messageLength >> 56); index++;	
		messageBlock[index]     = (byte)((messageLength >> 48) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 40) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 32) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 24) & 0xff); index++;
		messageBlock[index]     = (byte)((messageLength >> 16) & 0xff); index++;
		messageBlock[index]     = lowerLength[1]; index++;
		messageBlock[index]     = lowerLength[0]; index++;

		messageLength = messageBlock.length / 64;
		
		int W[] = new int[16];
		for (int r = 0; r < messageLength; r++) {
			for (int i = 0; i < W.length; i++) {
				this.messageSchedule[i] = (((messageBlock[(r << 6) + (i << 2) + 0] & 0xff) << 24) |
											((messageBlock[(r << 6) + (i << 2) + 1] & 0xff) << 16) |
											((messageBlock[(r << 6) + (i << 2) + 2] & 0xff) << 8)  |
											 (messageBlock[(r << 6) + (i << 2) + 3] & 0xff));
			} // for;
			
			int A, B, C, D, E, i, temp;
			int[] W2 = this.messageSchedule;
			int[] M = this.digestState;
	
			for (i = 16; i <= 79; i++) {
				temp = W2[i - 3] ^ W2[i - 8] ^ W2[i - 14] ^ W2[i - 16];
				temp = rotateLeft(1, temp);
				W2[i] = temp;
			} // for;		
	
			int[] H = new int[5];
			for (i = 0; i < H.length; i++) H[i] = M[i];						
			
			// Initialize A - E;
			A = H[0];
			B = H[1];
			C = H[2];
			D = H[3];
			E = H[4];
			
			// Main Loop;
			for (i = 0; i <= 19; i++) {
				temp  = rotateLeft(5, A);
				temp += (B & C) | (~B & D);
				temp += E + W2[i] + 0x5a827999;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for; 
			
			for (i = 20; i <= 39; i++) {
				temp  = rotateLeft(5, A);
				temp += (B ^ C ^ D);
				temp += E + W2[i] + 0x6ed9eba1;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
			
			for (i = 40; i <= 59; i++) {
				temp  = rotateLeft(5, A);
				temp += (B & C) | (B & D) | (C & D);
				temp += E + W2[i] + 0x8f1bbcdc;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
			
			for (i = 60; i <= 79; i++) {
				temp  = rotateLeft(5, A);
				temp += (B ^ C ^ D);
				temp += E + W2[i] + 0xca62c1d6;
				E = D; D = C; C = rotateLeft(30, B); B = A; A = temp;
			} // for;
		
			int[] state = {A, B, C, D, E};
			for (i = 0; i < state.length; i++) M[i] += state[i];
			for (i = 0; i < W2.length; i++) 	  W2[i] = 0;
		} // for;
		
		byte[] output = new byte[20];
		for(int i = 0; i < this.digestState.length; i++) {
			output[(i << 2)] = (byte)(this.digestState[i] >> 24);
			output[(i << 2) + 1] = (byte)(this.digestState[i] >>> 16);
			output[(i << 2) + 2] = (byte)(this.digestState[i] >>> 8);
			output[(i << 2) + 3] = (byte)(this.digestState[i]);
		} // for;

		// Hex-encodes the 20 output bytes, masking each nibble after the sign-extending shift.
		String temp = "";
		char[] table = {'0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		for (int i = 0; i < output.length; i++) {
			byte b = output[i];
			temp += new String(new char[]{table[(b >>> 4) & 0x0f], table[b & 0x0f]});
		} // for;

		return temp;
	} // sha1Hex

} // Sha1Hasher;

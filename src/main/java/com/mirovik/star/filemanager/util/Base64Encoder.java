/*
 * Encodes byte arrays as standard Base64 text with '=' padding and no line breaks. A static
 * initializer fills the alphabet table and its reverse; encode hands the bytes to encodeToBytes,
 * which maps each 3-byte group to four alphabet characters and pads a trailing 1- or 2-byte group.
 */
package com.mirovik.star.filemanager.util;

/**
 * Base64 Encoder.
 */
public final class Base64Encoder {
    static final byte[] CRLF_BYTES = "\r\n".getBytes();

    /**
     * Reverse of the alphabet: indexed by ASCII code, holding each Base64 character's 6-bit value
     * and -1 for every other code.
     */
    private static byte[] DECODE_TABLE = new byte[255];
    /**
     * Alphabet indexed by 6-bit value: A-Z for 0-25, a-z for 26-51, 0-9 for 52-61, then '+' and
     * '/'.
     */
    private static byte[] ENCODE_TABLE = new byte[64];
    static {
        int i, j;
        for (i = 0; i < 255; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (byte) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (byte) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (byte) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    public static String encode(byte[] data) {	
        return new String(encodeToBytes(data));    	
    }

	private static byte[] encodeToBytes(byte[] data) {
		int totalBits = data.length * 8;
		int nn = totalBits % 24;
		// Get the tot number of 24 bit blocks
		int nBlocks = (totalBits / 24);
		// One 4-character group per full 3 bytes plus one padded group for a remainder; 5 bytes
		// give 1 block and remainder 16, so 8 output bytes, and an empty array gives an empty
		// result.
		byte[] out = new byte[(nn == 0) ? (nBlocks) * 4 : ((nBlocks + 1) * 4)];
		// Start encode main loop
		byte b1 = 0;
		byte b2 = 0;
		byte b3 = 0;		
		int outIndex = 0;
		int inIndex = 0;
		for (int i = 0; i < nBlocks; i++) {
			inIndex = i * 3;
			b1 = data[inIndex];
			b2 = data[inIndex + 1];
			b3 = data[inIndex + 2];
						
			byte b4 = (byte) (b2 & 15);
			byte b5 = (byte) (b1 & 3);						
			
			// Bytes are signed, so shifting a negative one drags in 1 bits that the XOR clears:
			// 0x80 (-128) shifts to -32, and XOR 0xc0 leaves 0x20, a valid index below 64.
			byte b1a = (byte) ((b1 & 0x80) == 0 ? b1 >> 2 : ((b1 >> 2) ^ 0xc0));
	        byte b2a = (byte) ((b2 & 0x80) == 0 ? b2 >> 4 : ((b2 >> 4) ^ 0xf0));
	        byte b3a = (byte) ((b3 & 0x80) == 0 ? b3 >> 6 : ((b3 >> 6) ^ 0xfc));

	        out[outIndex] = (byte) ENCODE_TABLE[b1a];
	        // For "Man" (0x4D 0x61 0x6E) the indices are 19, 1<<4|6 = 22, 1<<2|1 = 5 and 0x2E =
	        // 46, giving "TWFu".
	        out[outIndex + 1] = (byte) ENCODE_TABLE[b2a | (b5 << 4)];
	        out[outIndex + 2] = (byte) ENCODE_TABLE[b4 << 2 | b3a];
	        out[outIndex + 3] = (byte) ENCODE_TABLE[(b3 & 0x3f)];
	        outIndex += 4;			
		}
		// Encode the left-over bits if they exist
		int sXtra = nn;
		
		inIndex = nBlocks * 3;
		// One leftover byte yields two characters and "=="; two leftover bytes yield three and
		// "=".
		if (sXtra == 8) {
			b1 = data[inIndex];		

			byte b2a = (byte) (b1 & 3);
            byte b1a = (byte) ((b1 & 0x80) == 0 ? b1 >> 2 : ((b1 >> 2) ^ 0xc0));

			out[outIndex] = ENCODE_TABLE[b1a];
			out[outIndex + 1] = ENCODE_TABLE[b2a << 4];
			out[outIndex + 2] = (byte) '=';
			out[outIndex + 3] = (byte) '=';
		} else if (sXtra == 16) {
			b1 = data[inIndex];
            b2 = data[inIndex + 1];
			byte b4 = (byte) (b2 & 0x0f);
			byte b2a = (byte) (b1 & 3);
			byte b1a = (byte) ((b1 & 0x80) == 0 ? b1 >> 2 : ((b1 >> 2) ^ 0xc0));
            byte b3a = (byte) ((b2 & 0x80) == 0 ? b2 >> 4 : ((b2 >> 4) ^ 0xf0));
			out[outIndex] = ENCODE_TABLE[b1a];
			out[outIndex + 1] = ENCODE_TABLE[b3a | (b2a << 4)];
			out[outIndex + 2] = ENCODE_TABLE[b4 << 2];
			out[outIndex + 3] = (byte) '=';
		}
		return out;		
	}

}

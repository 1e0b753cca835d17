/*
 * Encodes bytes as Base64 text and decodes such text back to bytes. Each public call builds a
 * fresh Engine, so the bit accumulator and the eof, modulus, pos and buffer state it takes from
 * BaseCodec never carry over between calls. encodeBlock turns every 3 bytes into 4 alphabet
 * characters, decodeBlock turns every 4 alphabet characters into 3 bytes, and a call with a
 * negative length marks the end of input, where a partial group is flushed.
 */
package pl.allelin.p24lib.codec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base64 codec (standard alphabet, '=' padding) used for the PEM key body and the credential files.
 */
public final class Base64Codec {

	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII);
	/**
	 * Maps an ASCII code to its 6-bit value; every slot not filled from ALPHABET stays -1, which
	 * isInAlphabet reads as not Base64.
	 */
	private static final byte[] DECODE_TABLE = new byte[128];

	static {
		Arrays.fill(DECODE_TABLE, (byte) -1);
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	private Base64Codec() {
	}

	public static byte[] decode(byte[] data) {
		return new Engine().decode(data);
	}

	public static byte[] decode(String data) {
		return decode(data.getBytes(StandardCharsets.US_ASCII));
	}

	public static String encode(byte[] data) {
		return new String(new Engine().encode(data), StandardCharsets.US_ASCII);
	}

	private static final class Engine extends BaseCodec {

		private int bitWorkArea;

		Engine() {
			super(3, 4, 0, 0);
		}

		@Override
		void encodeBlock(byte[] in, int inPos, int inAvail) {
			if (eof) {
				return;
			}
			if (inAvail < 0) {
				eof = true;
				if (modulus == 0) {
					return;
				}
				ensureBufferSize(4);
				// One leftover byte is padded to two characters: for 'M' (77), 77>>2 is 19 ('T')
				// and (77<<4)&0x3f is 16 ('Q'), then two '=' give TQ==.
				if (modulus == 1) {
					buffer[pos++] = ALPHABET[(bitWorkArea >> 2) & 0x3f];
					buffer[pos++] = ALPHABET[(bitWorkArea << 4) & 0x3f];
					buffer[pos++] = PAD_DEFAULT;
				} else {
					buffer[pos++] = ALPHABET[(bitWorkArea >> 10) & 0x3f];
					buffer[pos++] = ALPHABET[(bitWorkArea >> 4) & 0x3f];
					buffer[pos++] = ALPHABET[(bitWorkArea << 2) & 0x3f];
				}
				buffer[pos++] = PAD_DEFAULT;
				return;
			}
			for (int i = 0; i < inAvail; i++) {
				modulus = (modulus + 1) % 3;
				bitWorkArea = (bitWorkArea << 8) + (in[inPos++] & 0xff);
				if (modulus == 0) {
					ensureBufferSize(4);
					buffer[pos++] = ALPHABET[(bitWorkArea >> 18) & 0x3f];
					buffer[pos++] = ALPHABET[(bitWorkArea >> 12) & 0x3f];
					buffer[pos++] = ALPHABET[(bitWorkArea >> 6) & 0x3f];
					buffer[pos++] = ALPHABET[bitWorkArea & 0x3f];
				}
			}
		}

		@Override
		void decodeBlock(byte[] in, int inPos, int inAvail) {
			if (eof) {
				return;
			}
			if (inAvail < 0) {
				eof = true;
			}
			for (int i = 0; i < inAvail; i++) {
				byte b = in[inPos++];
				if (b == PAD_DEFAULT) {
					eof = true;
					break;
				}
				if (isInAlphabet(b)) {
					modulus = (modulus + 1) % 4;
					bitWorkArea = (bitWorkArea << 6) + DECODE_TABLE[b];
					if (modulus == 0) {
						ensureBufferSize(3);
						buffer[pos++] = (byte) (bitWorkArea >> 16);
						buffer[pos++] = (byte) (bitWorkArea >> 8);
						buffer[pos++] = (byte) bitWorkArea;
					}
				}
			}
			// Two leftover characters hold 12 bits and give one byte, three hold 18 bits and give
			// two; a lone one gives nothing. TQ gives 19<<6 + 16 = 1232, and 1232>>4 = 77.
			if (eof && modulus > 1) {
				ensureBufferSize(2);
				if (modulus == 2) {
					buffer[pos++] = (byte) (bitWorkArea >> 4);
				} else {
					buffer[pos++] = (byte) (bitWorkArea >> 10);
					buffer[pos++] = (byte) (bitWorkArea >> 2);
				}
			}
		}

		@Override
		protected boolean isInAlphabet(byte octet) {
			// The sign check keeps bytes of 128 and above, negative in Java, from indexing the
			// table.
			return octet >= 0 && DECODE_TABLE[octet] != -1;
		}
	}
}

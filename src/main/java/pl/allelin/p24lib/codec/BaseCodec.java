/*
 * Base for Base-N codecs that turn a whole array into one growable output buffer. Subclasses
 * implement encodeBlock and decodeBlock, which write at pos after calling ensureBufferSize. A
 * second call with inAvail -1 marks the end of input so a partial block can be flushed. encode and
 * decode reset all state, make both calls, then copy the pos minus readPos unread bytes out
 * through readResults. Because the state lives in instance fields, one instance must not serve two
 * calls at once.
 */
package pl.allelin.p24lib.codec;

/**
 * Abstract superclass for Base-N encoders and decoders.
 */
public abstract class BaseCodec {

	private final int unencodedBlockSize;
	private final int encodedBlockSize;

	protected final int lineLength;
	private final int lineSeparatorLength;

	/**
	 * buffer holds the output, pos is the next write index and readPos the next unread index.
	 */
	protected byte buffer[];
	protected int pos;
	protected int readPos;

	protected boolean eof;
	protected int currentLinePos;
	protected int modulus;

	private void reset() {
		this.buffer = null;
		this.pos = 0;
		this.readPos = 0;
		this.currentLinePos = 0;
		this.modulus = 0;
		this.eof = false;
	}

	/**
	 * Copies the smaller of the unread count and bAvail, then drops the buffer once everything is
	 * read. It returns -1 only when there is no buffer and eof is set.
	 */
	private int readResults(byte[] b, int bPos, int bAvail) {
		int result = 0;
		if (this.buffer != null) {
			int len = Math.min(this.buffer != null ? pos - readPos : 0, bAvail);
			System.arraycopy(this.buffer, this.readPos, b, bPos, len);
			this.readPos += len;
			if (this.readPos >= this.pos) {
				this.buffer = null;
			}
			result = len;
		} else if (this.eof) {
			result = -1;
		}
		return result;
	}

	/**
	 * The first allocation is 8192 bytes; after that it doubles once, e.g. length 8192, pos 8190,
	 * size 4 grows to 16384, which is enough only when size is at most the current length.
	 */
	protected final void ensureBufferSize(int size) {
		if ( ( this.buffer == null) || (this.buffer.length < this.pos + size)) {
			if ( this.buffer == null) {
				this.buffer = new byte[8192];
				this.pos = 0;
				this.readPos = 0;
			} else {
				byte b[] = new byte[this.buffer.length << 1];
				System.arraycopy(this.buffer, 0, b, 0, this.buffer.length);
				this.buffer = b;
			}
		}
	}

	abstract void decodeBlock(byte[] in, int inPos, int inAvail);
	abstract void encodeBlock(byte[] in, int inPos, int inAvail);
	protected abstract boolean isInAlphabet(byte octet);

	protected BaseCodec(
			final int _unencodedBlockSize,
			final int _encodedBlockSize,
			final int _lineLength,
			final int _lineSeparatorLength) {
		// block sizes are fixed at 3 unencoded and 4 encoded bytes
		this.unencodedBlockSize = 3;
		this.encodedBlockSize = 4;
		// Rounds down to a whole number of 4-byte blocks (75 gives 72) and uses 0, meaning no line
		// breaks, when either argument is not positive.
		this.lineLength = (_lineLength > 0 && _lineSeparatorLength > 0) ? (_lineLength / this.encodedBlockSize) * this.encodedBlockSize : 0;
		this.lineSeparatorLength = _lineSeparatorLength;
	}

	public final byte[] encode(byte[] pArray) {
		this.reset();
		// A null or empty input is returned as the same reference.
		if (pArray == null || (pArray.length == 0)) {
			return pArray;
		}
		this.encodeBlock(pArray, 0, pArray.length);
		this.encodeBlock(pArray, 0, -1);
		byte[] buf = new byte[this.pos - this.readPos];
		this.readResults(buf, 0, buf.length);
		return buf;
	}

	public final byte[] decode(byte[] pArray) {
		this.reset();
		if (pArray == null || (pArray.length == 0)) {
			return pArray;
		}
		this.decodeBlock(pArray, 0, pArray.length);
		this.decodeBlock(pArray, 0, -1);
		final byte[] result = new byte[this.pos - this.readPos];
		this.readResults(result, 0, result.length);
		return result;
	}

	/**
	 * Returns true at the first byte that is '=' or in the subclass's alphabet; a null array gives
	 * false.
	 */
	protected final boolean containsAlphabetOrPad(byte[] arrayOctet) {
		if (arrayOctet == null) {
			return false;
		}
		for (byte element : arrayOctet) {
			if (PAD_DEFAULT == element || this.isInAlphabet(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: 10 bytes make 4 blocks, giving 16 bytes; with lineLength 76 and a 2-byte separator
	 * that becomes 16 + 1*2 = 18.
	 */
	public final long getEncodedLength(byte[] pArray) {
		long len = ((pArray.length + unencodedBlockSize - 1) 
				/ unencodedBlockSize) * (long) encodedBlockSize;
		if (this.lineLength > 0) { 
			len += ((len + lineLength - 1) / lineLength) * lineSeparatorLength;
		}
		return len;
	}
	
	/**
	 * Byte used to pad output.
	 */
	public static final byte PAD_DEFAULT = '=';

}

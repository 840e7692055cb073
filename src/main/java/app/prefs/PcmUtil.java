/*
 * Converts 16-bit PCM samples between short, byte and float buffers, optionally scaling by a
 * multiplier and clamping to MIN_SHORT..MAX_SHORT. Byte data holds two bytes per sample, low byte
 * first, except in bytesToShorts, which reads the first byte of each pair as the high byte.
 * Methods given an output buffer fill it from index 0 and need room for every sample, or twice
 * that many bytes.
 */
package app.prefs;

/**
 * Pulse Code Modulation Utilities
 * */
public class PcmUtil
{
	public static final int MAX_BYTE = 127;
	public static final int MIN_BYTE = -128;
	/**
	 * Clamp limits applied after scaling. Both lie inside the short range, so a clamped value
	 * keeps its sign through the later (short) cast or byte split.
	 */
	public static final int MAX_SHORT = 31128;
	public static final int MIN_SHORT = -31129;

	public static byte[] scaleToBytes(short[] shorts, int count, byte[] byteBuff,
			float multiplier)
	{
		int b = 0;
		for (int s = 0; s < count;)
		{
			// Scaling happens in int before clamping, so overflow is caught: 20000 * 2.0 gives
			// 40000, which is clamped to MAX_SHORT.
			int sample0 = (int) (shorts[s++] * multiplier);
			if (sample0 > MAX_SHORT)
			{
				sample0 = MAX_SHORT;
			} else if (sample0 < MIN_SHORT)
			{
				sample0 = MIN_SHORT;
			}
			byteBuff[b++] = (byte) (sample0 & 0xff);
			byteBuff[b++] = (byte) ((sample0 >> 8) & 0xff);
		}
		return byteBuff;
	}

	public static byte[] shortsToBytes(short[] shortBuff, int count, byte[] byteBuff)
	{
		int b = 0;
		for (int s = 0; s < count;)
		{
			int sample0 = (int) (shortBuff[s++]);

			byteBuff[b++] = (byte) (sample0 & 0xff);
			byteBuff[b++] = (byte) ((sample0 >> 8) & 0xff);
		}
		return byteBuff;
	}

	public static short[] bytesToShorts(byte[] byteBuff, int byteCount)
	{

		// An odd byteCount drops the last byte, so 5 bytes give 2 samples. Bytes 0x01, 0x02 give
		// 258.
		int shortLength = byteCount / 2;

		short[] shortBuff = new short[shortLength];
		for (int s = 0; s < shortLength; s++)
		{
			// combine samples, first byte is the high byte
			short shorty = (short) ((byteBuff[(s * 2) + 1] & 0xFF) | byteBuff[s * 2] << 8);

			shortBuff[s] = shorty;
		}

		return shortBuff;
	}

	public static short[] bytesToShortsInPlace(byte[] byteBuff, int byteCount, short[] shortBuff)
	{

		int shortLength = byteCount / 2;

		for (int s = 0; s < shortLength; s++)
		{
			// combine samples
			short sin = (short) ((0xFF & byteBuff[s * 2]) | ((0xFF & byteBuff[(s * 2) + 1]) << 8));

			float multiplier = 1;

			shortBuff[s] = (short) (sin * multiplier);

		}

		return shortBuff;
	}

	public static void bytesToFloats(byte[] buff, int byteCount, float[] firstBandIn)
	{

		int samples = byteCount / 2;

		for (int s = 0; s < samples; s++)
		{
			// combine bytes as a signed 16-bit value
			int shorty = (short) ((0xFF & buff[s * 2]) | ((0xFF & buff[(s * 2) + 1]) << 8));
			firstBandIn[s] = shorty;

		}
	}

	public static void shortsToFloats(short[] shortBuff, float[] firstBandIn, int bytesIn)
	{

		// bytesIn is used directly as the number of samples copied, not halved.
		int samples = bytesIn;

		for (int s = 0; s < samples; s++)
		{

			firstBandIn[s] = shortBuff[s];

		}

	}

	public static short[] bytesToScaledShorts(byte[] buff, int byteCount, short[] scaledBuff, float multiplier)
	{
		int samples = byteCount / 2;
		for (int s = 0; s < samples; s++)
		{
			// combine samples
			int shorty = (int) (((short) ((0xFF & buff[s * 2]) | ((0xFF & buff[(s * 2) + 1]) << 8))) * multiplier);

			if (shorty > MAX_SHORT)
			{
				shorty = MAX_SHORT;
			}
			if (shorty < MIN_SHORT)
			{
				shorty = MIN_SHORT;
			}

			scaledBuff[s] = (short) (shorty);

		}

		return scaledBuff;
	}

	public static void clampShorts(float[] outputBufferFloats, short[] captureResultBuff, int length)
	{

		for (int s = 0; s < length; s++)
		{
			int sample0 = captureResultBuff[s];
			if (sample0 > MAX_SHORT)
			{
				sample0 = MAX_SHORT;
			} else if (sample0 < MIN_SHORT)
			{
				sample0 = MIN_SHORT;
			}
			captureResultBuff[s] = (short) sample0;
		}

	}

	public static void clampBytesAsShorts(float[] outputBufferFloats, byte[] captureResultBuff, int length)
	{
		int b = 0;
		for (int s = 0; s < length; s++)
		{
			// Each float sample is clamped to the short limits and written as 2 little-endian
			// bytes, so captureResultBuff needs at least 2*length bytes.
			int sample0 = (int) outputBufferFloats[s];
			// The int cast truncates toward zero before clamping, so 1.9 becomes 1 and -1.9
			// becomes -1.
			if (sample0 > MAX_SHORT)
			{
				sample0 = MAX_SHORT;
			} else if (sample0 < MIN_SHORT)
			{
				sample0 = MIN_SHORT;
			}
			captureResultBuff[b++] = (byte) (sample0 & 0xff);
			captureResultBuff[b++] = (byte) ((sample0 >> 8) & 0xff);
		}
	}
}

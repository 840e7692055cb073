package audio.wav;

import app.prefs.PcmUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WavAudioUtils {

	public static final int BUFFER_SIZE = 4096;

	// Values for 16-bit audio
	public static final int MAX_SHORT = Short.MAX_VALUE;
    public static final int MIN_SHORT = Short.MIN_VALUE;
    // Values for 8-bit audio
    public static final int MAX_BYTE = Byte.MAX_VALUE;
    public static final int MIN_BYTE = Byte.MIN_VALUE;

    static private PcmUtil codec;

	/**
	 * Finds the average level of a wav file on the file system by reading the
	 * samples from it.
	 *
	 * @param f path to file to measure
	 * @return average absolute amplitude of the samples above the threshold
	 * @throws IOException when there is a problem reading the file.
	 */
	public static float measureFileLevel(String f) throws IOException {
		float level = 0f;

		if (f == null) {
			return level;
		}

		FileInputStream is = new FileInputStream(f);
		level = measureStreamLevel(is);

		is.close();
		return level;
	}

    /**
     * Running totals for the thresholded level. Keeping them in one object lets a caller feed
     * several buffers in turn.
     */
    public static final class LevelAccumulator {
        public long sum = 0;
        public int count = 0;

        public float average() {
            // Both fields are longs, so the division drops any fraction before widening to float:
            // sum 1001 and count 2 give 500.0. A count of 0 throws ArithmeticException, which is
            // why callers check count first.
            return sum / count;
        }
    }

    public static LevelAccumulator accumulateLevel(short[] shorts, LevelAccumulator la) {
        for (int i = 0; i < shorts.length; i++) {
                // The value is widened to long before Math.abs, so -32768 gives 32768 instead of
                // staying negative as an int or short would.
                long amplitude = Math.abs((long) shorts[i]);
                // Samples with magnitude 200 or less are treated as silence and are not counted in
                // the sum or the count.
                if (amplitude > 200) {
                    la.sum += amplitude;
                    la.count++;
                }
        }
        // The same accumulator is returned, so calls can be chained over several buffers.
        return la;
    }

	/**
	 * Measure the average absolute amplitude of the 16-bit samples of a stream,
	 * ignoring samples of 200 or less.
	 *
	 * @param is stream to measure level
	 * @return level of the signal, or 0 if no sample exceeds the threshold
	 */
	public static float measureStreamLevel(InputStream is)  throws IOException {
		float level = 0f;
        int totalBytesRead;

		byte[] inArray = new byte[BUFFER_SIZE];
		short[] shortArray = new short[BUFFER_SIZE / 2];
        totalBytesRead = is.read(inArray);
		LevelAccumulator la = new LevelAccumulator();

		while (totalBytesRead > 0) {
			// Convert the bytes into shorts and accumulate the absolute
			// sample values.
            shortArray = PcmUtil.bytesToShortsInPlace(inArray, totalBytesRead, shortArray);
            accumulateLevel(shortArray, la);
            totalBytesRead = is.read(inArray);
		}

		if (la.count != 0) {
			level = la.average();
		}

		return level;
	}

    public static double meanSquare(byte[] frame, int len) {
        double level = 0;
        if (frame != null && len != 0) {
            int s = 0;
            double d = 0.0;

            // A negative len, or one past the end of the array, means the whole frame is used.
            if (len < 0 || len > frame.length) {
                len = frame.length;
            }

            for (s=0; s < len; s++) {
                d += Math.pow(frame[s], 2);
            }

            d /= len;
            level = d;
        }
        return level;
    }

    public static double streamDecibels(FileInputStream is) {
        double intensity = 0;
        if (is == null) {
            return intensity;
        }

        double fMax = 32768.0;
        double l = computeRms(is);

        // Requiring more than 1.0 keeps log10 positive, so the result is never negative.
        if (l > 1.0) {
            // This maps RMS onto a log scale from 0 to 100, where an RMS of 32768 reaches 100. For
            // example, an RMS of 181 gives about 100 * 2.258 / 4.515 = 50.
            intensity = 100 * Math.log10(l) / Math.log10(fMax);
            if (intensity > 100) {
                intensity = 100;
            }
        }

        return intensity;
    }

    public static double bufferDecibels(byte[] frame, int len) {
        double intensity = 0;
        if (frame == null || len == 0) {
            return intensity;
        }

        if (len < 0 || len > frame.length) {
            len = frame.length;
        }

        int bufferSize = 128;
        int rmsStart = 0;
        if (bufferSize <= len) {
            // A window of 128 bytes is taken from the middle of the frame. For example, len 1000
            // gives a start of 436. Frames shorter than 128 bytes are measured whole.
            rmsStart = (len - bufferSize)/2;
        } else {
            bufferSize = len;
        }

        double fMax = 32768.0;
        double l = rmsSamples(frame, rmsStart, bufferSize);

        if (l > 1.0) {
            intensity = 100 * Math.log10(l) / Math.log10(fMax);
            if (intensity > 100) {
                intensity = 100;
            }
        }

        return intensity;
    }

    // Average of all the byte values in the file
	public static float measureWholeFile(String fileName) throws IOException {
		float level = 0f;

		if (fileName == null) {
			return level;
		}

		FileInputStream is = new FileInputStream(fileName);
        // available() is used as the file length, and it becomes the divisor in averageLevel.
        int nFrameLen = is.available();

        level = averageLevel(is, nFrameLen);

		is.close();
		return level;
	}

    public static float averageLevel(InputStream is, long len) throws IOException {
        int curSample;
        long sum = 0;
        byte[] inBytes = new byte[BUFFER_SIZE];
        // Measure samples until EOF


        while( (curSample = is.read(inBytes) ) > 0 ) {
            // Only the bytes filled by this read are added.
            for (int i = 0; i < curSample; i++) {
                sum += inBytes[i];
            }
        }

        // The result is the signed byte sum divided by len. When len is 0, float division gives
        // infinity or NaN.
        return ratio(sum, len);
    }

    private static double computeRms(FileInputStream is) {
        double level = 0.0;

        try {
            double sum = 0;
            int curSample, n = 0;
            byte[] inBytes = new byte[BUFFER_SIZE];

            // Measure samples until EOF
            while( (curSample = is.read(inBytes) ) > 0 ) {
                // Bytes are taken in pairs as 16-bit little-endian samples, low byte first.
                for (int i = 0; i < curSample; i += 2) {
                    int sampleSum = inBytes[i] & 0xFF;
                    // The second byte of the pair is shifted into the high byte, keeping its sign.
                    sampleSum |= inBytes[i + 1] << 8;

                    sum += Math.pow(sampleSum, 2);
                    ++n;
                }
            }

            // If no samples were read or the sum is at most 1, the result stays 0.
            if (n != 0 && sum > 1) {
                level = sum / n;
                level = Math.sqrt(level);
            }
        } catch (Exception e) {
        }

        return level;
    }


	// -----  Utility methods ------ //

	private static void writeWavHeader(FileOutputStream out, long nByteLen, long nSampLen, int nSampRate,
                                       int channels, long byteRate) throws IOException {
        // This is a 44-byte PCM WAV header. Multi-byte fields are little-endian, least significant
        // byte first. Bits per sample are fixed at 16, so block align is channels * 2.
        out.write(new byte[] {
                'R', 'I', 'F', 'F',		// RIFF
                (byte) (nSampLen & 0xff), (byte) ((nSampLen >> 8) & 0xff),
                (byte) ((nSampLen >> 16) & 0xff), (byte) ((nSampLen >> 24) & 0xff),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',		// WAVE and 'fmt '
                16, 0, 0, 0,
                1, 0,			// format = 1
                (byte) channels, (byte) 0,
                (byte) (nSampRate & 0xff), (byte) ((nSampRate >> 8) & 0xff),
                (byte) ((nSampRate >> 16) & 0xff), (byte) ((nSampRate >> 24) & 0xff),
                (byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
                (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff),
                (byte) ((channels * 16) / 8), 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte) (nByteLen & 0xff), (byte) ((nByteLen >> 8) & 0xff),
                (byte) ((nByteLen >> 16) & 0xff), (byte) ((nByteLen >> 24) & 0xff)
        }, 0, 44);
    }

    /**
     * Mix a background file into a foreground file and write the result,
     * repeating the background from its start whenever it runs out.
     *
     * @param foregroundPath path of the foreground samples
     * @param backgroundPath path of the background samples
     * @param outPath path of the file to write
     * @param volume volume factor for the mix
     */
    public static void mixFiles(String foregroundPath, String backgroundPath, String outPath, float volume)
            throws IOException {
        File outFile = new File(outPath);
        if (outFile.exists()) {
            outFile.delete();
        }

        File foregroundFile = new File(foregroundPath);
        long foregroundLen = foregroundFile.length();
        FileInputStream foregroundIs = new FileInputStream(foregroundFile);

        File backgroundFile = new File(backgroundPath);
        long backgroundLen = backgroundFile.length();
        FileInputStream backgroundIs = new FileInputStream(backgroundFile);

        FileOutputStream out = new FileOutputStream(outPath, false);

        // Measuring reads each stream to EOF. That is why both are reopened before mixing.
        float foregroundLevel = measureStreamLevel(foregroundIs);
        float backgroundLevel = measureStreamLevel(backgroundIs);

        // Reopen both inputs, since measuring consumed them
        backgroundIs.close();
        FileInputStream backgroundIn = new FileInputStream(backgroundPath);
        foregroundIs.close();
        FileInputStream foregroundIn = new FileInputStream(foregroundPath);

        int chunkSize = BUFFER_SIZE;
        byte[] foregroundBytes = new byte[BUFFER_SIZE];
        byte[] backgroundBytes = new byte[BUFFER_SIZE];
        short[] foregroundShorts = new short[BUFFER_SIZE / 2];
        short[] backgroundShorts = new short[BUFFER_SIZE / 2];

        int backgroundRead = backgroundIn.read(backgroundBytes);
        int foregroundRead;
        // The first chunk size is tied to how much background was read. If the background file
        // is empty, the foreground read count stays 0 and the loop below
        // writes nothing.
        if (backgroundRead > 0) {
            if (backgroundRead <= BUFFER_SIZE) {
                chunkSize = backgroundRead;
            }
            foregroundRead = foregroundIn.read(foregroundBytes, 0, chunkSize);
            backgroundRead = chunkSize;
        } else {
            foregroundRead = 0;
        }

        long totalRead = foregroundRead;
        // The loop ends when the foreground stops yielding bytes, or once the running total passes
        // the foreground file length.
        while (foregroundRead > 0 && totalRead <= foregroundLen) {
            backgroundShorts = PcmUtil.bytesToShortsInPlace(backgroundBytes, backgroundRead, backgroundShorts);
            foregroundShorts = PcmUtil.bytesToShortsInPlace(foregroundBytes, foregroundRead, foregroundShorts);
            out.write(SampleMixer.toBytes(SampleMixer.mix(backgroundShorts, backgroundLevel, foregroundShorts,
                    foregroundLevel, volume, foregroundShorts.length)));

            backgroundRead = backgroundIn.read(backgroundBytes);
            // When the background reaches EOF, it is reopened and read from its start, so it
            // repeats under a longer foreground.
            if (backgroundRead <= 0) {
                // Start the background over
                backgroundIn.close();
                backgroundIn = new FileInputStream(backgroundPath);
                backgroundRead = backgroundIn.read(backgroundBytes);
            }

            // The foreground is read in chunks the same size as the background chunk, so both
            // sample buffers line up for mixing.
            foregroundRead = foregroundIn.read(foregroundBytes, 0, backgroundRead);
            totalRead += foregroundRead;
        }

        backgroundIn.close();
        foregroundIn.close();
        out.close();
    }

	/**
	 * Center the samples around zero by subtracting their average.
	 *
	 * @param shortArray the samples to center
	 */
	public static final short[] centerShorts(short[] shortArray) {
		if (shortArray == null) {
			return null;
		}

		short nTargetAverage = 0;
		long lQuotient = 0;
		long lSum = 0;

        int shortArrayLen = shortArray.length;

		for (int i = 0; i < shortArrayLen; i++) {
			lSum += shortArray[i];
		}

		// An empty array throws ArithmeticException here. Long division truncates toward zero, so
		// a sum of -7 over 2 samples gives an average of -3.
		lQuotient = lSum / shortArrayLen;
		nTargetAverage = (short) lQuotient;

		for (int i = 0; i < shortArrayLen; i++) {
			int nSample = shortArray[i] - nTargetAverage;

			// The difference is computed in int and clamped to the short range before narrowing,
			// so it cannot wrap around.
			if (nSample > MAX_SHORT) {
				nSample = MAX_SHORT;
			} else if (nSample < MIN_SHORT) {
				nSample = MIN_SHORT;
			}

			shortArray[i] = (short) nSample;
		}

		return shortArray;
	}

    public static final byte[] centerBytes(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }

        short nTargetAverage = 0;
        long lQuotient = 0;
        long lSum = 0;

        int byteArrayLen = byteArray.length;

        for (int i = 0; i < byteArrayLen; i++) {
            lSum += byteArray[i];
        }

        lQuotient = lSum / byteArrayLen;
        nTargetAverage = (short) lQuotient;

        for (int i = 0; i < byteArrayLen; i++) {
            int nSample = byteArray[i] - nTargetAverage;

            // The result is clamped to the byte range before narrowing, so an offset cannot wrap a
            // sample to the opposite sign.
            if (nSample > MAX_BYTE) {
                nSample = MAX_BYTE;
            } else if (nSample < MIN_BYTE) {
                nSample = MIN_BYTE;
            }

            byteArray[i] = (byte) nSample;
        }

        return byteArray;
    }

	public static final long divide(long number, int num) {
		return number / num;
	}

	public static long sumBytes(byte[] array1, long lSum) {
		for (int i = 0; i < array1.length; i++) {
			lSum += array1[i];
		}
		return lSum;
	}

    public static final long sumShorts(short[] array1, int len, long lSum) {
        for (int i = 0; i < len; i++) {
            lSum += array1[i];
        }
        return lSum;
    }

    public static float ratio(long value1, long value2) {
        double sum = value1;
        float rateTest = (float) sum / value2;
        return rateTest;
    }

	/**
	 * Scale an array to match the level of another.
	 *
	 * @param array1 master array to specify level
	 * @param array2 array to be scaled
	 * @return the scaled array
	 */
	public static final byte[] matchBytes(byte[] array1, byte[] array2) {
		if (array1 == null || array2 == null) {
			return null;
		}

		int nSample;
		float flQuotient;

        int array1len = array1.length;
        int array2len = array2.length;

		long lSum = 0;
		long lSum2 = 0;

		for (int i = 0; i < array1len; i++) {
			lSum += array1[i];
		}

		for (int i = 0; i < array2len; i++) {
			lSum2 += array2[i];
		}

		// This is the mean of array1 divided by the mean of array2. For example, means 20 and 10
		// give a factor of 2. A zero sum for array2 makes the float quotient infinite or NaN. The
		// (int) cast turns NaN into 0, and infinite results are clamped.
		flQuotient = (float) lSum * array2len / lSum2 / array1len;

		for (int i = 0; i < array2len; i++) {
			nSample = (int) (array2[i] * flQuotient);

			if (nSample > MAX_BYTE) {
				nSample = MAX_BYTE;
			} else if (nSample < MIN_BYTE) {
				nSample = MIN_BYTE;
			}

			array2[i] = (byte) nSample;
		}

		return array2;
	}

    /**
     * Scale an array to match the level of another, at the requested level.
     *
     * @param array1 master array to specify level
     * @param array2 array to be scaled
     * @param level target factor to match
     * @return the scaled array
     */
    public static final byte[] matchByteLevel(byte[] array1, byte[] array2, float level) {
        if (array1 == null || array2 == null) {
            return null;
        }

        int nSample;
        float flQuotient;

        int array1len = array1.length;
        int array2len = array2.length;

        long lSum = 0;
        long lSum2 = 0;

        for (int i = 0; i < array1len; i++) {
            lSum += array1[i];
        }

        for (int i = 0; i < array2len; i++) {
            lSum2 += array2[i];
        }

        // This works like matchBytes, with the ratio of means multiplied by level. For example,
        // means 20 and 10 with level 0.5 give a factor of 1.
        flQuotient = (float) lSum * array2len * level / lSum2 / array1len;

        for (int i = 0; i < array2len; i++) {
            nSample = (int) (array2[i] * flQuotient);

            if (nSample > MAX_BYTE) {
                nSample = MAX_BYTE;
            } else if (nSample < MIN_BYTE) {
                nSample = MIN_BYTE;
            }

            array2[i] = (byte) nSample;
        }

        return array2;
    }


    /**
	 * Scale an array to match the level of another.
	 *
	 * @param array1 master array to specify level
	 * @param array2 array to be scaled
	 * @return the scaled array
	 */
	public static final short[] matchShortLevel(short[] array1, short[] array2) {
		if (array1 == null || array2 == null) {
			return null;
		}

		int nSample;
		float flQuotient;

        int array1len = array1.length;
        int array2len = array2.length;

		long lSum = 0;
		long lSum2 = 0;

		for (int i = 0; i < array1len; i++) {
			lSum2 += array1[i];
		}

		for (int i = 0; i < array2len; i++) {
			lSum += array2[i];
		}

		// Here array1 sums into lSum2, so the factor is mean(array1) / mean(array2), the same
		// ratio as matchBytes.
		flQuotient = (float) lSum2 * (float) array2len / (float) lSum / array1len;

		for (int i = 0; i < array2len; i++) {
			nSample = (int) (array2[i] * flQuotient);

			if (nSample > MAX_SHORT) {
				nSample = MAX_SHORT;
			} else if (nSample < MIN_SHORT) {
				nSample = MIN_SHORT;
			}

			array2[i] = (short) nSample;
		}

		return array2;
	}

	/**
	 * Scale an array to match the level of another, at the requested level.
	 *
	 * @param array1 master array to specify level
	 * @param array2 array to be scaled
	 * @param trg target factor to match
	 * @return the scaled array
	 */
	public static final short[] matchShorts(short[] array1, short[] array2, float trg) {
		if (array1 == null || array2 == null) {
			return null;
		}

		int nSample;
		float flQuotient;

        int array1len = array1.length;
        int array2len = array2.length;

		long lSum = 0;
		long lSum2 = 0;

		for (int i = 0; i < array1len; i++) {
			lSum2 += array1[i];
		}

		for (int i = 0; i < array2len; i++) {
			lSum += array2[i];
		}

		// This is mean(array1) / mean(array2) multiplied by trg. Results are clamped to the short
		// range.
		flQuotient = (float) lSum2 * (float) array2len * trg / (float) lSum / array1len;

		for (int i = 0; i < array2len; i++) {
			nSample = (int) (array2[i] * flQuotient);

			if (nSample > MAX_SHORT) {
				nSample = MAX_SHORT;
			} else if (nSample < MIN_SHORT) {
				nSample = MIN_SHORT;
			}

			array2[i] = (short) nSample;
		}

		return array2;
	}

    public static int divideIntBy32(int nSample, int nSampleRate, int nFlush) {
        nSample = nSample / 32;
        return nSample;
    }

    public static long scaleDown(long number, int nSampleRate, int nFlush) {
        return number / 32;
    }

    private static double rmsSamples(byte[] frame, int rmsStart, int bufferSize) {
        int sampleSum = 0;
        double sum = 0;
        double d = 0;
        int n = 0;

        // Each step reads frame[i + 1], so the window is read two bytes at a time as little-endian
        // 16-bit samples.
        for (int i = rmsStart; i < rmsStart + bufferSize; i+=2) {
            sampleSum = frame[i] & 0xFF;
            sampleSum |= frame[i + 1] << 8;

            sum += Math.pow(sampleSum, 2);
            ++n;
        }

        // An empty window, or one whose squared sum is at most 1, gives 0 instead of a root.
        if (n == 0 || sum <= 1) {
            return d;
        }

        d = sum / n;
        d = Math.sqrt(d);

        return d;
    }

public static void convertRawToWav(String in, String out, int sampleRate, int bitRate, int numBits){
    FileInputStream in_stream = null;
    FileOutputStream out_stream = null;
    long totalAudioLen = 0;
    // 36 is the 44-byte header minus the 8 bytes of the "RIFF" id and size field.
    long totalDataLen = totalAudioLen + 36;
    // The product is computed in int before widening to long. For example, 44100 * 1 * 16 / 8
    // gives 88200.
    long byteRate = sampleRate * bitRate * numBits / 8;
    byte[] data = new byte[1024];
    try {
        in_stream = new FileInputStream(in);
        out_stream = new FileOutputStream(out);
        totalAudioLen = in_stream.getChannel().size();
        totalDataLen = totalAudioLen + 36;
        // write WAV file header
        writeWavHeader(out_stream, totalAudioLen, totalDataLen, sampleRate, bitRate, byteRate);
        int read = 0;
        // Read the raw file data and write it to the new wav file
        while ((read = in_stream.read(data)) > 0) {
            out_stream.write(data, 0, read);
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        try {
            if(in_stream!=null){
                in_stream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            if(out_stream!=null){
                out_stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}


    public static void limitFloats(float buffer[], int bufferLength, float maxFloat) {
        float max = 0.0f;

        for(int i = 0; i < bufferLength; i++) {
            float f = Math.abs(Math.abs(buffer[i]));
            if(f > max) {
                max = f;
            }
        }

        // A buffer whose peak already fits within maxFloat is left unchanged.
        if(max <= maxFloat ) {
            return;
        }

        // max now becomes the scale factor. For example, a peak of 2.0 with maxFloat 1.0 gives
        // 0.5, so the new peak equals maxFloat.
        max = maxFloat/max;
        for(int j = 0; j < bufferLength; j++) {
            buffer[j] *= max;
        }
    }

    public static void scaleFloats(float buffer[], int bufferLength, float scale) {
        for(int i = 0; i < bufferLength; i++) {
            buffer[i] *= scale;
        }
    }

    public static float findPeak(float buffer[], int bufferLength) {
        float max = 0.0f;

        for(int i = 0; i < bufferLength; i++) {
            float f = Math.abs(Math.abs(buffer[i]));
            if(f > max) {
                max = f;
            }
        }
        return max;
    }

    public static short peakOfBytes(byte buffer[], int bufferLength) {
        short max = 0;

        int shortsCount = bufferLength/2;
        for (int j = 0; j < shortsCount; j++) {
            // Only the first bufferLength / 2 pairs are read, so an odd trailing byte is ignored.
            int firstByte = buffer[2 * j];
            //by masking the leading bytes of 1 with 0
            firstByte = (firstByte & 0x000000FF);
            int secondByte = (buffer[2 * j + 1] << 8) & 0x0000FF00;
            int val = firstByte + secondByte;
            // The low 16 bits are reinterpreted as a signed sample. For example, bytes 0xFF, 0xFF
            // give -1.
            short shortVal = (short) (val);
            if (shortVal > MAX_SHORT) {
                shortVal = MAX_SHORT;
            }
            if (shortVal < MIN_SHORT) {
                shortVal = MIN_SHORT;
            }

            short f = (short)Math.abs(shortVal);
            if(max < f) {
                max = f;
            }
        }

        return max;
    }

    public static double bufferLevel(byte[] buffer, int length, boolean isRMS) {
        // When isRMS is true this returns the mean of squared bytes. Otherwise it returns the 0 to
        // 100 log level of the middle 128 bytes.
        return isRMS ? meanSquare(buffer, length) : bufferDecibels(buffer, length);
    }
}

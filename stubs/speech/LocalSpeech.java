/*
 * Speech recognition on this machine for the stand-ins of the cloud recognisers (com.tencent.aai, the speech translation
 * service, the backend's transcription): Debian's pocketsphinx (package pocketsphinx, with its US English model
 * pocketsphinx-en-us) recognises 16 kHz mono speech. ffmpeg first turns any audio or video into that form.
 */
package speech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class LocalSpeech {
    public static final String RECOGNIZER = "/usr/bin/pocketsphinx_continuous";

    private LocalSpeech() {
    }

    public static boolean available() {
        return new File(RECOGNIZER).canExecute();
    }

    /** The words spoken in an audio or video file, one line per utterance; empty when nothing is recognised. */
    public static String transcribe(File media) throws IOException {
        File wav = File.createTempFile("speech", ".wav");
        try {
            run("ffmpeg", "-loglevel", "error", "-y", "-i", media.getPath(), "-vn", "-ar", "16000", "-ac", "1",
                    "-acodec", "pcm_s16le", wav.getPath());
            return run(RECOGNIZER, "-infile", wav.getPath(), "-logfn", "/dev/null").trim();
        } finally {
            wav.delete();
        }
    }

    /** The words spoken in 16 kHz mono 16-bit little-endian PCM. */
    public static String transcribePcm(byte[] pcm, int length) throws IOException {
        File raw = File.createTempFile("speech", ".pcm");
        try {
            java.nio.file.Files.write(raw.toPath(), java.util.Arrays.copyOf(pcm, length));
            File wav = File.createTempFile("speech", ".wav");
            try {
                run("ffmpeg", "-loglevel", "error", "-y", "-f", "s16le", "-ar", "16000", "-ac", "1", "-i", raw.getPath(),
                        "-acodec", "pcm_s16le", wav.getPath());
                return run(RECOGNIZER, "-infile", wav.getPath(), "-logfn", "/dev/null").trim();
            } finally {
                wav.delete();
            }
        } finally {
            raw.delete();
        }
    }

    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        try {
            if (process.waitFor() != 0) throw new IOException(command[0] + " exited with " + process.exitValue());
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}

/* Helper of the two Tencent speech stand-ins (com.tencent.aai, com.tencent.cloud.qcloudasrsdk):
 * speech is recognised by Debian's `pocketsphinx_continuous` with its US English model, so only
 * English is heard. */
package speech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Pocketsphinx {
    private Pocketsphinx() {
    }

    /** What was heard in 16 kHz mono 16-bit little-endian PCM: one line per utterance, none for silence. */
    public static List<String> recognize(byte[] pcm) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", "/dev/stdin", "-logfn", "/dev/null")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread feed = new Thread(() -> {
            try (OutputStream in = p.getOutputStream()) {
                in.write(pcm);
            } catch (IOException ignored) {
                // pocketsphinx ended early; its exit code tells
            }
        });
        feed.start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        feed.join();
        if (p.waitFor() != 0) {
            throw new IOException("pocketsphinx failed");
        }
        List<String> utterances = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (!line.trim().isEmpty()) {
                utterances.add(line.trim());
            }
        }
        return utterances;
    }

    /** 16 kHz mono 16-bit PCM of any media file, by Debian's ffmpeg. */
    public static byte[] pcmOf(String mediaPath) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-i", mediaPath, "-vn", "-f", "s16le",
                "-ar", "16000", "-ac", "1", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] pcm = readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg could not convert " + mediaPath);
        }
        return pcm;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }
}

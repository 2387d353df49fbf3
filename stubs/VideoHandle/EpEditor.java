/* Stand-in for EpMedia's editor (VideoHandle.EpEditor): the work is handed to Debian's `ffmpeg`
 * on a worker thread, which reports success or failure through the listener. */
package VideoHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpEditor {

    public static class OutputOption {
        String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener onEditorListener) {
        new Thread(() -> {
            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-y");
            cmd.add("-loglevel");
            cmd.add("error");
            cmd.add("-i");
            cmd.add(epVideo.getVideoPath());
            if (!epVideo.getFilters().isEmpty()) {
                cmd.add("-vf");
                cmd.add(String.join(",", epVideo.getFilters()));
            }
            cmd.add(outputOption.outPath);
            boolean ok;
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                ok = p.waitFor() == 0 && new File(outputOption.outPath).length() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            }
            if (ok) {
                // Progress is reported only once here, as 1f, just before onSuccess, and never on
                // failure; EpMedia's editor reports progress while ffmpeg is still working.
                onEditorListener.onProgress(1f);
                onEditorListener.onSuccess();
            } else {
                onEditorListener.onFailure();
            }
        }).start();
    }
}

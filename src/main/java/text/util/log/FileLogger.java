/*
 * Writes timestamped log lines and stack traces to a file in a storage subfolder. The constructor
 * creates the folder, adding a .nomedia marker the first time, and fixes the file name from the
 * prefix and the construction time. append opens a buffered writer in append mode on first use and
 * reuses it, flushing after each entry. saveStackTrace opens its own short-lived writer on the
 * same path.
 */
package text.util.log;

import app.prefs.AudioTimeUtils;
import app.prefs.StorageDirs;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class FileLogger {
    private String filePath;
    private Writer writer;


    /**
     * @param subDir 日志子目录名
     * @param prefix 日志文件名前缀
     */
    public FileLogger(String subDir, String prefix, Context context) {
        final File dir = StorageDirs.getDir(context, subDir);
        if (!dir.exists()) {
            dir.mkdirs();
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(dir.getAbsolutePath());
        sb.append("/");
        sb.append(prefix);
        sb.append("@");
        sb.append(AudioTimeUtils.formatCurrentTime("yyyyMMdd_HHmmss"));
        sb.append(".log");
        filePath = sb.toString();
    }

    private void openWriter() {
        // The writer is null before first use, after close and after a write failure, and in each
        // case the file is reopened in append mode.
        if (writer != null) return;
        try {
            File file = new File(filePath);
            writer = new BufferedWriter(new FileWriter(file.getAbsolutePath(),
                    true));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized so that concurrent callers cannot interleave the open and write steps. If
     * opening fails, writer stays null, and the write in writeEntry throws; that exception is
     * caught and printed.
     */
    public synchronized void append(String logline) {
        openWriter();
        writeEntry(logline);
    }

    protected void close() {
        try {
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        writer = null;
    }

    public void saveStackTrace(Throwable e) {
        if (e == null) return;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            PrintWriter printWriter = new PrintWriter(new FileWriter(filePath, true));
            e.printStackTrace(printWriter);
            e.printStackTrace();
            printWriter.flush();
            printWriter.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each entry is a newline followed by [timestamp]text. When a write fails, writer is set to
     * null so the next append opens the file again.
     */
    protected void writeEntry(String text) {
        try {
            writer.write('\n');
            String timestamp = AudioTimeUtils.formatCurrentTime("yyyy-MM-ddHH:mm:ss:SSS");
            writer.write("[" + timestamp + "]" + text + '\n');
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            writer = null;
        }
    }
}

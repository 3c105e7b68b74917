package com.amazon.tv.util;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

import org.apache.commons.io.IOUtils;

/**
 * Class to measure the framerate of animation and report frame statistics.
 * 
 */
public final class FramerateTest {

    /**
     * The view currently being animated.
     */
    public View mView;

    /**
     * The list of frames that have come in.
     */
    public List<FrameData> mFrames;

    /**
     * The report counter.
     */
    public static int sReportCounter = 0;

    /**
     * Boolean to determine whether we've started the test yet.
     */
    public boolean mIsStarted = false;

    /**
     * The slow frame threshold.
     */
    public final float mSlowFrameThreshold = 23.0f; // ms

    /**
     * The number of longest frames to keep track of.
     */
    public final int mLongFramesToTrack = 10;

    /**
     * The longest frames tracked during the test.
     */
    public PriorityQueue<Integer> mLongestFrames;

    /**
     * public reference to whether we should use the system time that comes in on vsync, or should just pull the system time voluntarily.
     */
    public boolean mUseVsyncTime = false;

    /**
     * Which type of method tracing we should use to trace the test.
     */
    public MethodTrace mMethodTrace = MethodTrace.NONE;

    /**
     * Whether we should enable the logcat monitor to see if the framerate drops could be attributed to GC.
     */
    public boolean mEnableLogcatMonitor = false;

    /**
     * The logcat monitor: parses IO from adb logcat in a separate thread to try and attribute low framerate to GC frames.
     */
    public LogcatMonitor mLogcatMonitor;

    /**
     * The time at which the animation was started.
     */
    public double mStartTime = 0;

    /**
     * The current time of the animation.
     */
    public double mCurrentTime = 0;

    /**
     * The number of slow frames.
     */
    public int mNumberOfSlowFrames = 0;

    public FramerateTest() {

    }

    // Data collected for a single frame.
    public final class FrameData {
        public final long frameTimeMilliseconds;
        public final double totalTimeSeconds;
        // The GC lines captured from logcat.
        public final String logcatGC;

        public FrameData(long milliseconds, double time, String logcat) {
            frameTimeMilliseconds = milliseconds;
            totalTimeSeconds = time;
            logcatGC = logcat;
        }
    }

    // Simple thread to monitor the logcat.
    public final class LogcatMonitor extends Thread {
        /**
         * A StringBuffer is used because the monitor thread appends while resetFrame runs on the
         * caller's thread. resetFrame holds its lock across the read-and-clear pair.
         */
        private final StringBuffer mFrameLog = new StringBuffer();

        @Override
        public void run() {
            Process process = null;
            BufferedReader reader = null;
            try {
                String line;

                // The device's own logcat; the monitor runs on the device, where adb is absent.
                process = Runtime.getRuntime().exec("logcat");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 10240);

                // The interrupt flag is checked only between lines, because readLine blocks until
                // logcat emits output or the stream ends.
                while (!isInterrupted()) {

                    line = reader.readLine();
                    if (line == null)
                        break;

                    if (line.contains("GC_")) {
                        mFrameLog.append(line);

                    }
                }
            }
            catch (Exception e) {
                // If the command cannot run, the thread ends here and resetFrame keeps returning
                // an empty string.
                Log.e("FramerateTest", "Logcat monitor exception: " + e.getMessage());
            }
            finally {
                // Ends logcat and closes its output, however the monitor stops.
                IOUtils.closeQuietly(reader);
                if (process != null) {
                    process.destroy();
                }
            }
        }

        public String resetFrame() {
            // Returns the GC lines gathered since the previous call, joined with no separators.
            synchronized (mFrameLog) {
                String frame = mFrameLog.toString();
                mFrameLog.delete(0, mFrameLog.length());
                return frame;
            }
        }
    }

    public final void report() {
        // Does nothing unless a test is running. State is reset at the end, so a second call is a
        // no-op.
        if (mIsStarted) {
            if (mMethodTrace != MethodTrace.NONE) {
                Debug.stopMethodTracing();
            }
            if (mEnableLogcatMonitor && (mLogcatMonitor != null)) {
                try {
                    mLogcatMonitor.interrupt();
                    // join can wait until logcat prints another line, since run() only checks the
                    // interrupt between lines.
                    mLogcatMonitor.join();

                    mLogcatMonitor = null;
                }
                catch (Exception e) {
                    Log.e("FramerateTest", "Failed to join logcat monitor: " + e.getMessage());
                }
            }

            // Sorting ascending and then reversing gives descending order: [12, 40, 25] becomes
            // "40 25 12".
            List<Integer> sortedLongestFrames = new ArrayList<Integer>(mLongestFrames);
            Collections.sort(sortedLongestFrames);
            Collections.reverse(sortedLongestFrames);

            String longestFrameValues = "";
            float averageLongestFrame = 0;
            for (int i = 0; i < sortedLongestFrames.size(); i++) {
                longestFrameValues += sortedLongestFrames.get(i);
                if (i != (sortedLongestFrames.size() - 1)) {
                    longestFrameValues += " ";
                }
                averageLongestFrame += sortedLongestFrames.get(i);
            }
            // With no tracked frames this divides 0 by 0, and the float average is NaN.
            averageLongestFrame /= sortedLongestFrames.size();

            // Elapsed time is in seconds, so 120 frames over 2.0 s gives avg_fps 60. This format
            // uses the default locale, while the lines below use Locale.US.
            Log.e("FramerateTest", String.format("Report %d gc time=%f num_frames=%d num_slow_frames=%d avg_fps=%f", FramerateTest.sReportCounter, (mCurrentTime - mStartTime),
                    mFrames.size(), mNumberOfSlowFrames, mFrames.size() / (mCurrentTime - mStartTime)));
            final String longestFrameMessage = String.format(Locale.US, "%d longest frames (ms): %s, Avg: %.1f", mLongFramesToTrack, longestFrameValues, averageLongestFrame);
            final String slowFrameMessage = String.format(Locale.US, "Num slow frames (> %d ms): %d", (int) mSlowFrameThreshold, mNumberOfSlowFrames);
            final String statsMessage = String.format("gc %s, %s", longestFrameMessage, slowFrameMessage);

            Log.e("FramerateTest", statsMessage);

            if (mMethodTrace == MethodTrace.FRAME) {
                File reportFile = new File(Environment.getExternalStorageDirectory(), "FramerateTest_" + FramerateTest.sReportCounter + ".csv");
                FileWriter reportFileStream = null;

                try {

                    if (!reportFile.exists()) {
                        reportFile.createNewFile();
                    }
                    // false overwrites any earlier report that has the same counter.
                    reportFileStream = new FileWriter(reportFile, false);

                    int counter = 0;

                    for (FrameData frame : mFrames) {
                        reportFileStream.append(String.format(Locale.US, "%d, %d, %.2f, %s\n", counter++, frame.frameTimeMilliseconds, frame.totalTimeSeconds, frame.logcatGC));
                    }

                    reportFileStream.close();
                }
                catch (IOException e) {
                    Log.e("FramerateTest", "Couldn't write FramerateTest_" + FramerateTest.sReportCounter + ".csv: " + e.getMessage());
                }
                finally {
                    IOUtils.closeQuietly(reportFileStream);
                }
            }
            // mView must be set while a test runs. The listener is removed before the view
            // reference is dropped.
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mView = null;
            mFrames.clear();
            mEnableLogcatMonitor = false;
            mMethodTrace = MethodTrace.NONE;

            mIsStarted = false;
        }
    }

    public enum MethodTrace {
        // No method tracing.
        NONE,
        SINGLE,
        // Trace until the report and write the per-frame data to a file.
        FRAME,
    }

    /**
     * Both branches return seconds, but from different clocks: vsync time based on nanoTime versus
     * wall-clock time. Start and current times must come from the same setting.
     */
    public final double currentTime() {
        return mUseVsyncTime ? FrameTime.getNanos() / 1000000000d : System.currentTimeMillis() / 1000d;
    }

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Index of the most recently recorded frame, or -1 before any frame.
            Log.i("FramerateTest", "Measure and Layout occurred at frame " + (mFrames.size() - 1) + " " + mCurrentTime + " ms");
        }
    };

}

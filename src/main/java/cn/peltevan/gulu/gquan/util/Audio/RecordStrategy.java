package cn.peltevan.gulu.gquan.util.Audio;

/**
 * A voice recorder as the publish screen drives it: ready, start, stop, then read the file.
 */
public interface RecordStrategy {
    /**
     * Picks a new output file and prepares to record into it.
     */
    void ready();

    void start();

    void stop();

    /**
     * Deletes the file of the last recording, e.g. when it was too short or was cancelled.
     */
    void deleteOldFile();

    String getFilePath();
}

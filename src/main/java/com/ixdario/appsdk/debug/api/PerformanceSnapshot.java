/*
 * Holds the same set of fields and accessors as PerformanceMetrics, with name, label, start and
 * end times, duration, queue and upload times, and byte size. Nothing converts between the two
 * classes here. Unset longs read 0 and unset strings read null.
 */
package com.ixdario.appsdk.debug.api;

public class PerformanceSnapshot {
    private String name;
    private long startTime;
    private long endTime;
    /**
     * Set on its own, not derived from startTime and endTime, so a reader cannot assume they
     * agree.
     */
    private long durationMs;

    private long queueTime;
    private long uploadTime;
    private long sizeBytes;

    /**
     * Free-text tag that is independent of name.
     */
    private String label;


    public String getLabel() {
        return label;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setQueueTime(long queueTime) {
        this.queueTime = queueTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getQueueTime() {
        return queueTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public long getDurationMs() {
        return durationMs;
    }
}

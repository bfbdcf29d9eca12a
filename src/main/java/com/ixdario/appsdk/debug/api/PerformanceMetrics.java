/*
 * Mutable holder for one measured operation: a name and label, start and end times, a duration,
 * queue and upload times, and a byte size. Each value is stored and read back through plain
 * accessors. Unset longs read 0 and unset strings read null.
 */
package com.ixdario.appsdk.debug.api;

public class PerformanceMetrics {
    private String name;
    private long startTime;
    private long endTime;
    /**
     * Stored as given; it is never computed from startTime and endTime, so callers must keep them
     * consistent.
     */
    private long durationMs;

    private long queueTime;
    private long uploadTime;
    /**
     * Byte count of the measured payload, kept apart from the timing fields.
     */
    private long sizeBytes;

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

    public void setName(String name) {
        this.name = name;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public String getName() {
        return name;
    }

    public void setQueueTime(long queueTime) {
        this.queueTime = queueTime;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getQueueTime() {
        return queueTime;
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

package kd.epm.eb.common.utils;

/**
 * Collects the steps of one operation, each with the milliseconds since the step before, for one
 * log line.
 */
public class LogStats {

    private final StringBuilder info;
    /**
     * Starts at construction, so the first step counts from then.
     */
    private long lastTime = System.currentTimeMillis();

    public LogStats(String prefix) {
        this.info = new StringBuilder(prefix);
    }

    /**
     * Adds a step with the time it took since the step before.
     */
    public void addInfo(String message) {
        long now = System.currentTimeMillis();
        // For example, a step 40 ms after the one before adds "load (40ms) ".
        info.append(message).append(" (").append(now - lastTime).append("ms) ");
        lastTime = now;
    }

    @Override
    public String toString() {
        return info.toString();
    }
}

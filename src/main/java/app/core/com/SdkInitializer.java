/*
 * Two static hooks that only delegate: init sends the game-start report through GameReport, and
 * onActivityCreate brings RecordManager's single instance into being.
 */
package app.core.com;

/**
 * Starts the SDK's background reports.
 */
public class SdkInitializer {
    /**
     * Reports the game start; the reply's id is kept for the quit report.
     */
    public static void init() {
        GameReport.reportGameStart();
    }

    /**
     * Creates the record manager, which sends the records left from the last run.
     */
    public static void onActivityCreate() {
        // The instance is discarded; the call matters only for what creating it does.
        RecordManager.getInstance();
    }
}

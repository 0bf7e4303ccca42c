/*
 * Immutable pair of one of the three status codes and a progress percentage, delivered to
 * ReportStatusListener.onStatusChanged.
 */
package cz.jalmevel.cityguide.camera;

public class ReportStatus {
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_OK = 2;
    public static final int STATUS_FAILURE = 3;

    public final int status;
    /**
     * ReportService sends 100 with both OK and FAILURE.
     */
    public final int progress;

    public ReportStatus(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public interface ReportStatusListener {
        void onStatusChanged(ReportStatus status);
    }

}

/*
 * Immutable message: the progress text is set once and then only read by whatever shows the export
 * status.
 */
package com.drasatro.moji.view.export;

/**
 * EventBus event with the progress text of a running PDF export.
 */
public class ExportProgress {

    private final String message;

    public ExportProgress(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package com.talmetec.agent;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog click handler that passes its stored context and file to PageTracker.onFileDialogClick
 * whatever button is pressed.
 */
final class FileClickListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final File file;

    FileClickListener(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PageTracker.onFileDialogClick(this.context, this.file);
    }
}

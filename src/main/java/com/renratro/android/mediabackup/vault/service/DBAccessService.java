/*
 * Runs short tasks chosen by the intent action, then acknowledges to the caller through an
 * optional ResultReceiver extra. Only one action does work: it totals the picture and video
 * free-up sizes and stores the sum in UI settings.
 */
package com.renratro.android.mediabackup.vault.service;

import android.app.Activity;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.FreeUpSizeCalculator;

import java.util.HashMap;

public class DBAccessService extends JobIntentService {

    /**
     * Adds the two sizes from the calculator's map. For example, 300 and 200 store 500 as the
     * deletable file size.
     */
    public final void updateDeletableFileSize() {
        HashMap<String, Long> freeUpMap = new FreeUpSizeCalculator(this).getFreeUpCounts();
        Long pictureFreeUpKey = freeUpMap.get("PictureFreeUpSize");
        Long videoFreeUpKey = freeUpMap.get("VideoFreeUpSize");
        Long deletableFileSize = pictureFreeUpKey + videoFreeUpKey;
        UISetting.DeletableFileSize.setValue(this, deletableFileSize);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // An intent with no action is dropped, and no reply is sent even if a receiver was
        // attached.
        if (action == null) {
            return;
        }

        ResultReceiver resultReceiver = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.service.extra.ResultReceiver");

        switch (action) {
            case "com.renratro.android.mediabackup.vault.service.action.SetFreeUpSpaceSize":
                updateDeletableFileSize();
                break;
            default:
                break;
        }

        // Any non-null action gets RESULT_OK with no data after the switch, including actions the
        // switch does not recognise.
        if (resultReceiver != null) {
            resultReceiver.send(Activity.RESULT_OK, null);
        }
    }
}

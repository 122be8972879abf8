package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Plain stand-in for Play Age Signals (not served here; Play's age service is not rebuilt). The
 * device is outside the regions Play answers for, so every check gives a result with no user
 * status.
 */
public class AgeSignalsManagerFactory {
    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager() {
            @Override
            public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
                return Tasks.forResult(AgeSignalsResult.builder().build());
            }
        };
    }
}

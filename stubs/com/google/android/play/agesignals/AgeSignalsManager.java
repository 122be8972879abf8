package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

/** Part of the Play Age Signals stand-in: asks Play for the user's age signals. */
public interface AgeSignalsManager {
    Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}

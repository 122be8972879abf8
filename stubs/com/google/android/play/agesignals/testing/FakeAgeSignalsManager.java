package com.google.android.play.agesignals.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

/** Part of the Play Age Signals stand-in: a manager that answers the next check with what was set. */
public class FakeAgeSignalsManager implements AgeSignalsManager {
    private AgeSignalsResult nextResult;
    private AgeSignalsException nextException;

    public void setNextAgeSignalsResult(AgeSignalsResult result) {
        nextResult = result;
        nextException = null;
    }

    public void setNextAgeSignalsException(AgeSignalsException exception) {
        nextException = exception;
        nextResult = null;
    }

    @Override
    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return nextException != null ? Tasks.<AgeSignalsResult>forException(nextException) : Tasks.forResult(nextResult);
    }
}

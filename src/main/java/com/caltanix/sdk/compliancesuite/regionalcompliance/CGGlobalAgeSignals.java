/*
 * Plain value object for the age signals nested inside CGGlobalAgeComplianceResult: a user status
 * that defaults to -1 and two nullable strings.
 */
package com.caltanix.sdk.compliancesuite.regionalcompliance;

import androidx.annotation.NonNull;

import com.caltanix.sdk.proguardkeep.Proguard;

public class CGGlobalAgeSignals implements Proguard {

    /**
     * -1 marks a status that neither the builder nor the setter has set.
     */
    private int userStatus = -1;

    private String installID;

    private String significantDate;

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getInstallID() {
        return installID;
    }

    public void setInstallID(String installID) {
        this.installID = installID;
    }


    public String getSignificantDate() {
        return significantDate;
    }

    public void setSignificantDate(String significantDate) {
        this.significantDate = significantDate;
    }

    @NonNull
    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an unset value prints as 'null' rather
        // than as empty.
        return "CGGlobalAgeSignals{" +
                "userStatus=" + userStatus +
                ", installID='" + installID + '\'' +
                ", significantDate='" + significantDate + '\'' +
                '}';
    }
}

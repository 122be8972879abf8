/*
 * Abstract parent of the compliance helpers that CGCompliancesuite loads reflectively and casts to
 * this type.
 */
package com.caltanix.sdk.compliancesuite;

import com.caltanix.sdk.BaseModule;

public abstract class BaseComplianceSuiteHelper extends BaseModule {
}

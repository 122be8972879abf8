package com.caltanix.sdk.account;

/**
 * What loginWithPGSPrior asks the game to do next.
 */
public enum CGSwitchAccountStatus {
    NEED_SHOW_LOGIN_UI(0),
    SHOULD_LOGIN_CACHE(1),
    USER_CHOOSE_SWITCH_PGS(2),
    PCG_CONFLICT_SHOULD_LOGIN_CACHE(3);

    /**
     * The ids are fixed apart from the ordinal, so reordering the constants keeps each number.
     */
    private final int id;

    CGSwitchAccountStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

package lansavan.cd.sdk.applovin;

/**
 * What the three ad proxies share: their owner and the count of failed loads in a row, which sets
 * the retry delay.
 */
public class AdBase {
    protected IAdState mAdStateListener;
    /**
     * Each proxy instance keeps its own count.
     */
    protected int mRetryAttempt;
}

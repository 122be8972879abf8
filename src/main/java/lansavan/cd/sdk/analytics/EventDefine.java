/*
 * Plain public record of one queued analytics event: its type, key, value and an untyped extra,
 * all filled by the constructor.
 */
package lansavan.cd.sdk.analytics;

public class EventDefine {
    public enum EventType {
        NORMAL_EVENT,
        PROPERTY_EVENT,
        LAUNCH_EVENT
    }

    public EventDefine(EventType type, String EventKey, String EventValue, Object EventExInfo) {
        Type = type;
        this.EventKey = EventKey;
        this.EventValue = EventValue;
        EventExtraInfo = EventExInfo;
    }

    public EventType Type;
    public String EventKey;
    public String EventValue;
    public Object EventExtraInfo;
}

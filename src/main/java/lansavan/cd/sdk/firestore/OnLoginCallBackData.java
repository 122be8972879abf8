/*
 * Plain mutable holder for a login outcome: the platform, the user id and name, and the result,
 * each choice given as an enum.
 */
package lansavan.cd.sdk.firestore;

public class OnLoginCallBackData {
    public LoginPlatform CurLoginPlatform;
    public String UserId;
    public String UserName;

    public LoginResult CurLoginResult;

    public enum LoginPlatform{
        Facebook,
        Google
    }

    public enum LoginResult{
        Success,
        Failed,
        Cancel,
        Logined,
    }
}

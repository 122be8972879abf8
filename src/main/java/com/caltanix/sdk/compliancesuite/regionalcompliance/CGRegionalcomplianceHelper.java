/*
 * Asks the Play age-signals service for the current user's age signals and hands the outcome to a
 * caller's callback. A success carries age bounds, user status, install id and approval date; a
 * failure carries one of several CGError values. getAgeComplianceInfo builds a manager, swapping
 * in a fake one when test data was stored by setTestAgeComplianceInfo, and checkAgeSignals then
 * sends the request and maps success and failure. The single shared instance keeps that test data
 * between calls, so it must be stored before getAgeComplianceInfo runs. parseYMD and toYMD convert
 * between Date and yyyy-MM-dd strings in the system default time zone.
 */
package com.caltanix.sdk.compliancesuite.regionalcompliance;

import android.os.Build;

import androidx.annotation.NonNull;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.compliancesuite.BaseComplianceSuiteHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Only one instance exists, so test data stored through setTestAgeComplianceInfo stays in effect
 * for every later request until both values are set back to null.
 */
public class CGRegionalcomplianceHelper extends BaseComplianceSuiteHelper {

    private final static String TAG = "CGRegionalComplianceHelper";
    public final static String MODULE_NAME = "Regionalcompliance";

    /**
     * Used only while testError is null: getAgeComplianceInfo then answers from a fake manager
     * built from this result instead of the real service.
     */
    private CGGlobalAgeComplianceResult testComplianceResult = null;
    /**
     * Checked before testComplianceResult, so when both are set, the error case is the one the
     * fake manager reproduces.
     */
    private CGError testError = null;

    // AgeSignals error codes reported to the caller as "not supported"
    private final Set<Integer> notSupportedCodes = new HashSet<Integer>(Arrays.asList(
            -1,
            -2,
            -4,
            -5,
            -6,
            -7
    ));

    private static final String ENABLE_KEY = "enable";

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final CGRegionalcomplianceHelper INSTANCE = new CGRegionalcomplianceHelper();
    }

    public static CGRegionalcomplianceHelper getInstance() {
        return CGRegionalcomplianceHelper.SingletonHolder.INSTANCE;
    }

    private CGRegionalcomplianceHelper(){}

    /**
     * moduleInitialized changes only when extraJson is non-null; a missing or non-boolean "enable"
     * value reads as false through optBoolean, and a null extraJson keeps the previous state.
     */
    @Override
    public void initialize(JSONObject extraJson) throws Exception{
        if (extraJson != null) {
            moduleInitialized = extraJson.optBoolean(ENABLE_KEY);
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                .logLevel(CGLog.LogLevel.d)
                .logs("CGRegionalComplianceHelper.initialize. AgeSignals version:0.0.2")
                .build());
    }

    /**
     * For each request, one of these methods is invoked, from the success or the failure listener
     * in checkAgeSignals.
     */
    public interface GetAgeComplianceInfoCallback{
        public void onGetAgeComplianceInfoSuccess(CGGlobalAgeComplianceResult ageComplianceResult);
        public void onGetAgeComplianceInfoFailed(CGError error);
    }

    /**
     * Sends a default request and maps the outcome in order: null result gives Failed, null
     * userStatus gives OutOfRegion, status 4 gives NotSetup, and anything else gives a success
     * result. An exception gives NotSupported when its code is in notSupportedCodes and Failed
     * otherwise.
     */
    private void checkAgeSignals(AgeSignalsManager ageSignalsManager, final GetAgeComplianceInfoCallback callback) {
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                .logLevel(CGLog.LogLevel.d)
                .logs("CGRegionalComplianceHelper.checkAgeSignals start")
                .build());

        // Returning here means no request is sent at all; the listeners below dereference callback
        // without checking it.
        if (null == callback) {
            return;
        }
        ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                                .logLevel(CGLog.LogLevel.d)
                                .logType(CGLog.LogType.rum)
                                .eTag("checkAgeSignals")
                                .logs("CGRegionalComplianceHelper.checkAgeSignals success:"+ageSignalsResult)
                                .build());
                        if (ageSignalsResult == null) {
                            // 没有结果，可能是地区不符合要求或者Google Play的用户年龄信息未设定
                            callback.onGetAgeComplianceInfoFailed(CGError.CGErrorGetAgeComplianceFailed);
                            return;
                        }

                        // This check has to come before the intValue() call below, which would
                        // throw on a null status.
                        if (ageSignalsResult.userStatus() == null) {
                            // 没有userStatus，是错误或者国家地区不在支持地区内
                            callback.onGetAgeComplianceInfoFailed(CGError.CGErrorGetAgeComplianceOutOfRegion);
                            return;
                        }

                        if (ageSignalsResult.userStatus().intValue() == 4) {
                            // 地区不符合要求或者Google Play的用户年龄信息未设定
                            callback.onGetAgeComplianceInfoFailed(CGError.CGErrorGetAgeComplianceNotSetup);
                            return;
                        }

                        // Install id and status are copied as they are; the approval date goes
                        // through toYMD, so a missing date stays null.
                        CGGlobalAgeComplianceResult ageComplianceResult = new CGGlobalAgeComplianceResult();
                        CGGlobalAgeSignals ageSignals = new CGGlobalAgeSignals();
                        ageSignals.setInstallID(ageSignalsResult.installId());
                        ageSignals.setUserStatus(ageSignalsResult.userStatus());
                        ageSignals.setSignificantDate(toYMD(ageSignalsResult.mostRecentApprovalDate()));
                        ageComplianceResult.setAgeSignals(ageSignals);
                        // Missing bounds become 0; for example, ageLower null and ageUpper 17 give
                        // lower 0 and upper 17, so a 0 cannot be told apart from an absent bound.
                        ageComplianceResult.setLowerBound(ageSignalsResult.ageLower() == null ? 0 : ageSignalsResult.ageLower());
                        ageComplianceResult.setUpperBound(ageSignalsResult.ageUpper() == null ? 0 : ageSignalsResult.ageUpper());
                        callback.onGetAgeComplianceInfoSuccess(ageComplianceResult);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // 使用 Google Play Store 的AgeSignals API 获取年龄信息 API错误，回调给客户端处理逻辑
                        if(exception instanceof AgeSignalsException){
                            AgeSignalsException ageSignalsException = (AgeSignalsException) exception;
                            int errorCode = ageSignalsException.getErrorCode();
                            // Only codes in notSupportedCodes take this branch; any other code,
                            // such as -100, falls through to the generic failure below.
                            if(notSupportedCodes.contains(errorCode)){
                                CGError error = CGError.CGErrorGetAgeComplianceNotSupported;
                                // The extra text carries the status message from the exception,
                                // not the exception itself.
                                error.setExtra("Exception: "+ageSignalsException.getStatus().getStatusMessage());
                                LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logType(CGLog.LogType.rum)
                                        .eTag("checkAgeSignals")
                                        .errorCode(error.getErrCode())
                                        .logs("CGRegionalComplianceHelper.checkAgeSignals Exception:"+exception)
                                        .build());

                                callback.onGetAgeComplianceInfoFailed(error);
                                return;
                            }
                        }
                        // Reached for exceptions of other types and for unlisted
                        // AgeSignalsException codes; the extra text holds the exception's string
                        // form.
                        CGError error = CGError.CGErrorGetAgeComplianceFailed;
                        error.setExtra("Exception: "+exception);
                        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                                .logLevel(CGLog.LogLevel.e)
                                .logType(CGLog.LogType.rum)
                                .eTag("checkAgeSignals")
                                .errorCode(error.getErrCode())
                                .logs("CGRegionalComplianceHelper.checkAgeSignals Exception:"+exception)
                                .build());
                        callback.onGetAgeComplianceInfoFailed(error);
                    }
                });
    }

    public void getAgeComplianceInfo(final GetAgeComplianceInfoCallback callback) {
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                .logLevel(CGLog.LogLevel.d)
                .logs("CGRegionalComplianceHelper.getAgeComplianceInfo start")
                .build());

        if (null == callback) {
            return;
        }

        // The real manager is created from the active context first, even when one of the branches
        // below then replaces it.
        AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(ContextConstantUtils.getActiveContext());
        // DEBUG代码，用于模拟google会返回的结果
        if(testError != null){
            ageSignalsManager = complianceResultToAgeSignalsManager(null,testError);
        }else if(testComplianceResult != null){
            ageSignalsManager = complianceResultToAgeSignalsManager(testComplianceResult,null);
        }
        checkAgeSignals(ageSignalsManager, callback);
    }

    /**
     * 测试接口，用于设置一个用于校验返回结果的mock数据，必须在getAgeComplianceInfo方法前调用
     */
    public void setTestAgeComplianceInfo(CGGlobalAgeComplianceResult complianceResult, CGError error){
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                .logLevel(CGLog.LogLevel.d)
                .logs("CGRegionalComplianceHelper.setTestAgeComplianceInfo complianceResult:"+complianceResult+",error:"+(error == null ? "null" : error.toJsonString()))
                .build());
        // Passing null for both values brings back the real service on the next
        // getAgeComplianceInfo call.
        this.testComplianceResult = complianceResult;
        this.testError = error;
    }

    /**
     * 用于设置测试用的 AgeSignalsManager
     */
    private AgeSignalsManager complianceResultToAgeSignalsManager(CGGlobalAgeComplianceResult complianceResult, CGError error){
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, MODULE_NAME)
                .logLevel(CGLog.LogLevel.d)
                .logType(CGLog.LogType.rum)
                .logs("CGRegionalComplianceHelper.complianceResultToAgeSignalsManager complianceResult:"+complianceResult+",error:"+(error == null ? "null" : error.toJsonString()))
                .build());

        // 在JAVA代码中可以直接使用包含的测试用代码
        AgeSignalsResult.Builder builder = AgeSignalsResult.builder();
        FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
        // Each known error is turned into the input that checkAgeSignals maps back to that same
        // error: NotSupported becomes code -1, which is in notSupportedCodes; OutOfRegion becomes
        // a null status; NotSetup becomes status 4; any other error becomes code -100, which ends
        // as Failed.
        if(error != null){
            if(CGError.CGErrorGetAgeComplianceNotSupported.getErrCode() == error.getErrCode()){
                fakeAgeSignalsManager.setNextAgeSignalsException(new AgeSignalsException(-1));
            }else if(CGError.CGErrorGetAgeComplianceOutOfRegion.getErrCode() == error.getErrCode()){
                builder.setUserStatus(null);
                fakeAgeSignalsManager.setNextAgeSignalsResult(builder.build());
            }else if(CGError.CGErrorGetAgeComplianceNotSetup.getErrCode() == error.getErrCode()){
                builder.setUserStatus(4);
                fakeAgeSignalsManager.setNextAgeSignalsResult(builder.build());
            }else{
                fakeAgeSignalsManager.setNextAgeSignalsException(new AgeSignalsException(-100));
            }
        }else if(complianceResult != null){
            // Negative bounds are left unset. For example, lower -1 and upper 12 stay null and 12
            // in the fake result, and checkAgeSignals then reports them as 0 and 12.
            if (complianceResult.getLowerBound() > -1) {
                builder.setAgeLower(complianceResult.getLowerBound());
            }
            if (complianceResult.getUpperBound() > -1) {
                builder.setAgeUpper(complianceResult.getUpperBound());
            }
            if(complianceResult.getAgeSignals() != null){
                builder.setUserStatus(complianceResult.getAgeSignals().getUserStatus());
                builder.setInstallId(complianceResult.getAgeSignals().getInstallID());
                // The date string is parsed here and turned back into text by toYMD in
                // checkAgeSignals, so only yyyy-MM-dd strings pass through.
                builder.setMostRecentApprovalDate(parseYMD(complianceResult.getAgeSignals().getSignificantDate()));
            }
            fakeAgeSignalsManager.setNextAgeSignalsResult(builder.build());
        }
        return fakeAgeSignalsManager;
    }

    /**
     * 将 yyyy-MM-dd 格式的字符串转为 Java Date（按系统默认时区）
     * @param input 例如 "2026-01-29"
     * @return 解析后的 Date，输入为空返回 null
     */
    public static Date parseYMD(String input) {
        // Both null and empty input return null before any parsing happens.
        if (input == null || input.isEmpty()) return null;

        // java.time is used only from API 26 upward; older devices take the SimpleDateFormat path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // LocalDate.parse expects ISO yyyy-MM-dd and throws on other input, unlike the older
            // path, which returns null; the Date it returns is midnight of that day in the default
            // zone.
            LocalDate localDate = LocalDate.parse(input);
            return Date.from(
                    localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        } else {
            try {
                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year; any parse failure returns null.
                sdf.setLenient(false);
                return sdf.parse(input);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 将 Java Date 转为 yyyy-MM-dd 字符串（按系统默认时区）
     * @param date 时间
     * @return 格式化后的字符串，null 返回 null
     */
    public static String toYMD(Date date) {
        if (date == null) return null;

        // The instant is moved into the default zone before the local date is taken, so near
        // midnight the printed day can differ from the UTC day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return date.toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } else {
            // A new formatter is built on each call, so callers on different threads never share
            // one SimpleDateFormat instance.
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdf.format(date);
        }
    }
}

/*
 * Validates Google Play purchase records with the server through AccountApi and reports successful
 * purchases to PurchaseReporter. Pending records are kept as encrypted files in a per-user record
 * directory, so they survive failures and can be validated again later. validateGooglePay works on
 * a thread-pool thread: for each record it obtains a file path, shows loading, and sends the
 * request. On a successful result the file is deleted. On a failed result the file is rewritten,
 * or dropped once the try limit is reached. On a request error the file is left as is. File names
 * come from a hash of the Google order id, so one order maps to one file. The same key from init
 * data both encrypts and decrypts the files.
 */
package com.ew.intl.google;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.intl.api.AccountApi;
import com.ew.intl.api.ErrorMessages;
import com.ew.intl.bean.PurchaseRecord;
import com.ew.intl.bean.UserData;
import com.ew.intl.bean.ValidateResult;
import com.ew.intl.config.AppConfig;
import com.ew.intl.config.storage.StoragePaths;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.manager.PurchaseReporter;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.activity.BaseActivity;
import com.ew.intl.ui.view.LoadingDialog;
import com.ew.intl.util.CryptoUtil;
import com.ew.intl.util.CryptoUtils;
import com.ew.intl.util.FileUtils;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Google支付验证类 */
public class GooglePayRecordValidate {

    private static final String TAG = LogUtil.makeLogTag("GooglePayRecordValidate");

    /**
     * 验证订单
     *
     * @param record 支付记录
     * @param callback 请求结果回调{@link ValidateResult}
     */
    public static void validatePurchase(PurchaseRecord record,
            final Callback<ValidateResult> callback) {

        LogUtil.d(TAG, "validatePurchase: info: " + record + ", callback: " + callback);

        // Single-record validation; it touches no files and shows no loading.
        AccountApi.validateGooglePurchase(ActivityHelper.getContext(), record, new Callback<ValidateResult>() {
            @Override
            public void onSuccess(ValidateResult result) {
                handleResult(result);
            }

            @Override
            public void onError(ExError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            public void handleResult(final ValidateResult result) {
                // Only successful results are reported, but the callback receives every result,
                // including unsuccessful ones, and is called directly rather than posted to the UI
                // thread.
                if (result.isSuccess()) {
                    PurchaseReporter.onPurchaseSuccess(ActivityHelper.getContext(),
                            result.getPrice(), result.getCurrency(),
                            result.getProductName(), result.getProductId(),
                            result.getOrder(), result.getGoogleOrder());
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true);
    }

    /**
     * Failed validations rewrite the record until its try count reaches this value, then delete
     * its file.
     */
    private static final int MAX_TRY_TIMES = 5;

    /**
     * 验证订单
     * @param list           订单验证信息
     * @param fromFileRecord 是否来自文件记录
     * @param callback 请求结果回调
     */
    public static void validateGooglePay(final Activity activity, final List<PurchaseRecord> list, final boolean fromFileRecord, final Callback<PurchaseRecord> callback) {

        // Null or empty input returns at once, and the callback is never invoked.
        if (list == null || list.isEmpty()) {
            return;
        }

        LogUtil.d(TAG, "validateGooglePay() called with: list = [" + list + "], fromFileRecord = ["
                + fromFileRecord + "]");

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseRecord record : list) {

                    // 生成路径
                    final String filePath = fromFileRecord ? getRecordFilePath(record) : writeToFile(record);
                    LogUtil.d(TAG, "validateGooglePay: Record File Path = %s", filePath);

                    showLoading(activity);

                    AccountApi.validateGooglePurchase(ActivityHelper.getContext(), record, new Callback<ValidateResult>() {
                        @Override
                        public void onSuccess(ValidateResult result) {
                            handleResult(result);
                        }

                        public void handleResult(ValidateResult result) {
                            File file = new File(filePath);
                            // On success the stored record is removed before reporting, so the
                            // same order is not validated again from files.
                            if (result.isSuccess()) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                LogUtil.d(TAG, "ValidateSuccess: delete: %s", file.getAbsolutePath());
                                PurchaseReporter.onPurchaseSuccess(ActivityHelper.getContext(),
                                        result.getPrice(), result.getCurrency(),
                                        result.getProductName(), result.getProductId(),
                                        result.getOrder(), result.getGoogleOrder());

                                hideLoading(activity);
                                if (callback != null) {
                                    ActivityHelper.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(record);
                                        }
                                    });
                                }
                            } else {
                                LogUtil.e(TAG, "ValidateFailed: %s", record);
                                if (file.exists()) {
                                    // The file is only touched if it still exists. For example,
                                    // tryTimes 4 rewrites the record and tryTimes 5 deletes it;
                                    // this code does not change the count itself.
                                    if (record.getTryTimes() >= MAX_TRY_TIMES) {
                                        LogUtil.i(TAG, "ValidateFailed: delete: %s, TryTimes: %d", file.getAbsolutePath(), record.getTryTimes());
                                        file.delete();
                                    }else {
                                        LogUtil.i(TAG, "ValidateFailed: update: %s, TryTimes: %d", file.getAbsolutePath(), record.getTryTimes());
                                        writeToFile(record);
                                    }
                                }
                                hideLoading(activity);
                                if (callback != null) {
                                    ActivityHelper.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any unsuccessful validation result becomes this
                                            // fixed error code, with its message looked up by
                                            // ErrorMessages.
                                            callback.onError(new ExError(-3008, ErrorMessages.getMessage(ActivityHelper.getContext(), -3008)));
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(final ExError error) {
                            // Request errors leave the record file untouched, so the record stays
                            // available for a later retry from files.
                            hideLoading(activity);
                            LogUtil.w(TAG, "validateGooglePay onError: " + error);
                            if (callback != null) {
                                ActivityHelper.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(error);
                                    }
                                });
                            }
                        }
                    }, !fromFileRecord);
                }
            }
        });

    }

    private static String getRecordFilePath(PurchaseRecord record) {
        try {
            String parent = getRecordParentFilePath();
            if (parent == null) { return ""; }
            // The path is the user's record directory, the hash of the Google order id, then
            // ".rec", e.g. "<recordDir>42/<hash>.rec" for user 42. It returns "" when there is no
            // user or an exception occurs.
            return parent + CryptoUtil.hash(record.getGoogleOrder()) + ".rec";
        } catch (Exception e) {
            LogUtil.w(TAG, "getRecordFilePath error: ", e);
            return "";
        }
    }

    private static String getRecordParentFilePath() {
        try {
            UserData user = AppConfig.getInstance().getUserData(ActivityHelper.getContext());
            if (user == null) { return null; }
            // Record files are grouped per user id, so getRecordsFromFiles only sees the current
            // user's records.
            return StoragePaths.getRecordDir(ActivityHelper.getContext()) + user.getUserId() + File.separator;
        } catch (Exception e) {
            LogUtil.w(TAG, "getRecordParentFilePath error: ", e);
            return null;
        }
    }

    /**
     * This scans and decrypts every record file, so it also deletes any unreadable files as a side
     * effect; it returns the first record whose Google order id matches.
     */
    static PurchaseRecord getRecordByGoogleOrder(String googleOrder) {
        if (TextUtils.isEmpty(googleOrder)) {
            return null;
        }
        List<PurchaseRecord> list = getRecordsFromFiles();
        if (list != null && !list.isEmpty()) {
            for (PurchaseRecord record : list) {
                if (record != null && TextUtils.equals(record.getGoogleOrder(), googleOrder)) {
                    LogUtil.w(TAG, "getRecordFromFileByGoogleOrder: found: "+record);
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * The result is never null; when the directory has no files it is an empty list.
     */
    public static List<PurchaseRecord> getRecordsFromFiles() {
        List<PurchaseRecord> recordList = new ArrayList<>();
        List<File> fileList = FileUtils.listFiles(getRecordParentFilePath(), new ArrayList<File>());
        if (fileList != null) {
            for (File file : fileList) {
                LogUtil.i(TAG, "getRecordsFromFiles: file:%s", file.getName());
                // Subdirectories and other non-file entries are skipped.
                if (!file.isFile()) {
                    continue;
                }
                String s = FileUtils.readFile(file, "utf-8").toString();
                try {
                    // Content is decrypted with the current init key and then parsed. A null parse
                    // result or any exception deletes the file, so corrupt or unreadable records
                    // are not retried forever.
                    PurchaseRecord record = PurchaseRecord.parse(CryptoUtils.decrypt(s, getKey()));
                    if (record != null) {
                        LogUtil.i(TAG, "getRecordsFromFiles: found: %s", record);
                        recordList.add(record);
                    } else {
                        file.delete();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "getRecordsFromFiles: delete: " + file.getAbsolutePath() + ", error: ", e);
                    file.delete();
                }
            }
        }

        return recordList;
    }

    static String writeToFile(PurchaseRecord record) {
        String filePath = getRecordFilePath(record);
        try {
            // Write and encryption errors are only logged, and the path is returned either way, so
            // the caller cannot tell whether the file was written.
            FileUtils.writeFile(filePath, CryptoUtils.encrypt(record.serialize(), getKey()));
        } catch (Exception e) {
            LogUtil.w(TAG, "writeToFile: error: ", e);
        }
        LogUtil.i(TAG, "writeToFile: path: %s;\ncontent: %s", filePath, record);
        return filePath;
    }

    private static String getKey() {
        // The key is the init data's content, and both reading and writing depend on it. Files
        // written under a different value fail to decrypt and are deleted on the next read.
        return AppConfig.getInstance().getInitData(ActivityHelper.getContext()).getContent();
    }

    private static void showLoading(Activity activity) {
        if (ActivityHelper.isActivityValid(activity)) {
            // BaseActivity hosts use their own loading view; any other valid activity uses the
            // shared LoadingDialog instance.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showLoading();
            } else {
                LoadingDialog.getInstance().show(activity);
            }
        }
    }

    /**
     * This must mirror showLoading's choice for the same activity, so the dialog that was shown is
     * the one that gets hidden.
     */
    private static void hideLoading(Activity activity) {
        if (ActivityHelper.isActivityValid(activity)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideLoading();
            } else {
                LoadingDialog.getInstance().hide();
            }
        }
    }
}

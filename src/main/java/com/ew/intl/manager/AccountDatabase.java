/*
 * Keeps a list of saved accounts, most recent first, in memory and mirrors it to one encrypted
 * line in a file under the app's storage directory. The constructor loads the list once, and later
 * reads use only the in-memory copy. saveAccount and removeAccount build a new list, swap it in,
 * then rewrite the whole file through saveAll. saveAll turns each account into JSON and encrypts
 * the array with a key taken from the init data. All file access shares one static lock across
 * instances, and every file operation is skipped when storage was not ready at construction.
 */
package com.ew.intl.manager;

import android.content.Context;

import com.ew.intl.bean.AccountInfo;
import com.ew.intl.bean.InitData;
import com.ew.intl.config.AppConfig;
import com.ew.intl.config.storage.StoragePaths;
import com.ew.intl.util.CryptoUtils;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.StorageUtils;
import com.ew.intl.util.StringUtils;
import com.ew.intl.util.permission.PermissionUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountDatabase {
    /**
     * Limits how many existing entries are copied over on save. The new account is added in front
     * after up to 30 are copied, so the list can hold 31 entries.
     */
    private static final int MAX_ACCOUNTS = 30;
    private static final String TAG = LogUtil.makeLogTag("AccountDatabase");

    private Context context;

    /**
     * Fixed once in the constructor. While false, readFile returns null, writeFile returns false,
     * and copyFile and the file delete do nothing.
     */
    private boolean storageReady; // 是否允许使用本地存储
    /**
     * The file name depends on the debug flag, so debug and release builds keep separate account
     * files.
     */
    private final File cacheFile;

    private List<AccountInfo> accounts;
    /**
     * Static, so it serializes file access across every instance in the process, not only within
     * one.
     */
    private static final byte[] FILE_LOCK = new byte[0];

    public AccountDatabase(Context context) {
        // Checked once. A permission granted after construction is not seen by this instance.
        storageReady = PermissionUtils.hasStorageRWPermission(context) || StorageUtils.hasStorageAccess(context);
        final boolean dev = AppConfig.getInstance().getConfig(context).isDebug();

        cacheFile = new File(StoragePaths.getStorageDir(context) + context.getPackageName()
                + (dev ? "/ewrcdsdebug.sys" : "/ewrcds.sys"));
        // Only the application context is kept; getKey reads init data through it.
        this.context = context.getApplicationContext();
        // Creates the parent directory up front; writeFile creates it again if it is missing.
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }
        // loadAccounts never returns null, so after construction the list is at least empty.
        accounts = loadAccounts();
    }

    /**
     * Linear scan on openId. Returns null for an empty id, an empty list or no match.
     */
    public AccountInfo getAccountByOpenId(String openid) {
        LogUtil.d(TAG, "getAccountInfo() called with: openId = [" + openid + "]");
        if (!StringUtils.isEmpty(openid) && accounts != null && !accounts.isEmpty()) {
            for (AccountInfo a : accounts) {
                if (a.getOpenId().equals(openid)) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Index 0 is the most recently saved account, because saveAccount always inserts there.
     */
    public AccountInfo getFirstAccount() {
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        return accounts.get(0);
    }

    /**
     * Returns a copy, so callers cannot change the internal list. After clear() this is an empty
     * list.
     */
    public List<AccountInfo> getAccounts() {
        if (accounts == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(accounts);
    }

    /**
     * Reads the single stored line and decrypts it. A missing or unreadable file, storage not
     * ready, no key or corrupt data all end as an empty list.
     */
    private List<AccountInfo> loadAccounts() {
        List<AccountInfo> accountInfos = null;
        if (cacheFile.exists() && cacheFile.isFile() && cacheFile.canRead()) {
            String cache = readFile(cacheFile);
            accountInfos = decryptAccounts(cache);
        }
        return accountInfos == null ? new ArrayList<AccountInfo>() : accountInfos;
    }

    /**
     * Moves or inserts the account at the front. For example, saving A into [B, A, C] gives [A, B,
     * C], with the new A object replacing the old one. A null account or empty openId is ignored.
     */
    public void saveAccount(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        List<AccountInfo> ret = new ArrayList<>();
        String openid = accountInfo.getOpenId();
        if (StringUtils.isEmpty(openid)) {
            return;
        }
        // The limit counts positions in the old list, the matching entry included. Entries at
        // index 30 and beyond are dropped, even when they differ from the saved account.
        for (int i = 0; i < accounts.size() && i < MAX_ACCOUNTS; i++) {
            AccountInfo a = accounts.get(i);
            if (!openid.equals(a.getOpenId())) {
                ret.add(a);
            }
        }
        ret.add(0, accountInfo);
        accounts = ret;
        // The file is rewritten with the whole new list, not just the changed entry.
        saveAll(ret);
    }

    /**
     * Deletes the file and sets the in-memory list to null. Reads then return null or an empty
     * list until saveAccount starts a new one.
     */
    public void clear() {
        deleteCacheFile();
    }

    /**
     * Keeps every entry whose openId differs, then rewrites the file with what remains.
     */
    public void removeAccount(String openid) {
        if (StringUtils.isEmpty(openid) || accounts == null) {
            return;
        }
        List<AccountInfo> result = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo accountInfo = accounts.get(i);
            if (!accountInfo.getOpenId().equals(openid)) {
                result.add(accountInfo);
            }
        }
        accounts = result;
        saveAll(result);
    }

    /**
     * When encryptAccounts returns null, writeFile gets blank content and writes nothing.
     */
    private void saveAll(List<AccountInfo> list) {
        writeFile(encryptAccounts(list), cacheFile);
    }

    /**
     * The key is the content of the current InitData. It is null before init data exists, and then
     * both encrypt and decrypt return null.
     */
    private String getKey() {
        InitData initData = AppConfig.getInstance().getInitData(context);
        if (initData == null) {
            return null;
        }
        return initData.getContent();
    }

    /**
     * Builds a JSON array from each account's toJson, skipping nulls, and encrypts the array's
     * string form, so an empty list is stored as an empty array. Returns null for a null list, a
     * missing key or any exception.
     */
    private String encryptAccounts(List<AccountInfo> list) {
        if (list == null || StringUtils.isEmpty(getKey())) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (AccountInfo account : list) {
                JSONObject json = account.toJson();
                if (json != null) {
                    jsonArray.put(json);
                }
            }
            return CryptoUtils.encrypt(jsonArray.toString(), getKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverse of encryptAccounts. Entries that fromJson rejects are skipped. Any failure, such as
     * a wrong key or corrupt text, deletes the cache file and returns null.
     */
    private List<AccountInfo> decryptAccounts(String str) {
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(getKey())) {
            return null;
        }
        try {
            List<AccountInfo> list = new ArrayList<>();
            String json = CryptoUtils.decrypt(str, getKey());
            // Logs only the length of the decrypted text, never its content.
            LogUtil.d(TAG, "decryptAll: " + (json == null ? 0 : json.length()));
            JSONArray jsonArray = new JSONArray(json);
            // An empty stored array yields an empty list, not null.
            if (jsonArray.length() == 0) {
                return list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AccountInfo accountInfo = AccountInfo.fromJson(jsonObject);
                if (accountInfo != null) {
                    list.add(accountInfo);
                }
            }
            return list;
        } catch (Exception e) {
            LogUtil.w(TAG, "decryptAll error: ", e);
            // deleteCacheFile also sets accounts to null. During construction, loadAccounts then
            // turns the null into an empty list.
            deleteCacheFile();
        }
        return null;
    }

    /**
     * Only the first line is read, which matches the single line writeFile stores.
     */
    private String readFile(File file) {
        if (!storageReady || file == null || !file.exists()) {
            return null;
        }
        String result = null;
        synchronized (FILE_LOCK) {
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader reader = new BufferedReader(isr);
                result = reader.readLine();
                reader.close();
                fis.close();
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Creates the parent directory and the file if needed, then overwrites the file with the
     * content plus a newline. Returns false when storage is not ready, the content is blank or the
     * write throws.
     */
    private boolean writeFile(String content, File file) {
        if (!storageReady || StringUtils.isBlank(content) || file == null) {
            return false;
        }
        synchronized (FILE_LOCK) {
            try {
                File pf = file.getParentFile();
                if (pf != null && !pf.exists()) {
                    pf.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Append is false, so each save replaces the previous content completely.
                FileWriter fw = new FileWriter(file, false);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(content);
                bw.newLine();
                bw.close();
                fw.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Copies bytes in 1024-byte chunks under the same lock, creating the target's parent directory
     * first.
     */
    private void copyFile(File sourceFile, File targetFile) {
        if (!storageReady || sourceFile == null || !sourceFile.exists() || targetFile == null) {
            return;
        }
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        synchronized (FILE_LOCK) {
            try {
                FileInputStream input = new FileInputStream(sourceFile);
                FileOutputStream output = new FileOutputStream(targetFile);
                byte[] b = new byte[1024];
                int n;
                // read returns -1 at end of stream, so a result of at most 0 ends the loop.
                while ((n = input.read(b)) > 0) {
                    output.write(b, 0, n);
                }
                input.close();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //删除旧文件
    private void deleteCacheFile() {
        // The file is kept when storage is not ready, but the in-memory list is still cleared
        // below.
        if (storageReady && cacheFile != null && cacheFile.exists()) {
            try {
                cacheFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        accounts = null;
    }
}

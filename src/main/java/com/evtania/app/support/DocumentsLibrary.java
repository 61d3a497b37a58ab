/*
 * Acts as a process-wide singleton that maps each Context to one DocumentsCompatAgent. It creates
 * and destroys those agents and tells registered listeners when an agent is created or a context's
 * agent is destroyed. It also registers push and participant aliases through MiPushClient, with
 * settings kept in the "docflow_settings" preferences. It keeps a store of encrypted document data
 * provider classes, each admitted only after a data round-trip check. It saves serial numbers and
 * runs license verification; refreshLicense drops the cached verification table before activating
 * again.
 */
package com.evtania.app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evtania.app.database.helper.DocumentDataProviderDbHelper;
import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.database.helper.SerialNumberDbHelper;
import com.evtania.app.database.helper.SerialNumberVerificationDbHelper;
import com.evtania.app.res.AppCompatResource;
import com.evtania.app.res.AppCompatResourceImpl;
import com.evtania.app.support.appcompat.DocumentDataProvider;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.license.LicenseTask;
import com.evtania.app.support.internal.license.LicenseVerificationCallback;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.utils.AndroidDeviceInfo;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.DocumentDataProviderUtils;
import com.evtania.app.vm.AppSerialNumbers;
import com.evtania.app.vm.DocumentDataProviderImpl;
import com.evtania.app.vm.SerialNumberVerification;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

public class DocumentsLibrary {

    /**
     * Log tag used for every message this class writes.
     */
    public static final String TAG = "示例文档";

    /**
     * Passed to destroy listeners: the context whose agent was just destroyed, and one remaining
     * registered context or null when none remain. Being an inner class, each instance also holds
     * a reference to the library instance that built it.
     */
    public class ContextReference {

        private final Context destroyed;
        private final Context top;

        ContextReference(Context destroyed, Context top) {
            this.destroyed = destroyed;
            this.top = top;
        }

        public Context getDestroyed() {
            return destroyed;
        }

        public Context getTop() {
            return top;
        }
    }

    /**
     * Listener keyed by its own context. At most one is kept per context, and it is removed
     * without being called when that context's agent is destroyed, while the other listeners are
     * told.
     */
    public interface DestroyCallback {
        Context getSDKContext();

        void onSDKDestroy(ContextReference ref);
    }

    /**
     * Notified each time createSDKInstance builds a new agent, not when an existing agent is
     * returned.
     */
    public interface InstanceCallback {
        void onCreateSDKInstance(DocumentsCompatAgent agent);
    }

    /**
     * Eagerly created single instance; the private constructor leaves getInstance as the way to
     * reach it.
     */
    private static DocumentsLibrary mSDKInstance = new DocumentsLibrary();

    private List<InstanceCallback> mInstanceCallbacks = new ArrayList<>();

    private List<DestroyCallback> mDestroyCallbacks = new ArrayList<>();

    /**
     * One agent per context. Keys are held weakly, so an entry can disappear once its context is
     * garbage collected, and iteration order is not insertion order.
     */
    private WeakHashMap<Context, DocumentsCompatAgent> mRefs = new WeakHashMap<>();

    private DocumentsLibrary() {

    }

    public static DocumentsLibrary getInstance() {
        return mSDKInstance;
    }

    /**
     * Deletes the cache, download and thumbnail directories with all their contents, including the
     * directories themselves.
     */
    public static void clearCaches(Context context) {
        AppStorages appStorages = AppStorages.of(context);
        deleteFiles(appStorages.getCacheDirectory(), appStorages.getDownloadFolder(), appStorages.getThumbsDirectory());
    }

    /**
     * Depth first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. listFiles returns null for plain files, which ends the recursion, and
     * failed deletions are ignored.
     */
    private static void deleteFiles(File... files) {
        for (File file : files) {
            if (file != null) {
                File[] children = file.listFiles();
                if (children != null) {
                    deleteFiles(children);
                }
                file.delete();
            }
        }
    }

    /**
     * Ignores null callbacks and ones without a context, so every stored callback has a non-null
     * context. A later callback for an equal context is dropped and the first one stays
     * registered.
     */
    public void addSDKDestroyCallback(DestroyCallback destroyCallback) {
        if (destroyCallback == null || destroyCallback.getSDKContext() == null) {
            return;
        }
        boolean contains = false;
        for (DestroyCallback callback : mDestroyCallbacks) {
            if (callback.getSDKContext().equals(destroyCallback.getSDKContext())) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            mDestroyCallbacks.add(destroyCallback);
        }

    }

    /**
     * Duplicates are detected with equals, so one listener is not called twice for a single
     * creation.
     */
    public void addSDKInstanceCallback(InstanceCallback callback) {
        if (callback != null && !mInstanceCallbacks.contains(callback)) {
            mInstanceCallbacks.add(callback);
        }
    }

    public void removeSDKInstanceCallback(InstanceCallback callback) {
        if (callback != null && mInstanceCallbacks.contains(callback)) {
            mInstanceCallbacks.remove(callback);
        }
    }

    /**
     * Linear scan over the live agents using strictEquals; returns null when none matches.
     */
    public DocumentsCompatAgent getSDKInstance(SerializableSessionId sessionId) {
        for (DocumentsCompatAgent agent : mRefs.values()) {
            if (agent.getSessionId().strictEquals(sessionId)) {
                return agent;
            }
        }
        return null;
    }

    /**
     * Tries an exact context lookup first. If that fails and exactly one agent exists, that agent
     * is returned when its package name equals the context's, so an Application context from the
     * same app finds the agent stored under an Activity. With two or more agents there is no
     * fallback and null comes back.
     */
    public DocumentsCompatAgent getSDKInstance(Context context) {
        DocumentsCompatAgent agent = null;
        if (mRefs.containsKey(context)) {
            agent = mRefs.get(context);
        }

        if (agent == null && mRefs.size() == 1) {
            DocumentsCompatAgent onlyAgent = getSDKInstances()[0];
            if (context.getPackageName().equals(onlyAgent.getPackageName())) {
                agent = onlyAgent;
            }
        }
        return agent;
    }

    /**
     * Returns a snapshot array, empty rather than null when there are no agents.
     */
    public DocumentsCompatAgent[] getSDKInstances() {
        if (mRefs.isEmpty()) {
            return new DocumentsCompatAgent[]{};
        }
        return mRefs.values().toArray(new DocumentsCompatAgent[]{});
    }

    public DocumentsCompatAgent createSDKInstance(Context context) {
        return createSDKInstance(context, DocumentsCompatAgent.Original.NATIVE);
    }

    /**
     * Idempotent per context: an existing agent is returned unchanged and its original is not
     * updated. A null original falls back to NATIVE. Instance callbacks run synchronously after
     * the agent is stored, so they can already look it up.
     */
    public DocumentsCompatAgent createSDKInstance(Context context, DocumentsCompatAgent.Original original) {
        if (context == null) {
            throw new IllegalArgumentException("Create sdk instance failed, invalid context!");
        }

        if (mRefs.containsKey(context)) {
            return mRefs.get(context);
        }

        DocumentsCompatAgent agent = new DocumentsCompatAgent(context, this);
        agent.setOriginal(original == null ? DocumentsCompatAgent.Original.NATIVE : original);
        mRefs.put(context, agent);

        if (!mInstanceCallbacks.isEmpty()) {
            for (InstanceCallback callback : mInstanceCallbacks) {
                callback.onCreateSDKInstance(agent);
            }
        }

        return agent;
    }

    /**
     * Only Activity contexts are accepted; anything else, including null, throws. A context
     * without an agent returns without notifying anyone.
     */
    public void destroy(Context context) {
        if (context == null || !(context instanceof Activity)) {
            throw new IllegalArgumentException("Destroy sdk instance failed, invalid context!");
        }

        if (mRefs.containsKey(context)) {
            mRefs.get(context).destroy();
            mRefs.remove(context);
        } else {
            return;
        }

        Context top = null;
        ContextReference ref = new ContextReference(context, top);

        // After removal, one remaining context becomes top: the last key in the map's iteration
        // order. With no agents left, top stays null.
        int count = getReferenceCount();
        if (count >= 1) {
            top = (Context) mRefs.keySet().toArray()[count - 1];
            ref = new ContextReference(context, top);
        }

        // The destroyed context's own listener is unregistered, so it neither receives this event
        // nor stays for later ones. Every other listener gets the reference.
        DestroyCallback destroyedContextCallback = null;
        for (DestroyCallback callback : mDestroyCallbacks) {
            if (callback.getSDKContext().equals(context)) {
                destroyedContextCallback = callback;
                break;
            }
        }

        if (destroyedContextCallback != null) {
            mDestroyCallbacks.remove(destroyedContextCallback);
        }

        if (!mDestroyCallbacks.isEmpty()) {
            for (DestroyCallback callback : mDestroyCallbacks) {
                if (callback.getSDKContext().equals(context)) {
                    continue;
                } else {
                    callback.onSDKDestroy(ref);
                }
            }
        }
    }

    /**
     * Destroys every agent and forgets all listeners, without calling any destroy listener.
     */
    public void destroy() {
        if (getReferenceCount() != 0) {
            for (DocumentsCompatAgent agent : mRefs.values()) {
                agent.destroy();
            }
            mRefs.clear();
        }
        mInstanceCallbacks.clear();
        mDestroyCallbacks.clear();
    }

    public int getReferenceCount() {
        return mRefs.size();
    }

    /**
     * Creates or reuses the agent on the singleton, whichever instance it is called on.
     */
    public DocumentsCompatAgent newSDKInstance(Context context) {
        return mSDKInstance.createSDKInstance(context);
    }

    @Deprecated
    public DocumentsCompatAgent newInstance(Context context) {
        Log.e(TAG, "方法 DocumentsCompatAgent.newInstance(Context context) 已过时。请使用 DocumentsCompatAgent.newSDKInstance(Context context)！");
        return newSDKInstance(context);
    }

    /**
     * Does nothing when server is empty. Otherwise it saves server and token, then registers push
     * with geolocation enabled. The caller's app id and key are used only when both are non-empty;
     * otherwise the SysAbi values are used.
     */
    public void initDocflow(Context context, String server, String token, String pseudoAppId, String pseudoAppKey) {
        if (!TextUtils.isEmpty(server)) {
            SharedPreferences sp = context.getSharedPreferences("docflow_settings", Context.MODE_PRIVATE);
            sp.edit().putString("server", server).putString("token", token).apply();

            PushConfiguration pushConfiguration = new PushConfiguration.PushConfigurationBuilder()
                    .geoEnable(true)
                    .build();
            if (TextUtils.isEmpty(pseudoAppId) || TextUtils.isEmpty(pseudoAppKey)) {
                MiPushClient.registerPush(context, SysAbi.getPushId(), SysAbi.getPushKey(), pushConfiguration);
            } else {
                MiPushClient.registerPush(context, pseudoAppId, pseudoAppKey, pushConfiguration);
            }

        }
    }

    /**
     * Blank or whitespace-only names are ignored. Preferences keep a single participant, so each
     * call overwrites the previous value.
     */
    public void setParticipant(Context context, String participant) {
        if (participant != null && participant.trim().length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("docflow_settings", Context.MODE_PRIVATE);
            sp.edit().putString("participant", participant).apply();
            MiPushClient.setAlias(context, participant, null);
        }
    }

    /**
     * Clears the stored participant whatever its value, even when it names someone other than the
     * participant whose alias is unset.
     */
    public void removeParticipant(Context context, String participant) {
        if (participant != null && participant.trim().length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("docflow_settings", Context.MODE_PRIVATE);
            sp.edit().remove("participant").apply();
            MiPushClient.unsetAlias(context, participant, null);
        }
    }

    /**
     * Works from the aliases the push client reports, not from the stored preference; a null or
     * empty list does nothing.
     */
    public void removeAllParticipants(Context context) {
        List<String> participants = listAllParticipants(context);
        if (participants != null && !participants.isEmpty()) {
            for (String participant : participants) {
                removeParticipant(context, participant);
            }
        }
    }

    public List<String> listAllParticipants(Context context) {
        return MiPushClient.getAllAlias(context);
    }

    /**
     * Looks the provider up by its fully qualified class name; a null class gives false.
     */
    public boolean documentDataProviderExists(Context context, Class<? extends DocumentDataProvider> clazz) {
        if (clazz != null) {
            DocumentDataProviderDbHelper dbHelper = new SQLitDbHelper(context).getEncryptedDocumentProviderDbHelper();
            return dbHelper.queryProvider(clazz.getName()) != null;
        }
        return false;
    }

    /**
     * The class name is stored only if the class passes the round-trip check and is not stored
     * yet; a failed check only leaves a printed stack trace.
     */
    public void registerDocumentDataProvider(Context context, Class<? extends DocumentDataProvider> clazz) {
        if (clazz != null && validateEncryptedDocumentProvider(clazz)) {
            DocumentDataProviderDbHelper dbHelper = new SQLitDbHelper(context).getEncryptedDocumentProviderDbHelper();
            if (dbHelper.queryProvider(clazz.getName()) != null) {
                return;
            }
            DocumentDataProviderImpl provider = new DocumentDataProviderImpl(clazz.getName());
            provider = dbHelper.save(provider);
            if (provider.getId() > 0) {
                Log.w(TAG, "文档加解密实现接口已注册: " + provider.toString());
            }
        }
    }

    /**
     * Each stored name is loaded by reflection. Names that fail to load, for any exception, are
     * deleted from the store. Names that load but do not implement DocumentDataProvider are
     * skipped yet kept. The cast is guarded by isAssignableFrom.
     */
    public List<Class<? extends DocumentDataProvider>> queryEncryptedDocumentProviders(Context context) {
        DocumentDataProviderDbHelper dbHelper = new SQLitDbHelper(context).getEncryptedDocumentProviderDbHelper();
        List<Class<? extends DocumentDataProvider>> clazzes = new ArrayList<>();
        List<DocumentDataProviderImpl> providers = dbHelper.queryAll();
        if (providers != null && !providers.isEmpty()) {
            for (DocumentDataProviderImpl provider : providers) {
                try {
                    Class<?> providerClass = Class.forName(provider.getProviderClass());
                    if (DocumentDataProvider.class.isAssignableFrom(providerClass)) {
                        clazzes.add((Class<? extends DocumentDataProvider>) providerClass);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "文档加解密实现接口无效: " + provider.getProviderClass());
                    dbHelper.deleteProvider(provider.getProviderClass());
                }
            }
        }
        return clazzes;
    }

    // The provider is valid when the class name survives an encode/decode round trip unchanged
    private boolean validateEncryptedDocumentProvider(Class<? extends DocumentDataProvider> clazz) {
        // Needs a no-argument constructor reachable by newInstance. A class with no canonical
        // name, such as an anonymous one, ends in an exception and so returns false.
        if (clazz == null) {
            return false;
        }
        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            DocumentDataProvider provider = clazz.newInstance();
            String origin = clazz.getCanonicalName();

            // Encoding here and the String built from the decoded bytes both use the platform
            // default charset, so the comparison is consistent on one device.
            inputStream = new ByteArrayInputStream(origin.getBytes());
            outputStream = new ByteArrayOutputStream();

            DocumentDataProviderUtils.encode(provider, inputStream, outputStream);
            byte[] encrypted = outputStream.toByteArray();
            inputStream.close();
            outputStream.close();

            // The encoded bytes become the input to decode, so the same provider instance must
            // reverse its own output.
            inputStream = new ByteArrayInputStream(encrypted);
            outputStream = new ByteArrayOutputStream();
            DocumentDataProviderUtils.decode(provider, inputStream, outputStream);
            byte[] decrypted = outputStream.toByteArray();

            return origin.equals(new String(decrypted));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
            }
        }
        return false;
    }

    /**
     * Reads the two serial numbers from the string resources SDKPDFSerialNumber and
     * SDKWPSSerialNumber and hands them to the five-argument overload.
     */
    public void activate(Context context, Product product, final ActivationCallback callback) {
        if (context != null) {
            AppCompatResource resource = AppCompatResourceImpl.of(context);
            String pdfSerialNumber = context.getString(resource.string("SDKPDFSerialNumber"));
            String wpsSerialNumber = context.getString(resource.string("SDKWPSSerialNumber"));
            activate(context, product, pdfSerialNumber, wpsSerialNumber, callback);
        } else {
            callback.onActivation(false);
        }
    }

    /**
     * Runs license verification with a fresh runtime session id and event posting turned off. The
     * callback receives the validity of the result. A null context or invalid serial numbers
     * report false at once.
     */
    public void activate(Context context, AppSerialNumbers appSerialNumbers, final ActivationCallback callback) {
        if (context != null && !appSerialNumbers.invalid()) {
            LicenseTask task = new LicenseTask(context, new RuntimeSessionId());
            task.setPostEvent(false);
            task.setCallback(new LicenseVerificationCallback() {
                @Override
                public void onLicenseVerificationResult(SerialNumberVerification result) {
                    if (callback != null) {
                        callback.onActivation(result.valid());
                    }
                }
            });
            task.doLicense();
        } else {
            callback.onActivation(false);
        }
    }

    /**
     * When the numbers are valid, every stored serial number is replaced by these before
     * verification. When they are invalid, nothing is saved and the callback is not called.
     */
    public void activate(Context context, Product product, String pdfSerialNumber, String wpsSerialNumber, ActivationCallback callback) {
        if (context != null) {
            AppSerialNumbers appSerialNumbers = new AppSerialNumbers();
            appSerialNumbers.setProduct(product.name());
            appSerialNumbers.setSerialNumber(pdfSerialNumber);
            appSerialNumbers.setWpsSerialNumber(wpsSerialNumber);
            if (!appSerialNumbers.invalid()) {
                SerialNumberDbHelper dbHelper = new SQLitDbHelper(context).getSerialNumberDbHelper();
                dbHelper.deleteAll();
                dbHelper.save(appSerialNumbers);
                activate(context, appSerialNumbers, callback);
            }
        } else {
            callback.onActivation(false);
        }
    }

    /**
     * Reads only the cached verification for this serial number and does not run verification.
     * Without a context or callback it does nothing. The table is created first because
     * refreshLicense may have dropped it.
     */
    public void retrieveLicense(Context context, String pdfSerialNumber, LicenseCallback callback) {
        if (context != null && callback != null) {
            SQLitDbHelper sqlitDbHelper = new SQLitDbHelper(context);
            SerialNumberVerificationDbHelper dbHelper = sqlitDbHelper.getSerialNumberVerificationDbHelper();
            dbHelper.createTableIfNotExists();
            SerialNumberVerification verification = dbHelper.query(pdfSerialNumber);
            if (verification == null) {
                callback.onLicenseNotFound();
            } else {
                if (verification.valid()) {
                    callback.onLicenseRetrieved(verification.getCorporation()
                            , verification.getProduct()
                            , verification.getFloatingValue()
                            , verification.getFixedValue()
                            , verification.getExpiresIn());
                } else {
                    callback.onLicenseNotValid(LicenseVerificationResult.toShortString(verification.getResult()));
                }
            }
        }
    }

    /**
     * Runs only when the cached verification table exists. Dropping it in a transaction clears
     * every cached result. Activation then runs again with OFFICE_ENT and the resource serial
     * numbers, and its outcome is only logged.
     */
    public void refreshLicense(Context context) {
        SQLitDbHelper sqlitDbHelper = new SQLitDbHelper(context);
        if (sqlitDbHelper.tableExists("rhmo_sn_verification")) {
            SQLiteDatabase db = sqlitDbHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + "rhmo_sn_verification");
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            Log.i(TAG, "正在更新授权信息");
            activate(context, Product.OFFICE_ENT, new DocumentsLibrary.ActivationCallback() {
                @Override
                public void onActivation(boolean success) {
                    if (success) {
                        Log.i(TAG, "授权信息更新完成");
                    } else {
                        Log.w(TAG, "授权信息更新失败");
                    }
                }
            });
        }
    }

    /**
     * Uses the context of whichever agent the map yields first; returns null when no agents exist
     * or that agent has no context.
     */
    public String getPseudoDeviceId() {
        if (getReferenceCount() == 0) {
            return null;
        }
        Context context = mRefs.values().iterator().next().getContext();
        if (context == null) {
            return null;
        }
        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(context);
        return deviceInfo.getUuidAsString();
    }

    /**
     * For each retrieveLicense call with a context and callback, exactly one of these methods is
     * called.
     */
    public interface LicenseCallback {
        void onLicenseNotFound();

        void onLicenseNotValid(String reason);

        void onLicenseRetrieved(String corporation, String product, int floatingCount, int fixedCount, Date expiresIn);
    }

    /**
     * Receives true only when license verification reports a valid result.
     */
    public interface ActivationCallback {
        void onActivation(boolean success);
    }
}

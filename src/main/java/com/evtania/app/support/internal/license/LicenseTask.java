/*
 * Checks a serial number against an activation server and reports the outcome through an optional
 * callback and, if enabled, a LICENSE_INVALID broadcast. doLicense() takes the first stored
 * serial. The serial-taking overload first applies the blacklist and whitelist checks, then picks
 * the offline or default server and a handler for its API version. The handler builds form
 * parameters from device data, posts them asynchronously, and passes the JSON reply to its
 * processResponse. That method builds a SerialNumberVerification for saveVerification, which keeps
 * one stored row for valid results and clears it for invalid ones. The context is held weakly, so
 * each path first checks that it still exists.
 */
package com.evtania.app.support.internal.license;

import android.content.Context;
import android.content.res.Configuration;

import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.database.helper.SerialNumberVerificationDbHelper;
import com.evtania.app.networking.NetworkingLib;
import com.evtania.app.networking.common.Priority;
import com.evtania.app.networking.error.ANError;
import com.evtania.app.networking.interceptors.HttpLoggingInterceptor;
import com.evtania.app.networking.interfaces.JSONObjectRequestListener;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.support.internal.license.vm.LicenseVerificationVM;
import com.evtania.app.support.internal.patcher.LicensePatchers;
import com.evtania.app.support.internal.rc4.RC4;
import com.evtania.app.utils.AndroidDeviceInfo;
import com.evtania.app.utils.Base64;
import com.evtania.app.utils.RfcDateTimeParser;
import com.evtania.app.utils.RhdroidUtils;
import com.evtania.app.utils.StringUtils;
import com.evtania.app.vm.ActivationType;
import com.evtania.app.vm.AppSerialNumbers;
import com.evtania.app.vm.LicenseSource;
import com.evtania.app.vm.LicenseStatus;
import com.evtania.app.vm.LicenseType;
import com.evtania.app.vm.OverdueStrategy;
import com.evtania.app.vm.ProductType;
import com.evtania.app.vm.SerialNumberVerification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class LicenseTask {

    /**
     * Weak, so a pending request does not keep the context alive; once it is collected, doLicense
     * and the save helpers silently do nothing.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Optional: every result path checks it for null, so with no callback the only visible effects
     * are the database update and the broadcast.
     */
    private LicenseVerificationCallback callback;

    private SerializableSessionId sessionId;
    private AndroidDeviceInfo deviceInfo;

    /**
     * Controls only the LICENSE_INVALID broadcasts in postError and saveVerification; the callback
     * is invoked either way.
     */
    private boolean postEvent = true;

    public void setPostEvent(boolean postEvent) {
        this.postEvent = postEvent;
    }

    public void setCallback(LicenseVerificationCallback callback) {
        this.callback = callback;
    }

    /**
     * The device info is built once here and reused by every handler's prepareParams.
     */
    public LicenseTask(Context context, SerializableSessionId sessionId) {
        this.sessionId = sessionId;
        this.contextRef = new WeakReference<>(context);
        this.deviceInfo = new AndroidDeviceInfo(context);
    }

    /**
     * Reports a generic ERROR when there is no stored serial, no context or serial, or the serial
     * is blacklisted.
     */
    private void postError(Context context) {

        if (callback != null) {
            // Placeholder values: null serial, empty customer and product name, the current time
            // as expiration, zero counts and UNKNOWN enums, so receivers can rely only on the
            // ERROR result.
            SerialNumberVerification verification = new SerialNumberVerification(null, "", "", new Date(), LicenseVerificationResult.ERROR, 0, 0, OverdueStrategy.NOTIFY, LicenseStatus.UNKNOWN, LicenseType.UNKNOWN, LicenseSource.UNKNOWN, ActivationType.UNKNOWN, "", ProductType.UNKNOWN);
            callback.onLicenseVerificationResult(verification);
        }

        if (postEvent) {
            InvalidLicenseEvent event = new InvalidLicenseEvent(LicenseVerificationResult.ERROR);
            InternalIntents.broadcastSync(
                    context,
                    InternalEventType.TypeName.LICENSE_INVALID,
                    event, sessionId);
        }
    }

    /**
     * Only the first row from queryAll is used; an empty table leads to postError without
     * contacting any server. A collected context returns with no callback at all.
     */
    public void doLicense() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        SQLitDbHelper helper = new SQLitDbHelper(context);
        List<AppSerialNumbers> serialNumbers = helper.getSerialNumberDbHelper().queryAll();

        if (serialNumbers.size() > 0) {
            AppSerialNumbers appSerialNumbers = serialNumbers.get(0);
            String serialNumber = appSerialNumbers.getSerialNumber();
            doLicense(serialNumber);
        } else {
            postError(context);
        }
    }

    /**
     * The blacklist is checked before the whitelist, so a serial matched by both is rejected.
     */
    void doLicense(String serialNumber) {

        Context context = contextRef.get();

        if (context == null || serialNumber == null) {
            postError(context);
            return;
        }

        LicensePatchers patchers = LicensePatchers.getInstance();

        // checkLicense returning 1 counts as a match; any other value falls through to the next
        // check.
        if (patchers.getBlackListPatcher().checkLicense(serialNumber) == 1) {
            postError(context);
            return;
        }

        // Whitelisted serials skip the network and get an ignored verification that expires one
        // calendar month from now. For example, a call on 31 January gives the last day of
        // February, because Calendar.add clamps the day.
        if (patchers.getWhiteListPatcher().checkLicense(serialNumber) == 1) {
            Date issuedDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(issuedDate);
            calendar.add(Calendar.MONTH, 1);
            Date expirationDate = calendar.getTime();
            // doSaveVerification persists this only if valid() holds for it; the callback receives
            // whatever that method returns.
            SerialNumberVerification verification =
                    doSaveVerification(SerialNumberVerification.ignored(serialNumber, expirationDate));
            if (callback != null) {
                callback.onLicenseVerificationResult(verification);
            }
            return;
        }

        ActivationServer configuration = null;
        // The offline server takes precedence whenever it is enabled; either choice supplies the
        // API version that selects the handler.
        if (LicenseConfiguration.ifOfflineEnabled()) {
            configuration = LicenseConfiguration.getOfflineActivationServer();
        } else {
            configuration = LicenseConfiguration.getDefaultActivationServer();
        }

        AbstractLicenseHandler licenseHandler;

        // Only V2 selects the older handler; every other version value uses the V3 handler.
        switch (configuration.getAPIVersion()) {
            case V2: {
                licenseHandler = new APIV2LicenseHandler(context, configuration, serialNumber);
                break;
            }

            default:
                licenseHandler = new APIV3LicenseHandler(context, configuration, serialNumber);
                break;
        }
        // Returns at once; the result arrives later through the networking library's listener.
        licenseHandler.sendVerification();
    }

    /**
     * Keeps at most one stored verification by emptying the table before saving. A null or invalid
     * verification, or a collected context, is returned unchanged without any write. Otherwise the
     * return value of save is passed back so callers see the persisted object.
     */
    private SerialNumberVerification doSaveVerification(SerialNumberVerification verification) {
        if (contextRef != null && contextRef.get() != null && verification != null && verification.valid()) {
            SQLitDbHelper helper = new SQLitDbHelper(contextRef.get());
            SerialNumberVerificationDbHelper dbHelper = helper.getSerialNumberVerificationDbHelper();
            dbHelper.createTableIfNotExists();
            dbHelper.deleteAll();
            return dbHelper.save(verification);
        }
        return verification;
    }

    /**
     * createTableIfNotExists runs before deleteAll so clearing also works when the table was never
     * created.
     */
    private void clearVerification() {
        if (contextRef != null && contextRef.get() != null) {
            SQLitDbHelper helper = new SQLitDbHelper(contextRef.get());
            SerialNumberVerificationDbHelper dbHelper = helper.getSerialNumberVerificationDbHelper();
            dbHelper.createTableIfNotExists();
            dbHelper.deleteAll();
        }
    }

    /**
     * Non-static, so handlers can reach the outer callback, postEvent, sessionId and deviceInfo.
     * Subclasses supply the endpoint path and the response parsing, and sendVerification drives
     * both.
     */
    private abstract class AbstractLicenseHandler {

        /**
         * A separate weak reference from the outer one; sendVerification checks it again before
         * building parameters.
         */
        private final WeakReference<Context> contextRef;
        private final ActivationServer configuration;
        private final String serialNumber;

        AbstractLicenseHandler(Context context, ActivationServer configuration, String serialNumber) {
            this.contextRef = new WeakReference<>(context);
            this.configuration = configuration;
            this.serialNumber = serialNumber;
        }

        protected Context getContext() {
            return contextRef.get();
        }

        protected String getSerialNumber() {
            return serialNumber;
        }

        public ActivationServer getConfiguration() {
            return configuration;
        }

        protected abstract void processResponse(JSONObject o);

        protected abstract String getResource();

        /**
         * LARGE and XLARGE screen-size buckets count as tablet; SMALL, NORMAL and UNDEFINED count
         * as phone.
         */
        private boolean isTablet(Context context) {
            Configuration configuration = context.getResources().getConfiguration();
            int screenLayout = configuration.screenLayout;
            int size = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (size < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Returns null for a null serial, which makes sendVerification stop without any callback.
         * Indexes 1 to 4 of the getUuid array are sent, so that array needs at least five
         * elements; index 0 is not used.
         */
        protected Map<String, String> prepareParams(Context context) {
            if (serialNumber == null) {
                return null;
            }
            String deviceUUID = RhdroidUtils.getOrCreateRhdroidAppId(context, deviceInfo);
            String[] uuidArray = deviceInfo.getUuid(context);

            // Five device fields joined by semicolons, for example "Acme;prod;X1;13;abc".
            String deviceInfoString = deviceInfo.getManufacturer() + ";" +
                    deviceInfo.getProductName() + ";" +
                    deviceInfo.getModel() + ";" +
                    deviceInfo.getOSVersion() + ";" +
                    deviceInfo.getOSSerial();

            Map<String, String> params = new HashMap<>();
            params.put("serialNumber", serialNumber);
            params.put("deviceUUID", deviceUUID);
            params.put("deviceId", uuidArray[1]);
            params.put("simSerial", uuidArray[2]);
            params.put("androidId", uuidArray[3]);
            params.put("deviceESN", uuidArray[4]);
            params.put("deviceType", (isTablet(context) ? "TABLET" : "PHONE"));
            // If UTF-8 is reported as unsupported, the raw string is sent instead. The V3 handler
            // later decodes this value again with URLDecoder to build its proof.
            try {
                params.put("deviceInfo", URLEncoder.encode(deviceInfoString, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                params.put("deviceInfo", deviceInfoString);
            }
            //这里请填写一个固定值
            params.put("code", "12");
            //平台类型编码
            params.put("platform", "Android");
            params.put("productSpec", "Android");
            params.put("productVersion", "deprecated");
            return params;
        }

        /**
         * Order of steps: context check, parameters, a client with 10-second connect, read and
         * write timeouts, then a POST to the REST base plus the handler's resource. Both early
         * returns end without any callback.
         */
        void sendVerification() {

            Context context = getContext();

            if (context == null) {
                return;
            }

            Map<String, String> params = prepareParams(context);
            if (params == null) {
                return;
            }
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
            String endpoint = getConfiguration().getRestAPI() + getResource();
            // Logging stays off for this request and is turned back on in both the response and
            // error listeners.
            NetworkingLib.enableLogging(HttpLoggingInterceptor.Level.NONE);
            NetworkingLib
                    .post(endpoint)
                    .addUrlEncodeFormBodyParameter(params)
                    .setPriority(Priority.IMMEDIATE)
                    .doNotCacheResponse()
                    .setOkHttpClient(httpClient)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // processResponse runs before logging is re-enabled; both handlers
                            // catch their own exceptions, so the re-enable call is still reached.
                            processResponse(response);
                            enableNetworkLogging();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network failures are reported as NETWORK_ERROR without touching the
                            // stored verification or broadcasting.
                            if (callback != null) {
                                callback.onLicenseVerificationResult(
                                        SerialNumberVerification.error(serialNumber, LicenseVerificationResult.NETWORK_ERROR));
                            }
                            enableNetworkLogging();
                        }
                    });
        }

        /**
         * A null verification, or one with a null result, skips storage and broadcast but is still
         * passed to the callback. A valid one replaces the stored row. An invalid one clears the
         * store and broadcasts its specific result.
         */
        void saveVerification(SerialNumberVerification verification) {
            if (verification != null && verification.getResult() != null) {
                if (verification.valid()) {
                    doSaveVerification(verification);
                } else {
                    clearVerification();
                    Context context = this.getContext();
                    if (postEvent && context != null) {
                        InvalidLicenseEvent event = new InvalidLicenseEvent(verification.getResult());
                        InternalIntents.broadcastSync(
                                getContext(),
                                InternalEventType.TypeName.LICENSE_INVALID,
                                event, sessionId);
                    }
                }
            }
            if (callback != null) {
                callback.onLicenseVerificationResult(verification);
            }
        }

        private void enableNetworkLogging() {
            NetworkingLib.enableLogging();
        }
    }

    /**
     * Accepts the plain JSON reply directly, with no signature check.
     */
    private class APIV2LicenseHandler extends AbstractLicenseHandler {

        APIV2LicenseHandler(Context context, ActivationServer configuration, String serialNumber) {
            super(context, configuration, serialNumber);
        }

        @Override
        protected void processResponse(JSONObject o) {

            // Any exception, such as valueOf given an unknown name, is printed and swallowed. In
            // that case saveVerification and the callback are never reached for that reply.
            try {
                String result = o.optString("result", "error");
                String expirationDateStr = o.optString("expirationDate", "");
                String customer = o.optString("corporation", "");
                String overdueStrategyStr = o.optString("overdueStrategy", "NOTIFY");
                int floatingValue = o.optInt("floatingValue", 0);
                int fixedValue = o.optInt("fixedValue", 0);

                // valueOf needs the exact constant name; for example, "notify" in lower case would
                // throw IllegalArgumentException.
                OverdueStrategy overdueStrategy = OverdueStrategy.valueOf(overdueStrategyStr);
                LicenseStatus licenseStatus = LicenseStatus.valueOf(o.optString("licenseStatus", "UNKNOWN"));
                LicenseType licenseType = LicenseType.valueOf(o.optString("licenseType", "UNKNOWN"));
                LicenseSource licenseSource = LicenseSource.valueOf(o.optString("licenseSource", "UNKNOWN"));
                ActivationType activationType = ActivationType.valueOf(o.optString("activationType", "UNKNOWN"));
                String productName = o.optString("productName", "UNKNOWN");
                String productCode = o.optString("productCode", "UNKNOWN");
                ProductType productType = ProductType.valueOf(o.optString("productType", "UNKNOWN"));

                // An unrecognised result string, including the "error" default if fromValue does
                // not know it, yields null and is coerced to ERROR.
                LicenseVerificationResult resultEnum = LicenseVerificationResult.fromValue(result);

                if (resultEnum == null) {
                    resultEnum = LicenseVerificationResult.ERROR;
                }

                // A missing expirationDate reaches the parser as an empty string.
                Date expirationDate = RfcDateTimeParser.parseDateString(expirationDateStr);
                saveVerification(
                        new SerialNumberVerification(
                                getSerialNumber(),
                                customer, productName,
                                expirationDate,
                                resultEnum,
                                floatingValue, fixedValue, overdueStrategy,
                                licenseStatus, licenseType, licenseSource, activationType, productCode,
                                productType));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String getResource() {
            return "/oa/v2/verify";
        }
    }

    /**
     * Sends the same parameters, but accepts a reply only if its signature over a locally built
     * proof string verifies against an embedded certificate. The payload is then decrypted with a
     * key derived from the serial.
     */
    private class APIV3LicenseHandler extends AbstractLicenseHandler {

        /**
         * Set by prepareParams, which sendVerification calls before posting, so it is filled in by
         * the time processResponse runs.
         */
        private String proof;

        APIV3LicenseHandler(Context context, ActivationServer configuration, String serialNumber) {
            super(context, configuration, serialNumber);
        }

        @Override
        protected String getResource() {
            return "/verify";
        }

        @Override
        protected Map<String, String> prepareParams(Context context) {
            Map<String, String> params = super.prepareParams(context);
            String deviceInfo = params.get("deviceInfo");
            try {
                deviceInfo = URLDecoder.decode(deviceInfo, "UTF-8");
            } catch (Throwable ignore) {
            }
            // Proof format is "[serial+deviceUUID+deviceInfo+platform+deviceType]", for example
            // "[SN1+u1+Acme;prod;X1;13;abc+Android+PHONE]". The decoded deviceInfo is used here,
            // and the encoded value is kept if decoding throws.
            proof =
                    "[" + getSerialNumber() + "+" +
                            params.get("deviceUUID") + "+" +
                            deviceInfo + "+" +
                            params.get("platform") + "+" +
                            params.get("deviceType") + "]";
            return params;
        }

        @Override
        protected void processResponse(JSONObject o) {
            // A reply missing either field is dropped with no callback, database change or
            // broadcast.
            String encoded = o.optString("encoded", "");
            String signature = o.optString("signature", "");
            if (!StringUtils.valid(encoded, signature)) {
                return;
            }

            try {

                // When the server configuration skips verification, the payload is decrypted
                // without any signature check.
                if (getConfiguration().ignoreTSAVerification()) {
                    decode(encoded);
                    return;
                }

                byte[] sign = Base64.decode(signature);
                byte[] proof = createLicenseProof();

                // PEM text; decodeCertificate strips the armor lines and newlines before Base64
                // decoding.
                String pfx = "-----BEGIN CERTIFICATE-----\nMIID/jCCAuagAwIBAgIEPbFOZTANBgkqhkiG9w0BAQsFADCBmzELMAkGA1UEBhMC\nQ04xEjAQBgNVBAgMCemHjeW6huW4gjESMBAGA1UEBwwJ5Y2X5bK45Yy6MScwJQYD\nVQQKDB7ph43luobova/oiKrnp5HmioDmnInpmZDlhazlj7gxFTATBgNVBAsMDOi9\nr+iIquenu+WKqDEkMCIGA1UEAwwb6L2v6Iiq6K645Y+v5ZKM5o6I5p2D5pyN5Yqh\nMB4XDTE4MDExMjAxNTgwM1oXDTIzMDExMTAxNTgwM1owgZsxCzAJBgNVBAYTAkNO\nMRIwEAYDVQQIDAnph43luobluIIxEjAQBgNVBAcMCeWNl+WyuOWMujEnMCUGA1UE\nCgwe6YeN5bqG6L2v6Iiq56eR5oqA5pyJ6ZmQ5YWs5Y+4MRUwEwYDVQQLDAzova/o\niKrnp7vliqgxJDAiBgNVBAMMG+i9r+iIquiuuOWPr+WSjOaOiOadg+acjeWKoTCC\nASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOHumK7dBozdjy6Fp98B099I\naKKXE33995Al8haD4nX6Q/VbgVQUmVfZSdRfajZkRXt4DpSyxDU9lgkmnpXgx7fM\n9ddvt189EsFtEUIVSPmSR+4Oso6E/ffDyHINtFWSAqwXvNpIK6NAUyDEL5FkyQgL\nSS7HD1f1aeQFgpDof9uWh3xNYIMVT/+ZE5xwkX03HeSqgdBckrfwp7EY1lpgTBdN\nnS+M9NIyr1NGGDRAGBhLWYSlUbWJFwOO+gM6QY8/4dCgz6AVxoG7gqfSH1MPg/eY\nOKoRbFduU97VuDjpm8l+I8lVJw5IHgd10lOUuWm6sCbaDSSi/OEF2qInPpSjMVMC\nAwEAAaNIMEYwJQYDVR0RBB4wHIIMbGljLm50a28uY29tggxMSUMuTlRLTy5DT00w\nHQYDVR0OBBYEFFfRJjCQDqnB79OUfuHm02bbcU19MA0GCSqGSIb3DQEBCwUAA4IB\nAQCa2uRiEw1FswxjxVZM6Hahr2vtaO9LTAMfziRN9F+N+2m0QK8OfW3FZ0pOiO4n\nzPGF12pfk/jOwl2Xl0wutBb3wPRjA5wR+e/0PxfVPkFHUMTBD2Y63FhwTmPm65kG\ndvhXtXuiGQn9rNkcNSTyz94MxyNu67x4GaXVIRkRdXZWfnrDv2A7IeVyqXCHLWpt\nbHOCRV19UcMy6B3EQhZXaX/Q1xDfs+XEJsS92SmwER1ngTQ2VjSoV3BQaYZied3B\nKOjxbTzfbd0Hx972No4hRtN8uphmq09oElJ0COXj2BND/Q8NIfiLGaooAXj984ry\nCic/Jc4buTorsshZckDqX4WV\n-----END CERTIFICATE-----\n";
                X509Certificate certificate = decodeCertificate(pfx);

                // A missing signature, proof or certificate is reported as INVALID_SERVER rather
                // than thrown.
                if (sign == null || proof == null || certificate == null) {
                    sourceUntrusted();
                    return;
                }

                // Verifies a SHA256withRSA signature over the proof bytes using the certificate's
                // public key.
                Signature signature1 = Signature.getInstance("SHA256withRSA");
                signature1.initVerify(certificate.getPublicKey());
                signature1.update(proof);

                // Only a verified signature leads to decode. A failed check reports INVALID_SERVER
                // and leaves the stored verification untouched.
                if (signature1.verify(sign)) {
                    decode(encoded);
                } else {
                    sourceUntrusted();
                }

            } catch (Throwable ignore) {
                // Decoding and crypto errors are only printed; no callback fires.
                ignore.printStackTrace();
            }
        }

        /**
         * Unlike the V2 path, a payload that cannot be parsed still produces a result. A null VM
         * is replaced by an error VM with a fixed message, so the callback always hears something
         * and an invalid result clears the store.
         */
        private void decode(String encodedStr) {
            RC4 rc4 = RC4.getInstance();
            String key = rc4.fixedKey(getSerialNumber());
            String serverString = rc4.decode(encodedStr, key);
            LicenseVerificationVM vm = LicenseVerificationVM.fromServerString(serverString);
            if (vm == null) {
                vm = LicenseVerificationVM.error("授权失败");
            }
            SerialNumberVerification verification =
                    vm.asSerialNumberVerification(getSerialNumber());
            saveVerification(verification);
        }

        /**
         * Touches neither the database nor the broadcast; only the callback learns of the
         * rejection.
         */
        private void sourceUntrusted() {
            System.err.println("untrusted source!");
            if (callback != null) {
                callback.onLicenseVerificationResult(
                        SerialNumberVerification.error(getSerialNumber(), LicenseVerificationResult.INVALID_SERVER));
            }
        }

        /**
         * getBytes() uses the platform default charset; returns null if prepareParams never ran.
         */
        private byte[] createLicenseProof() {
            return proof != null ? proof.getBytes() : null;
        }

        /**
         * Parse failures from CertificateFactory propagate to processResponse's catch.
         */
        private X509Certificate decodeCertificate(String strPk) throws Throwable {
            if (strPk == null) {
                return null;
            }
            X509Certificate certificate;
            byte[] certificateData = pemToDer(strPk);
            ByteArrayInputStream is = new ByteArrayInputStream(certificateData);
            CertificateFactory quickFactory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) quickFactory.generateCertificate(is);
            is.close();
            return certificate;
        }

        private byte[] pemToDer(String pem) throws IOException {
            return Base64.decode(removeBeginEnd(pem));
        }

        /**
         * Removes the header and footer lines, then line breaks; (.*) cannot cross a newline, so
         * each pattern stays within one armor line.
         */
        private String removeBeginEnd(String pem) {
            pem = pem.replaceAll("-----BEGIN (.*)-----", "");
            pem = pem.replaceAll("-----END (.*)----", "");
            pem = pem.replaceAll("\r\n", "");
            pem = pem.replaceAll("\n", "");
            return pem.trim();
        }
    }
}

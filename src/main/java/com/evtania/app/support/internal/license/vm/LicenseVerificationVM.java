/*
 * Holds the outcome of a license check and parses it from the server's comma-separated reply.
 * fromServerString picks a layout by field count and fills the common first six fields through
 * fillV2VM. It then either reads the newer license and product fields or lets fixV3VM set them to
 * UNKNOWN. The static factories return instances whose result cannot change.
 * asSerialNumberVerification replaces missing values in place before building the outward
 * SerialNumberVerification.
 */
package com.evtania.app.support.internal.license.vm;

import com.evtania.app.utils.StringUtils;
import com.evtania.app.vm.ActivationType;
import com.evtania.app.vm.LicenseSource;
import com.evtania.app.vm.LicenseStatus;
import com.evtania.app.vm.LicenseType;
import com.evtania.app.vm.OverdueStrategy;
import com.evtania.app.vm.ProductType;
import com.evtania.app.vm.SerialNumberVerification;

import java.util.Date;

public class LicenseVerificationVM extends VersionVM {

    /**
     * The only constructor overwrites this default, so LOW_VALUE is never seen after construction.
     */
    private LicenseVerificationResult result = LicenseVerificationResult.LOW_VALUE;

    private String error;

    private Date expirationDate;

    private Integer floatingValue;

    private Integer fixedValue;

    /**
     * 主体
     */
    private String corporation;

    /**
     * Stays NOTIFY when the reply has only six fields.
     */
    private OverdueStrategy overdueStrategy = OverdueStrategy.NOTIFY;


    private LicenseStatus licenseStatus;

    private LicenseType licenseType;

    private LicenseSource licenseSource;

    private ActivationType activationType;

    private String productName;

    private String productCode;

    private ProductType productType;

    /**
     * Package-private, so only code in this package, such as LicenseBackwardCompatibility, can
     * call or subclass it; outside code goes through the factories or fromServerString.
     */
    LicenseVerificationVM(LicenseVerificationResult result) {
        this.result = result;
    }

    /**
     * Returns null when StringUtils.validString rejects the input. String.split drops trailing
     * empty fields, so a reply ending in commas counts short: "ok,,5,1,2,c," yields six fields,
     * not seven.
     */
    public static LicenseVerificationVM fromServerString(String serverVerificationString){
        if(!StringUtils.validString(serverVerificationString)){
            return null;
        }

        String[] messages = serverVerificationString.split(",");

        LicenseVerificationVM licenseVerificationResult;
        if(messages.length == 6){
            licenseVerificationResult = fillV2VM(messages);
            licenseVerificationResult = fixV3VM(licenseVerificationResult);
        }
        else if(messages.length == 7){
            licenseVerificationResult = fillV2VM(messages);
            // Enum.valueOf throws IllegalArgumentException for an unknown or empty name, and
            // nothing here catches it, so a bad strategy field reaches the caller.
            licenseVerificationResult.setOverdueStrategy(OverdueStrategy.valueOf(messages[6]));
            licenseVerificationResult = fixV3VM(licenseVerificationResult);
        }
        else if(messages.length == 14) {
            licenseVerificationResult = fillV2VM(messages);
            licenseVerificationResult.setOverdueStrategy(OverdueStrategy.valueOf(messages[6]));
            // An empty field reaches valueOf as an empty name and throws, like the strategy field.
            LicenseStatus licenseStatus = LicenseStatus.valueOf(orUnknown(messages[7]));
            LicenseType licenseType = LicenseType.valueOf(orUnknown(messages[8]));
            LicenseSource licenseSource = LicenseSource.valueOf(orUnknown(messages[9]));
            ActivationType activationType = ActivationType.valueOf(orUnknown(messages[10]));
            String productName = orUnknown(messages[11]);
            String productCode = orUnknown(messages[12]);
            ProductType productType = ProductType.valueOf(orUnknown(messages[13]));

            licenseVerificationResult.setLicenseStatus(licenseStatus);
            licenseVerificationResult.setLicenseSource(licenseSource);
            licenseVerificationResult.setLicenseType(licenseType);
            licenseVerificationResult.setActivationType(activationType);
            licenseVerificationResult.setProductName(productName);
            licenseVerificationResult.setProductCode(productCode);
            licenseVerificationResult.setProductType(productType);

        }
        else{
            // Any other count, such as five fields, yields an ERROR result with the extended
            // fields set to UNKNOWN.
            licenseVerificationResult = fixV3VM(error("授权校验错误"));
        }
        return licenseVerificationResult;
    }

    /**
     * Gives UNKNOWN to the fields that six- and seven-field replies lack, so later consumers see a
     * value instead of null.
     */
    private static LicenseVerificationVM fixV3VM(LicenseVerificationVM vm){
        vm.setLicenseStatus(LicenseStatus.UNKNOWN);
        vm.setLicenseSource(LicenseSource.UNKNOWN);
        vm.setLicenseType(LicenseType.UNKNOWN);
        vm.setActivationType(ActivationType.UNKNOWN);
        vm.setProductName("UNKNOWN");
        vm.setProductCode("UNKNOWN");
        vm.setProductType(ProductType.UNKNOWN);
        return vm;
    }

    /**
     * Reads fields 0 to 5 and always sets productName to UNKNOWN, even on error. An expiration of
     * -1 discards field 0: "expired,msg,-1,0,0,c" becomes an ERROR result whose text comes from
     * msg through StringUtils.nullOrString. Any exception during parsing yields ERROR with the
     * fixed invalid-value message. The returned object may be a makeVM instance, whose setResult
     * does nothing.
     */
    private static LicenseVerificationVM fillV2VM(String[] messages ) {
        LicenseVerificationVM licenseVerificationResult;
        try{
            licenseVerificationResult = new LicenseVerificationVM(LicenseVerificationResult.fromValue(messages[0]));
            licenseVerificationResult.setError(StringUtils.nullOrString(messages[1]));
            long expirationDateMs = StringUtils.longOrNegative(messages[2]);
            if(expirationDateMs != -1){
                // Only this branch sets floating value, fixed value and corporation; the -1 branch
                // leaves them null until asSerialNumberVerification fills them.
                licenseVerificationResult.setExpirationDate(new Date(expirationDateMs));
                licenseVerificationResult.setFloatingValue(StringUtils.intOrZero(messages[3]));
                licenseVerificationResult.setFixedValue(StringUtils.intOrZero(messages[4]));
                licenseVerificationResult.setCorporation(messages[5]);
            }
            else{
                licenseVerificationResult = error(StringUtils.nullOrString(messages[1]));
            }
        }
        catch (Throwable e){
            licenseVerificationResult = error("无效的验证值");
        }
        licenseVerificationResult.setProductName("UNKNOWN");
        return licenseVerificationResult;
    }


    /**
     * Like the other factories, goes through makeVM, so its result is locked.
     */
    public static LicenseVerificationVM ok(){
        return makeVM(LicenseVerificationResult.OK);
    }

    public static LicenseVerificationVM notFound(){
        return makeVM(LicenseVerificationResult.NOT_FOUND);
    }

    public static LicenseVerificationVM expired(){
        return makeVM(LicenseVerificationResult.EXPIRED);
    }

    public static LicenseVerificationVM locked(){
        return makeVM(LicenseVerificationResult.LOCKED);
    }

    public static LicenseVerificationVM created(){
        return makeVM(LicenseVerificationResult.CREATED);
    }

    public static LicenseVerificationVM lowValue(){
        return makeVM(LicenseVerificationResult.LOW_VALUE);
    }

    public static LicenseVerificationVM invalidSource(){
        return makeVM(LicenseVerificationResult.INVALID_SOURCE);
    }

    /**
     * The result is fixed at ERROR; only the message varies.
     */
    public static LicenseVerificationVM error(String error){
        LicenseVerificationVM r = makeVM(LicenseVerificationResult.ERROR);
        r.setError(error);
        return r;
    }

    // The returned instance keeps its result fixed: setResult is a no-op.
    private static LicenseVerificationVM makeVM(LicenseVerificationResult result) {
        return new LicenseVerificationVM(result) {
            @Override
            public void setResult(LicenseVerificationResult result) {

            }
        };
    }

    /**
     * Mutates this object. A null expiration becomes the current time, a null result becomes
     * ERROR, and null floating or fixed values become -1, so later getters return these
     * substitutes. Other fields, such as corporation or licenseStatus, pass through even when
     * null.
     */
    public SerialNumberVerification asSerialNumberVerification(String serialNumber){
        if(expirationDate == null){
            expirationDate = new Date();
        }
        if(result == null){
            result = LicenseVerificationResult.ERROR;
        }
        if(floatingValue == null){
            floatingValue = -1;
        }
        if(fixedValue == null){
            fixedValue = -1;
        }
        return new SerialNumberVerification(
                serialNumber,
                corporation,
                productName,
                expirationDate,
                result, floatingValue,
                fixedValue,
                overdueStrategy,
                licenseStatus,
                licenseType,
                licenseSource,
                activationType,
                productCode,
                productType);
    }

    public LicenseVerificationResult getResult() {
        return result;
    }

    /**
     * Overridden as a no-op on instances built by makeVM, so calling it on them leaves the result
     * unchanged.
     */
    public void setResult(LicenseVerificationResult result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Integer getFloatingValue() {
        return floatingValue;
    }

    public void setFloatingValue(Integer floatingValue) {
        this.floatingValue = floatingValue;
    }

    public Integer getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(Integer fixedValue) {
        this.fixedValue = fixedValue;
    }

    public String getCorporation() {
        return corporation;
    }

    public void setCorporation(String corporation) {
        this.corporation = corporation;
    }

    public OverdueStrategy getOverdueStrategy() {
        return overdueStrategy;
    }

    public void setOverdueStrategy(OverdueStrategy overdueStrategy) {
        this.overdueStrategy = overdueStrategy;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(LicenseStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    public LicenseSource getLicenseSource() {
        return licenseSource;
    }

    public void setLicenseSource(LicenseSource licenseSource) {
        this.licenseSource = licenseSource;
    }

    public ActivationType getActivationType() {
        return activationType;
    }

    public void setActivationType(ActivationType activationType) {
        this.activationType = activationType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        // Shows result through toShortString, so the output carries the Chinese message rather
        // than the constant name, and it omits the license and product fields.
        return "LicenseVerificationVM{" +
                "result=" + LicenseVerificationResult.toShortString(result) +
                ", error=" + error +
                ", expirationDate=" + expirationDate +
                ", floatingValue=" + floatingValue +
                ", fixedValue=" + fixedValue +
                ", corporation=" + corporation +
                ", overdueStrategy=" + overdueStrategy +
                '}';
    }

    /**
     * Only null becomes UNKNOWN; an empty string is returned unchanged.
     */
    private static String orUnknown(String value) {
        if (value == null) {
            return "UNKNOWN";
        }
        return value;
    }
}

/*
 * Holds the outcome of checking one serial number (issuing corporation, product, end of service,
 * verification result and several license descriptors) and passes it between Android components as
 * a Parcelable. Instances come from the full constructor or from the ignored and error factories,
 * which fill in placeholder values. All fields stay mutable through setters. valid() combines the
 * three identifying strings with the result enum to decide acceptance. Writing and reading a
 * parcel share one fixed field order, with null dates and enums written as -1.
 */
package com.evtania.app.vm;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.utils.StringUtils;

import java.util.Date;

public class SerialNumberVerification implements Parcelable {

    /**
     * 序列号
     */
    private String serialNumber;

    /**
     * 标记单位
     */
    private String corporation;

    /**
     * 产品型号
     */
    private String product;

    /**
     * 何日停止服务
     */
    private Date expiresIn;


    /**
     * 校验结果
     */
    private LicenseVerificationResult result;

    /**
     * 浮动值
     */
    private int floatingValue;

    /**
     * 固定值
     */
    private int fixedValue;

    /**
     * 过期动作声明
     */
    private OverdueStrategy overdueStrategy;

    /**
     * 序列号的状态
     */
    private LicenseStatus licenseStatus;

    /**
     * 序列号的类型
     */
    private LicenseType licenseType;

    /**
     * 授权的触发来源渠道
     */
    private LicenseSource licenseSource;

    /**
     * 序列号的激活方式
     */
    private ActivationType activationType;

    /**
     * Not a constructor parameter, so it stays null unless setProductName is called or a parcel
     * supplies it.
     */
    private String productName;

    private String productCode;

    private ProductType productType;

    /**
     * Because IGNORED is an accepted result, valid() on this record returns exactly what
     * StringUtils.valid gives for the serial number and the two "ANY" strings. Both counters are 1
     * and the strategy is OMIT. Status, type, source, activation and product fields stay null, so
     * they parcel as -1 or null.
     */
    public static SerialNumberVerification ignored(String serialNumber, Date expiresIn) {
        SerialNumberVerification v = new SerialNumberVerification();
        v.serialNumber = serialNumber;
        v.corporation = "ANY";
        v.product = "ANY";
        v.expiresIn = expiresIn;
        v.overdueStrategy = OverdueStrategy.OMIT;
        v.result = LicenseVerificationResult.IGNORED;
        v.floatingValue = 1;
        v.fixedValue = 1;
        return v;
    }

    /**
     * Records a failed check: expiresIn is the moment of creation, both counters are 0 and the
     * strategy is NOTIFY. valid() treats it like any other instance, so its outcome follows from
     * the result passed in and from StringUtils.valid on serialNumber and the two "UNKNOWN"
     * strings.
     */
    public static SerialNumberVerification error(String serialNumber, LicenseVerificationResult result) {
        SerialNumberVerification v = new SerialNumberVerification();
        v.serialNumber = serialNumber;
        v.corporation = "UNKNOWN";
        v.product = "UNKNOWN";
        v.expiresIn = new Date();
        v.result = result;
        v.floatingValue = 0;
        v.fixedValue = 0;
        v.overdueStrategy = OverdueStrategy.NOTIFY;
        return v;
    }

    /**
     * Used only by the factories; every field starts at its Java default, null or 0.
     */
    private SerialNumberVerification() {
    }

    /**
     * Takes every field except productName. A null overdueStrategy is replaced with OMIT, so
     * objects built here never hold null for it, although setOverdueStrategy and the Parcel
     * constructor still can.
     */
    public SerialNumberVerification(String serialNumber,
                                    String corporation,
                                    String product,
                                    Date expiresIn,
                                    LicenseVerificationResult result,
                                    int floatingValue,
                                    int fixedValue,
                                    OverdueStrategy overdueStrategy,
                                    LicenseStatus licenseStatus,
                                    LicenseType licenseType,
                                    LicenseSource licenseSource,
                                    ActivationType activationType,
                                    String productCode,
                                    ProductType productType) {
        this.serialNumber = serialNumber;
        this.corporation = corporation;
        this.product = product;
        this.expiresIn = expiresIn;
        this.result = result;
        this.floatingValue = floatingValue;
        this.fixedValue = fixedValue;
        this.overdueStrategy = overdueStrategy == null ? OverdueStrategy.OMIT : overdueStrategy;
        this.licenseStatus = licenseStatus;
        this.licenseType = licenseType;
        this.licenseSource = licenseSource;
        this.activationType = activationType;
        this.productCode = productCode;
        this.productType = productType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCorporation() {
        return corporation;
    }

    public void setCorporation(String corporation) {
        this.corporation = corporation;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Date getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Date expiresIn) {
        this.expiresIn = expiresIn;
    }

    public LicenseVerificationResult getResult() {
        return result;
    }

    public void setResult(LicenseVerificationResult result) {
        this.result = result;
    }

    public int getFloatingValue() {
        return floatingValue;
    }

    public void setFloatingValue(int floatingValue) {
        this.floatingValue = floatingValue;
    }

    public int getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(int fixedValue) {
        this.fixedValue = fixedValue;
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

    /**
     * Returns the strategy's enum name and reads a null strategy as NOTIFY, unlike the
     * constructor, which falls back to OMIT.
     */
    private String safeGetOverdueAct() {
        return (this.overdueStrategy == null ? OverdueStrategy.NOTIFY : overdueStrategy).name();
    }

    /**
     * Both parts must hold. The result must be CREATED, OK or IGNORED, and null or any other value
     * rejects. StringUtils.valid must also accept serialNumber, corporation and product. Expiry
     * date, counters and strategy play no part in this check.
     */
    public boolean valid() {
        boolean vt = this.result != null &&
                (this.result.equals(LicenseVerificationResult.CREATED) ||
                        this.result.equals(LicenseVerificationResult.OK) ||
                        this.result.equals(LicenseVerificationResult.IGNORED));
        return StringUtils.valid(serialNumber, corporation, product) && vt;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or moving a
     * field on one side alone shifts every later value. A stored -1 means null for the date and
     * for each enum. Any other int indexes values(), so the enum constants must be declared in the
     * same order on the writing and reading sides.
     */
    protected SerialNumberVerification(Parcel in) {
        this.serialNumber = in.readString();
        this.corporation = in.readString();
        this.product = in.readString();
        long timeInMillis = in.readLong();
        this.expiresIn = (timeInMillis == -1 ? null : new Date(timeInMillis));
        int r = in.readInt();
        this.result = r == -1 ? null : LicenseVerificationResult.values()[r];
        this.floatingValue = in.readInt();
        this.fixedValue = in.readInt();
        int g = in.readInt();
        this.overdueStrategy = g == -1 ? null : OverdueStrategy.values()[g];
        int st = in.readInt();
        this.licenseStatus = st == -1 ? null : LicenseStatus.values()[st];
        int lt = in.readInt();
        this.licenseType = lt == -1 ? null : LicenseType.values()[lt];
        int ls = in.readInt();
        this.licenseSource = ls == -1 ? null : LicenseSource.values()[ls];
        int at = in.readInt();
        this.activationType = at == -1 ? null : ActivationType.values()[at];
        // Plain strings carry null by themselves, so no -1 marker is needed here.
        this.productName = in.readString();
        this.productCode = in.readString();

        int p = in.readInt();
        this.productType = p == -1 ? null : ProductType.values()[p];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serialNumber);
        dest.writeString(this.corporation);
        dest.writeString(this.product);
        // Nulls become -1 so the reader can tell an absent value from ordinal 0 or a real
        // timestamp. For example, a null result and result at ordinal 0 are written as -1 and 0.
        dest.writeLong(this.expiresIn != null ? this.expiresIn.getTime() : -1);
        dest.writeInt(this.result == null ? -1 : this.result.ordinal());
        dest.writeInt(this.floatingValue);
        dest.writeInt(this.fixedValue);
        dest.writeInt(this.overdueStrategy == null ? -1 : this.overdueStrategy.ordinal());
        dest.writeInt(this.licenseStatus == null ? -1 : this.licenseStatus.ordinal());
        dest.writeInt(this.licenseType == null ? -1 : this.licenseType.ordinal());
        dest.writeInt(this.licenseSource == null ? -1 : this.licenseSource.ordinal());
        dest.writeInt(this.activationType == null ? -1 : this.activationType.ordinal());
        dest.writeString(this.productName);
        dest.writeString(this.productCode);
        dest.writeInt(this.productType == null ? -1 : this.productType.ordinal());
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a parcel, delegating to the protected Parcel
     * constructor.
     */
    public static final Creator<SerialNumberVerification> CREATOR = new Creator<SerialNumberVerification>() {
        @Override
        public SerialNumberVerification createFromParcel(Parcel source) {
            return new SerialNumberVerification(source);
        }

        @Override
        public SerialNumberVerification[] newArray(int size) {
            return new SerialNumberVerification[size];
        }
    };
}

/*
 * Wraps a license-check result in the reply shape that 1.0-era clients expect. The instance starts
 * as an ERROR result and holds a nested LicenseVerification. That object keeps its default code
 * and expiresIn until fix() copies them from the inherited result and expiration date. Callers
 * therefore set those values first and call fix() last, before the nested object is read.
 */
package com.evtania.app.support.internal.license.vm;

/**
 *  兼容 1.0 时代的报文
 */
public class LicenseBackwardCompatibility extends LicenseVerificationVM {

    /**
     * Created eagerly so the chained expiresIn and code calls work without a prior
     * setLicenseVerification.
     */
    private LicenseVerification licenseVerification = new LicenseVerification();

    public LicenseBackwardCompatibility() {
        super(LicenseVerificationResult.ERROR);
    }

    public LicenseVerification getLicenseVerification() {
        return licenseVerification;
    }

    public void setLicenseVerification(LicenseVerification licenseVerification) {
        this.licenseVerification = licenseVerification;
    }

    public LicenseBackwardCompatibility expiresIn(String datetime){
        licenseVerification.setExpiresIn(datetime);
        return this;
    }
    public LicenseBackwardCompatibility code(int code){
        licenseVerification.setCode(code);
        return this;
    }

    /**
     * Reads getResult() with no null check, so a result must be set. A missing expiration date
     * becomes the text unknown; otherwise Date.toString() is used. For example, with result
     * EXPIRED the nested code becomes 11.
     */
    public void fix(){
        code(this.getResult().getCode())
                .expiresIn(this.getExpirationDate() != null ? this.getExpirationDate().toString(): "unknown");
    }

    public static class LicenseVerification{

        private String pdfAuthorities = "DEPRECATED";
        private String expiresIn;
        /**
         * Defaults to 16, the same code that ERROR carries in LicenseVerificationResult.
         */
        private int code = 16;
        private String specification = "BACKWARD API 1.0";

        public String getPdfAuthorities() {
            return pdfAuthorities;
        }

        public void setPdfAuthorities(String pdfAuthorities) {
            this.pdfAuthorities = pdfAuthorities;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        /**
         * Leaves out specification.
         */
        @Override
        public String toString() {
            return "LicenseVerification{" +
                    "pdfAuthorities='" + pdfAuthorities + '\'' +
                    ", expiresIn='" + expiresIn + '\'' +
                    ", code=" + code +
                    '}';
        }
    }
}

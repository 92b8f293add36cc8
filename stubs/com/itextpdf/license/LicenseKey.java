/*
 * Stand-in for com.itextpdf.license.LicenseKey, because iText's licence-key add-on is not served
 * by the package registry here. It is a licence check and this build has no licence key, so it
 * always refuses: PdfHelper's caller catches the exception and reports the error. It offers no
 * getLicenseeInfo, so iText itself keeps its AGPL producer line.
 */
package com.itextpdf.license;

import java.io.InputStream;

public final class LicenseKey {
    private LicenseKey() {
    }

    public static void loadLicenseFile(InputStream licenseFile) {
        throw new IllegalStateException("iText licence key refused: this build holds no licence key");
    }
}

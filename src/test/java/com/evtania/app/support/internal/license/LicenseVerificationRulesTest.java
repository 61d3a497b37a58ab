/*
 * Checks how LicenseVerificationVM turns a comma-separated server reply into a
 * SerialNumberVerification, and how LicenseVerificationResult maps names to values. It also covers
 * the case where the native licence library cannot be loaded. There the black-list check reports a
 * hit, and DocumentsLibrary.activate reports failure without storing anything.
 */
package com.evtania.app.support.internal.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.support.internal.license.vm.LicenseVerificationVM;
import com.evtania.app.support.internal.patcher.LicensePatchers;
import com.evtania.app.vm.LicenseStatus;
import com.evtania.app.vm.SerialNumberVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** 授权校验结果的解析规则，以及授权校验库不可用时的处理 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseVerificationRulesTest {

	@Test
	public void parsesServerVerificationStrings() {
		// Six fields: status, message, expiry in milliseconds, floating value, another number and
		// corporation; the status, expiry, floating value and corporation are asserted.
		LicenseVerificationVM expired = LicenseVerificationVM.fromServerString("expired,序列号已经过期,1893456000000,5,2,某单位");
		SerialNumberVerification v = expired.asSerialNumberVerification("SN-1");
		assertEquals(LicenseVerificationResult.EXPIRED, v.getResult());
		assertEquals(1893456000000L, v.getExpiresIn().getTime());
		assertEquals(5, v.getFloatingValue());
		assertEquals("某单位", v.getCorporation());
		assertFalse(v.valid());

		// 过期时间无效时按错误处理
		assertEquals(LicenseVerificationResult.ERROR,
				LicenseVerificationVM.fromServerString("ok,,-1,1,1,某单位").asSerialNumberVerification("SN-1").getResult());
		// 14 段：带授权状态、类型等
		SerialNumberVerification full = LicenseVerificationVM.fromServerString(
				"locked,已锁定,1893456000000,1,1,某单位,OMIT,UNKNOWN,UNKNOWN,UNKNOWN,UNKNOWN,产品,P01,UNKNOWN")
				.asSerialNumberVerification("SN-1");
		// In the 14-field form a locked result is never valid, and the status field parses to
		// LicenseStatus.UNKNOWN.
		assertEquals(LicenseVerificationResult.LOCKED, full.getResult());
		assertEquals(LicenseStatus.UNKNOWN, full.getLicenseStatus());
		assertFalse(full.valid());
		// 段数不对、空串
		assertEquals(LicenseVerificationResult.ERROR,
				LicenseVerificationVM.fromServerString("ok,1,2").asSerialNumberVerification("SN-1").getResult());
		// A blank string gives null instead of an ERROR result, so asSerialNumberVerification
		// cannot be called on it.
		assertNull(LicenseVerificationVM.fromServerString(" "));

		// fromValue accepts "Not Found" with a space, and a name it does not list, such as
		// "granted", falls back to ERROR.
		assertEquals(LicenseVerificationResult.NOT_FOUND, LicenseVerificationResult.fromValue("Not Found"));
		assertEquals(LicenseVerificationResult.ERROR, LicenseVerificationResult.fromValue("granted"));
		assertEquals("序列号已经过期", LicenseVerificationResult.toShortString(LicenseVerificationResult.EXPIRED));
	}

	@Test
	public void missingLicenceCoderRefusesEverySerial() {
		Application app = RuntimeEnvironment.getApplication();
		// 授权校验库（原生）不可得：黑名单检查按命中处理
		assertEquals(1, LicensePatchers.getInstance().getBlackListPatcher().checkLicense("RH-0000-TEST-SN"));

		final AtomicReference<Boolean> activated = new AtomicReference<>();
		DocumentsLibrary.getInstance().activate(app, Product.OFFICE_ENT, "RH-0000-TEST-SN", "", new DocumentsLibrary.ActivationCallback() {
			@Override
			public void onActivation(boolean success) {
				activated.set(success);
			}
		});
		// The result is read right after activate returns, so the callback must have fired before
		// the call ended.
		assertEquals(Boolean.FALSE, activated.get());
		// A refused activation writes no verification row.
		assertTrue(new com.evtania.app.database.helper.SQLitDbHelper(app).getSerialNumberVerificationDbHelper().queryAll().isEmpty());
	}
}

package com.evtania.app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.evtania.app.office.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.wps.params.WPSWordParameters;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdf.PDFViewMode;
import com.evtania.app.pdf.assistive.AssistiveTouchMenuCreator;
import com.evtania.app.pdf.assistive.AssistiveTouchMenuJSONCreator;
import com.evtania.app.support.appcompat.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** 参数在组件、阅读器和办公应用之间以 Parcel 与字节传递 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamsParcelRulesTest {

	@Test
	public void viewerParametersSurviveTheBundle() {
		Params params = new Params(Params.SourceType.REMOTE);
		params.setRawFileType(Params.RawFileType.PDF);
		params.setDocumentTitle("采购合同");
		params.setDocumentLocalAddress("/sdcard/a.pdf");
		params.setDocumentUploadAddress("http://oa/upload/1");
		params.setSessionUser("李娜");
		Attachment attachment = new Attachment("附件一", "http://oa/download/2", "http://oa/upload/2", "ReadOnly");
		attachment.setFilePath("/sdcard/b.pdf");
		params.setAttachments(Collections.singletonList(attachment));
		PDFSettings settings = new PDFSettings();
		settings.setViewMode(PDFViewMode.WRITE);
		settings.setViewPage(3);

		Bundle bundle = new Bundle();
		bundle.putParcelable("params", params);
		bundle.putParcelable("settings", settings);
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle read = parcel.readBundle(Params.class.getClassLoader());
		parcel.recycle();

		Params p = read.getParcelable("params");
		assertEquals(Params.RawFileType.PDF, p.getRawFileType());
		assertEquals("采购合同", p.getDocumentTitle());
		assertEquals("李娜", p.getSessionUser());
		assertEquals("http://oa/upload/1", p.getDocumentUploadAddress());
		Attachment a = p.getAttachments().get(0);
		assertEquals("附件一", a.getFileName());
		assertEquals("http://oa/download/2", a.getDownloadUrl());
		assertEquals("/sdcard/b.pdf", a.getFile().getPath());
		PDFSettings s = read.getParcelable("settings");
		assertEquals(PDFViewMode.WRITE, s.getViewMode());
		assertEquals(3, s.getViewPage());
	}

	@Test
	public void wordParametersCarryDisabledMenuItems() {
		WPSMenuBarViewDisabledList disabled = new WPSMenuBarViewDisabledList();
		disabled.update(WPSMenuBarViewDisabledList.NamedMenuItem.VT_FILE_SAVEAS, true);
		disabled.update(WPSMenuBarViewDisabledList.NamedMenuItem.VT_PEN_THICKNESS, true);
		WPSWordParameters word = new WPSWordParameters();
		word.setUsername("李娜");
		word.setMenuBarViewDisabledList(disabled);

		Parcel parcel = Parcel.obtain();
		word.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		WPSWordParameters read = WPSWordParameters.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("李娜", read.getUsername());
		assertTrue(read.getMenuBarViewDisabledList().VT_FILE_SAVEAS);
		assertTrue(read.getMenuBarViewDisabledList().VT_PEN_THICKNESS);
		assertTrue(!read.getMenuBarViewDisabledList().VT_FILE_SAVE);
	}

	@Test
	public void stampDataBytesKeepEditHistory() throws Exception {
		PDFStampData first = new PDFStampData();
		first.setUserName("张三");
		first.setPassword("");
		first.setTime(1000L);
		first.setX(10);
		first.setY(20);
		first.setWidth(30);
		first.setHeight(40);
		first.setExtrasType(1);
		first.setExtras(new byte[]{1, 2, 3});
		PDFStampData edited = new PDFStampData();
		edited.setUserName("李娜");
		edited.setPassword("");
		edited.setX(11);
		edited.setCorrections(new com.evtania.app.pdf.PDFStampCorrectionInfo[]{first.asCorrection()});

		PDFStampData read = new PDFStampData();
		read.read(edited.toByteArray());
		assertEquals("李娜", read.getUserName());
		assertEquals(1, read.countCorrections());
		// 更正记录自身的字节格式：位置、用户、时间、附加数据
		com.evtania.app.pdf.PDFStampCorrectionInfo c = new com.evtania.app.pdf.PDFStampCorrectionInfo();
		c.read(read.getCorrections()[0].toByteArray());
		assertArrayEquals(first.asCorrection().toByteArray(), c.toByteArray());
	}

	@Test
	public void customFieldsSurviveJavaSerialization() throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
		out.writeObject(CustomFields.empty());
		out.close();
		CustomFields read = (CustomFields) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("type=office-sdk", read.toDataString());
	}

	@Test
	public void menuCreatorKeepsItsTypeThroughParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(new AssistiveTouchMenuJSONCreator("批注"), 0);
		parcel.setDataPosition(0);
		AssistiveTouchMenuCreator read = parcel.readParcelable(AssistiveTouchMenuCreator.class.getClassLoader());
		parcel.recycle();
		assertEquals(AssistiveTouchMenuCreator.Type.JSON, read.getType());
	}
}

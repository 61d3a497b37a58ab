/*
 * Opens image documents in the ImageViewer activity, on an agent that also carries the office
 * document features. Remote images go to downloadDocument with params marked REMOTE. Local images
 * go to openImage, which packs the path, title, file type name and session id into the launch
 * intent's extras. openImageFileWithParams checks the license before it stores the params and
 * opens the file.
 */
package com.evtania.app.support;

import android.content.Intent;
import android.os.Bundle;

import com.evtania.app.graphics.viewer.ImageViewer;
import com.evtania.app.support.internal.license.InvalidLicenseEvent;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;

abstract class AbstractImageDocumentAgent extends AbstractDocumentsAgent implements ImageSDKAgent {

    /**
     * Builds fresh REMOTE params from the arguments. Both fileType.getType() and the raw file
     * type's name are passed on to downloadDocument.
     */
    @Override
    public void openServerImageDocument(String address, String title, Params.ImageFileType fileType) {
        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocumentRemoteAddress(address);
        params.setDocumentTitle(title);
        params.setRawFileType(fileType.toRawFileType());

        downloadDocument(
                title,
                fileType.getType(),
                address,
                params,
                fileType.toRawFileType().name(),
                false,
                isCorpInfoVisible()
        );
    }

    /**
     * Opens the file directly, without the license check or the setParams call that
     * openImageFileWithParams performs.
     */
    @Override
    public void openLocalImageDocument(String title, String address, Params.ImageFileType fileType) {
        openImage(address, title, fileType.toRawFileType());
    }

    @Override
    public void openLocalImageDocument(Params params, Params.ImageFileType fileType) {
        // Remote params are downloaded using the suffix of their own raw file type. Source types
        // other than REMOTE and LOCAL do nothing.
        if (params.getSourceType() == Params.SourceType.REMOTE) {
            downloadDocument(params.getDocumentTitle(), params.getRawFileType().getSuffix(),
                    params.getDocumentRemoteAddress(), params, fileType.toRawFileType().name(),
                    false, isCorpInfoVisible());
        } else if (params.getSourceType() == Params.SourceType.LOCAL) {
            openImageFileWithParams(params);
        }
    }

    @Override
    protected void openImageFileWithParams(Params params) {
        // When a license is required, this shows the license dialog and reports an open failure.
        // It returns before setParams, so the stored params stay unchanged.
        if (licenseRequired()) {
            InvalidLicenseEvent event = new InvalidLicenseEvent(LicenseVerificationResult.ERROR);
            showLicenseInputDialog(event);
            notifyOnOpenFileFailed(new IllegalArgumentException("无效的序列号"));
            return;
        }
        setParams(params);
        openImage(params.getDocumentLocalAddress(), params.getDocumentTitle(),
                params.getRawFileType());
    }

    private void openImage(String address, String title, Params.RawFileType fileType) {
        Intent intent = new Intent(getContext(), ImageViewer.class);
        intent.setAction(Intent.ACTION_VIEW);
        // This flag lets startActivity work even when getContext is not an Activity, which Android
        // otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", address);
        bundle.putString("fileName", title);
        bundle.putString("fileType", fileType.name());
        bundle.putParcelable("sessionId", mSessionId);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }
}

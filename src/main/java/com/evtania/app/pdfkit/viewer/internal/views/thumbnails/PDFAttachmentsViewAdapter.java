/*
 * Shows the document body followed by its attachments in a RecyclerView, reading both from the
 * editor's document params each time a row is bound. Item 0 is always the body, built as a new
 * Attachment from the params' title, addresses and view mode, and item n is attachment n−1.
 * Clicking a row's title or image passes that row's Attachment to the listener, but only when the
 * row holds one.
 */
package com.evtania.app.pdfkit.viewer.internal.views.thumbnails;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Attachment;

import java.lang.ref.WeakReference;
import java.util.List;

public class PDFAttachmentsViewAdapter extends RecyclerView.Adapter<PDFAttachmentsViewAdapter.PDFAttachmentViewHolder> {

    private PDFUIEditor mEditor;
    private WeakReference<MuPDFCore> mPDFCore;

    private OnPDFAttachmentEvents mListener;

    PDFAttachmentsViewAdapter(PDFUIEditor editor, MuPDFCore core, OnPDFAttachmentEvents listener) {
        mPDFCore = new WeakReference<>(core);
        mEditor = editor;
        mListener = listener;
    }

    /**
     * Drops only the weak reference to the core; the editor and the listener stay referenced.
     */
    public void destroy() {
        if (mPDFCore != null) { mPDFCore.clear(); }
    }

    @NonNull
    @Override
    public PDFAttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rhmo_pdf_page_attachment_view, parent, false);
        return new PDFAttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PDFAttachmentViewHolder attachmentViewHolder, int position) {
        // 索引为0的项默认指定为正文内容。
        if (position == 0) {
            // A null editor or null params produce an empty body row that cannot be clicked,
            // instead of throwing.
            Params params = mEditor == null ? null : mEditor.getDocumentParams();
            if (params == null) {
                // Clearing the attachment matters because a recycled holder keeps its earlier
                // click listener. That listener checks the holder's attachment, so a null here
                // makes clicks do nothing.
                attachmentViewHolder.attachment = null;
                attachmentViewHolder.mTitleView.setText("");
                return;
            }
            // A new Attachment is built on every bind. The local address is not one of the
            // constructor arguments, so it is set right after.
            Attachment documentBody = new Attachment(mEditor.getDocumentParams().getDocumentTitle(),
                    mEditor.getDocumentParams().getDocumentRemoteAddress(),
                    mEditor.getDocumentParams().getDocumentUploadAddress(),
                    mEditor.getDocumentParams().getViewMode());
            documentBody.setFilePath(mEditor.getDocumentParams().getDocumentLocalAddress());
            attachmentViewHolder.attachment = documentBody;
            attachmentViewHolder.mTitleView.setText(String.format("正文: %s", documentBody.getFileName()));
        } else {
            // Shifts past the body row: position 1 reads attachment index 0. With two attachments
            // getItemCount is 3, so position 2 reads index 1.
            attachmentViewHolder.attachment = mEditor.getDocumentParams().getAttachments().get(position - 1);
            attachmentViewHolder.mTitleView.setText(attachmentViewHolder.attachment.getFileName());
        }
        // A new listener is set on every bind so that it captures this holder. It reads the
        // holder's attachment when the click happens, not when the row is bound.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && attachmentViewHolder.attachment != null) {
                    mListener.onClickAttachmentView(attachmentViewHolder.attachment);
                }
            }
        };
        attachmentViewHolder.mTitleView.setOnClickListener(clickListener);
        attachmentViewHolder.mImageView.setOnClickListener(clickListener);
    }

    /**
     * 获取附件总数（正文除外）
     * */
    private int countAttachments() {
        // A null editor, params or list each counts as zero, so getItemCount never drops below 1
        // and the body row always shows.
        if (mEditor == null) { return 0; }
        Params params = mEditor.getDocumentParams();
        if (params == null) return 0;
        List<Attachment> attachments = params.getAttachments();
        if (attachments == null) return 0;
        return attachments.size();
    }

    @Override
    public int getItemCount() {
        // 正文也是一个附件，正文项默认为索引为0。
        return 1 + countAttachments();
    }

    /**
     * Caches the row's image and title views along with the Attachment currently bound to it,
     * which the click listener reads.
     */
    class PDFAttachmentViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView mImageView;
        TextView mTitleView;
        Attachment attachment;

        PDFAttachmentViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.rhmo_attachment_image);
            mTitleView = itemView.findViewById(R.id.rhmo_attachment_title);
        }
    }
}

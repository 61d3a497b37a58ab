/*
 * Runs a bottom panel over a PDF view with two pager tabs, page thumbnails and attachments, and
 * slides the panel in and out. Both tab fragments are created once, cached in fields and handed
 * the current core and editor. Internal events from the editor drive the panel: page changes move
 * the thumbnail highlight, jumps and visibility events show or hide it. Clicks in either list come
 * back through the editor's bottom navigation view, which hides the panel and then forwards the
 * page index as an event or opens the attachment.
 */
package com.evtania.app.pdfkit.viewer.internal.views.thumbnails;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.evtania.app.R;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexChanged;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexJumped;
import com.evtania.app.pdfkit.viewer.internal.event.thumbnails.PDFPageThumbnailsClickEvent;
import com.evtania.app.pdfkit.viewer.internal.event.thumbnails.PDFPageThumbnailsViewEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIView;
import com.evtania.app.support.appcompat.Attachment;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class PDFUIBottomNavigationView extends PDFUIView {

  private final LinearLayout mLayout;

  /**
   * Set from the start of the show animation until it ends, so repeated show calls during the
   * animation are ignored.
   */
  private final AtomicBoolean mInShowAnimation = new AtomicBoolean(false);

  /**
   * Set from the start of the hide animation until it ends, so repeated hide calls during the
   * animation are ignored.
   */
  private final AtomicBoolean mInHideAnimation = new AtomicBoolean(false);
  /**
   * Held weakly, so this reference alone does not keep the core from being garbage collected.
   */
  private WeakReference<MuPDFCore> coreRef = new WeakReference<>((MuPDFCore) null);
  private ViewPager pager;

  private ThumbnailsFragment thumbnailsFragment;
  private AttachmentsFragment attachmentsFragment;

  /**
   * The layout must contain the pager with id container and the tab layout with id tabs, because
   * both are looked up inside it.
   */
  public PDFUIBottomNavigationView(final PDFUIEditor parentDocumentEditor,
                                   final MuPDFCore core,
                                   final LinearLayout layout) {
    super(parentDocumentEditor);
    mLayout = layout;

    final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(parentDocumentEditor.getActivity().getSupportFragmentManager());
    pager = layout.findViewById(R.id.container);
    pager.setAdapter(sectionsPagerAdapter);
    final TabLayout tabLayout = (TabLayout) findView(R.id.tabs);
    // The two listeners keep tabs and pager in step both ways: swiping selects the tab, and
    // tapping a tab moves the pager.
    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));

    initUI(parentDocumentEditor, core);
    coreRef = new WeakReference<>(core);
  }

  /**
   * Fills the cached fragment fields before any view is inflated, so the fragments already have a
   * core and editor when the pager's adapter returns them.
   */
  private void initUI(PDFUIEditor parentDocumentEditor, MuPDFCore core) {
    final ThumbnailsFragment thumbnailsFragment = newThumbnailsFragment();
    thumbnailsFragment.setCore(core);
    thumbnailsFragment.setEditor(parentDocumentEditor);

    final AttachmentsFragment attachmentsFragment = newAttachmentsFragment();
    attachmentsFragment.setCore(core);
    attachmentsFragment.setEditor(parentDocumentEditor);

  }

  /**
   * ThumbnailsFragment also passes the new core to its adapter if it has built one;
   * AttachmentsFragment only stores it, and its list reads the core when its view is next created.
   */
  public void updateCore(MuPDFCore core) {
    coreRef = new WeakReference<>(core);

    newThumbnailsFragment().setCore(core);

    newAttachmentsFragment().setCore(core);
  }

  @Override
  protected void handleInternalMessage(PDFSDKInternalEvent event, Parcelable args) {
    // Each event's Parcelable is cast to the matching event type, so sending different args for
    // these events throws ClassCastException; other events are ignored.
    switch (event) {
      case PAGE_INDEX_JUMPED:
        onPDFViewPageIndexJumped((PDFViewPageIndexJumped) args);
        break;
      case PAGE_INDEX_CHANGED:
        onPDFViewPageIndexChanged((PDFViewPageIndexChanged) args);
        break;
      case PAGE_THUMBNAILS_VISIBLE_CHANGED:
        onPDFPageThumbnailsViewEvent((PDFPageThumbnailsViewEvent) args);
        break;
    }
  }

  /**
   * Releases the list adapters only; a fragment whose view was never built with a core has no
   * adapter and is skipped.
   */
  @Override
  public void destroy() {
    if (null != thumbnailsFragment) {
      thumbnailsFragment.destroy();
    }

    if (null != attachmentsFragment) {
      attachmentsFragment.destroy();
    }
  }

  /**
   * Holds the editor and core that each tab fragment needs before its view is created.
   */
  public static class ViewFragment extends Fragment {
    private PDFUIEditor editor;
    private MuPDFCore core;

    public void setEditor(PDFUIEditor editor) {
      this.editor = editor;
    }

    public void setCore(MuPDFCore core) {
      this.core = core;
    }

    public PDFUIEditor getEditor() {
      return editor;
    }

    public MuPDFCore getCore() {
      return core;
    }
  }

  public static class ThumbnailsFragment extends ViewFragment
    implements OnPDFPageThumbnailEvents {

    private RecyclerView mThumbnailsRecyclerView;
    private PDFPageThumbnailsViewAdapter mThumbnailsViewAdapter;
    /**
     * Adapter position of the highlighted page; stays 0 until the first index change and is reused
     * when the list is rebuilt.
     */
    private int mThumbnailsHighlightIndex;

    @Override
    public void setCore(MuPDFCore core) {
      super.setCore(core);

      if (null != mThumbnailsViewAdapter) {
        mThumbnailsViewAdapter.setPDFCore(core);
      }
    }

    public void invalidateThumbnails() {
      if (null != mThumbnailsViewAdapter) {
        mThumbnailsViewAdapter.notifyDataSetChanged();
      }
    }

    private void initThumbnails() {
      // With no core no adapter is built, so invalidateThumbnails and destroy do nothing.
      if (null == this.getCore()) {
        return;
      }

      mThumbnailsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
      mThumbnailsViewAdapter = new PDFPageThumbnailsViewAdapter(getEditor(), this.getCore(), this);
      mThumbnailsRecyclerView.setAdapter(mThumbnailsViewAdapter);

      // Applies a highlight index stored before the view existed, so the recreated list marks the
      // current page.
      mThumbnailsViewAdapter.setHighlightIndex(mThumbnailsHighlightIndex);
      mThumbnailsViewAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View root = inflater.inflate(R.layout.rhmo_pdf_page_thumbnail_fragment, container, false);
      mThumbnailsRecyclerView = root.findViewById(R.id.root);

      initThumbnails();

      return root;
    }

    public void destroy() {
      if (mThumbnailsViewAdapter != null) {
        mThumbnailsViewAdapter.destroy();
      }
    }

    /**
     * If the view has not been created, the change is dropped and the stored index is not updated.
     */
    public void updateIndex(PDFViewPageIndexChanged pdfViewPageIndexChanged) {
      if (null != mThumbnailsRecyclerView) {
        // The old row's highlight is cleared directly because that row may already be bound on
        // screen.
        final PDFPageThumbnailsViewAdapter.ThumbnailsViewHolder holder = (PDFPageThumbnailsViewAdapter.ThumbnailsViewHolder)
          mThumbnailsRecyclerView
            .findViewHolderForLayoutPosition(mThumbnailsHighlightIndex);
        if (null != holder) {
          holder.clearHighlight();
        }
        // The event's index is treated as one-based: page index 3 becomes adapter position 2.
        mThumbnailsHighlightIndex = pdfViewPageIndexChanged.getIndex() - 1;
        if (null != mThumbnailsViewAdapter) {
          mThumbnailsViewAdapter.setHighlightIndex(this.mThumbnailsHighlightIndex);
          mThumbnailsRecyclerView.scrollToPosition(mThumbnailsHighlightIndex);
          // Looked up after scrolling; if the row is not laid out yet the holder is null and only
          // the adapter's highlight index changes.
          final PDFPageThumbnailsViewAdapter.ThumbnailsViewHolder newHolder = (PDFPageThumbnailsViewAdapter.ThumbnailsViewHolder)
            mThumbnailsRecyclerView
              .findViewHolderForLayoutPosition(mThumbnailsHighlightIndex);
          if (null != newHolder) {
            newHolder.highlight();
          }
        }
      }
    }

    @Override
    public void onClickThumbnailView(int pageIndex) {
      if (null != getEditor()) {
        // Reaches the outer view's private viewPage through the editor, because this static
        // fragment holds no reference to the panel.
        getEditor().getBottomNavigationView().viewPage(pageIndex);
      }
    }

  }

  public static class AttachmentsFragment extends ViewFragment implements OnPDFAttachmentEvents {

    private RecyclerView mAttachmentsRecyclerView;
    private PDFAttachmentsViewAdapter mAttachmentsViewAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View root = inflater.inflate(R.layout.rhmo_pdf_attachments_fragment, container, false);
      mAttachmentsRecyclerView = root.findViewById(R.id.root);

      initAttachments();

      return root;
    }

    /**
     * Needs both a core and a context; if either is missing the list stays empty and has no
     * adapter.
     */
    private void initAttachments() {
      if (null == this.getCore()) {
        return;
      }

      final Context context = getContext();
      if (context == null) {
        return;
      }

      mAttachmentsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
      mAttachmentsViewAdapter = new PDFAttachmentsViewAdapter(getEditor(), this.getCore(), this);
      mAttachmentsRecyclerView.setAdapter(mAttachmentsViewAdapter);

      // Lines between rows of the vertical attachment list.
      final DividerItemDecoration dividerDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
      mAttachmentsRecyclerView.addItemDecoration(dividerDecoration);

      mAttachmentsViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickAttachmentView(Attachment attachment) {
      if (null != getEditor()) {
        // Routed back through the editor to the outer view, which hides the panel before opening
        // the attachment.
        getEditor().getBottomNavigationView().viewAttachment(attachment);
      }
    }

    public void destroy() {
      if (mAttachmentsViewAdapter != null) {
        mAttachmentsViewAdapter.destroy();
      }
    }
  }

  class SectionsPagerAdapter extends FragmentPagerAdapter {

    SectionsPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    /**
     * Returns the cached fragments, so pager pages and the fields that receive events are the same
     * instances; getCount limits positions to 0 and 1.
     */
    @Override
    public Fragment getItem(int i) {
      if (i == 0) {
        return newThumbnailsFragment();
      } else if (i == 1) {
        return newAttachmentsFragment();
      }
      return null;
    }

    @Override
    public int getCount() {
      return 2;
    }
  }

  @Override
  public View getView() {
    return mLayout;
  }

  @Override
  public View findView(int resourceId) {
    return mLayout.findViewById(resourceId);
  }

  @Override
  public void show() {
    // A repeated show while it is still animating in is ignored.
    if (mInShowAnimation.get()) {
      return;
    }
    // Also true while a hide is still running, since the layout becomes GONE only when hide ends,
    // so showing during hide does nothing.
    if (mLayout.getVisibility() != View.VISIBLE) {
      mInShowAnimation.set(true);
      // 当重新加载时自动定位为缩略图tab
      selectThumbnailsTab();
      // Made visible before animating so the fade from its current alpha and the slide back to its
      // resting position can be seen.
      mLayout.setVisibility(View.VISIBLE);
      mLayout.bringToFront();

      // Animates alpha to 1 and translation to 0 over 500 ms with an overshoot that bounces
      // slightly past the end.
      mLayout.animate().alpha(1.0f).translationY(0).setDuration(500).setInterpolator(new OvershootInterpolator()).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          mInShowAnimation.set(false);
        }
      }).start();
    }
  }

  private void selectThumbnailsTab() {
    // Jumps without a smooth scroll, then rebinds the thumbnails so the list matches the current
    // core.
    pager.setCurrentItem(0, false);
    if (null != thumbnailsFragment) {
      thumbnailsFragment.invalidateThumbnails();
    }
  }

  public void selectAttachmentsTab() {
    // Uses the pager's default smooth scroll, unlike the jump to the thumbnails tab.
    pager.setCurrentItem(1);
  }

  private void toggle() {
    if (isVisible()) {
      hide();
    } else {
      show();
    }
  }

  @Override
  public void hide() {
    // A repeated hide while it is still animating out is ignored.
    if (mInHideAnimation.get()) {
      return;
    }
    if (mLayout.getVisibility() == View.VISIBLE) {
      mInHideAnimation.set(true);
      // Fades to 0 while sliding down by the panel's own height over 300 ms; the layout is set to
      // GONE only after the animation ends.
      mLayout.animate().alpha(0.0F).setDuration(300).setInterpolator(new AccelerateInterpolator()).translationY(mLayout.getHeight()).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          mLayout.setVisibility(View.GONE);
          mInHideAnimation.set(false);
        }
      }).start();
    }
  }

  private void onPDFPageThumbnailsViewEvent(PDFPageThumbnailsViewEvent event) {
    switch (event.getType()) {
      case SHOW:
        show();
        break;
      case HIDE:
        hide();
        break;
      case TOGGLE:
        toggle();
        break;
    }
  }

  /**
   * Ignored until the thumbnails fragment exists.
   */
  private void onPDFViewPageIndexChanged(PDFViewPageIndexChanged pdfViewPageIndexChanged) {
    if (thumbnailsFragment != null) {
      thumbnailsFragment.updateIndex(pdfViewPageIndexChanged);
    }
  }

  private void onPDFViewPageIndexJumped(PDFViewPageIndexJumped event) {
    if (mLayout.getVisibility() != View.VISIBLE) {
      show();
    }
  }

  /**
   * Hides the panel first, then broadcasts a thumbnail click event carrying the page index.
   */
  private void viewPage(int pageIndex) {
    hide();
    broadcastEvent(PDFSDKInternalEvent.PAGE_THUMBNAILS_CLICKED, new PDFPageThumbnailsClickEvent(pageIndex));
  }

  private void viewAttachment(final Attachment attachment) {
    hide();
    // Opening the attachment is deferred through post instead of running in the click callback.
    post(new Runnable() {
      @Override
      public void run() {
        getEditor().viewAttachment(attachment);
      }
    });
  }

  /**
   * Creates the fragment once and returns the same instance afterwards, so initUI, updateCore and
   * the pager share it.
   */
  private ThumbnailsFragment newThumbnailsFragment() {
    if (null == thumbnailsFragment) {
      thumbnailsFragment = new ThumbnailsFragment();
    }
    return thumbnailsFragment;
  }

  private AttachmentsFragment newAttachmentsFragment() {
    if (null == attachmentsFragment) {
      attachmentsFragment = new AttachmentsFragment();
    }
    return attachmentsFragment;
  }
}

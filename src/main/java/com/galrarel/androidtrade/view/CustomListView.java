/*
 * ListView with pull-to-refresh at the top and load-more at the bottom. The header is hidden by a
 * negative top padding equal to its measured height. onTouchEvent moves that padding with the drag
 * and steps refreshState through pulling (1), release-to-refresh (0), refreshing (2) and idle (3),
 * while two Runnables animate the padding back. The footer follows footerState: loading (1),
 * click-to-load (2) or auto idle (3), and onScrollStateChanged starts loads at the bottom. Callers
 * must end each cycle with onRefreshComplete or finishLoad, because refresh state 2 blocks new
 * pulls and footer state 1 blocks new loads.
 */
package com.galrarel.androidtrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private View noMoreView;
    private LayoutInflater inflater;
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private boolean canLoadMore = false;// 表示是否能加载更多
    private boolean canRefresh = false;// 表示是否能刷新
    /**
     * True while a downward drag from the top is tracked; it is set on touch down or move at the
     * first item and cleared on release.
     */
    private boolean isPulling = false;

    /**
     * In auto mode, reaching the bottom starts a load; otherwise the footer asks for a click.
     */
    private boolean autoLoadMore = true;



    // 以下是刷新所需基础数据
    private LinearLayout headerView;
    private TextView headerTipText;
    private MyCusRingProgressBar headerProgressBar;

    /**
     * Measured once in initHeader before layout; headerHeight is the padding distance between a
     * hidden and a fully shown header.
     */
    private int headerWidth, headerHeight;
    private int pullStartY; // 按下时的Y值


    private int firstVisibleItem; // 当前能看见的第一个列表项ID（从0开始）
    /**
     * Both indices are offset by 2 in onScroll; only their equality is used, and it means the last
     * row is on screen.
     */
    private int lastVisibleIndex;
    private int lastItemIndex; // 当前ListView中最后一项的索引
    private boolean canScroll; // 当前ListView的内容是否足够滚动（顶满一屏）

    private int refreshState; // 下拉刷新状态
    private int footerState; // 底部状态
    private boolean releasedToRefresh = false; // 是否已下拉到松开即可刷新的距离

    // 自定义释放头拉回去的动画
    private SnapBackRunnable snapBackTask;
    // 用于头拉回去到底部时隐藏头高度的线程
    private HideHeaderRunnable hideHeaderTask;

    // 头部各项偏移位置
    private int headerOffset;
    /**
     * How far the header sits past fully shown at release, never negative; SnapBackRunnable
     * animates from it down to padding 0.
     */
    private int releaseOffset;

    /**
     * Only the header is built here; the footer is added later through setCanLoadMore or
     * setOnLoadListener.
     */
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    /**
     * The starting footerState follows autoLoadMore at this moment, so set the mode before
     * enabling load-more.
     */
    private void addLoadMoreFooter() {
        footerView = inflater.inflate(R.layout.listfooter_more, null);
        footerView.setVisibility(View.VISIBLE);

        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);

        footerText = (TextView) footerView.findViewById(R.id.load_more);

        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click starts a load only when load-more is on, no load is running and, if
                // refresh is enabled, no refresh is running.
                if (canLoadMore) {
                    if (canRefresh) {
                        if (footerState != 1 && refreshState != 2) {
                            footerState = 1;
                            triggerLoadMore();
                        }
                    } else {
                        if (footerState != 1) {
                            footerState = 1;
                            triggerLoadMore();
                        }
                    }
                }
            }

        });

        addFooterView(footerView);
        footerState = autoLoadMore ? 3 : 2;
    }

    /**
     * Swaps the load-more footer for the no-more view, so enabling load-more later finds no footer
     * and inflates a fresh one.
     */
    private void addNoMoreFooter() {
        noMoreView = inflater.inflate(R.layout.list_nomore, null);
        noMoreView.setVisibility(View.VISIBLE);

        if (footerView != null) {
            removeFooterView(footerView);
        }

        addFooterView(noMoreView);
    }

    private void updateFooterText() {
        if (canLoadMore) {
            switch (footerState) {
                case 1:// doing
                    // Skips the update when the footer already shows the loading text.
                    if (!footerText.getText().toString().equals(getContext().getString(R.string.p2refresh_doing_end_refresh))) {
                        footerText.setText(R.string.p2refresh_doing_end_refresh);
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:// begin
                    footerText.setText(R.string.p2refresh_end_click_load_more);
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    break;
                case 3:// none
                    footerText.setText(R.string.p2refresh_end_load_more);
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * Applies refreshState to the header: text for states 0 and 1, the spinner for 2, and for 3 it
     * stops the spinner and animates the header out.
     */
    private void updateHeaderText() {

        switch (refreshState) {
            case 0://松动刷新
                headerTipText.setText("松开刷新...");
                break;
            case 1:
                if (releasedToRefresh) {
                    releasedToRefresh = false;
                }
                headerTipText.setText("下拉刷新...");
                break;
            case 2://正在刷新
                headerProgressBar.startLoading();
                headerTipText.setText("正在刷新...");
                break;
            case 3:
                // Outside a pull, as when onRefreshComplete runs, a non-negative headerOffset is
                // reset to 0, so the hide starts from the fully shown position.
                if (isPulling) {
                    isPulling = false;
                } else if (headerOffset >= 0) {
                    headerOffset = 0;
                }
                releasedToRefresh = false;

                headerProgressBar.stopLoading();

                headerTipText.setText("下拉刷新...");

                // Cancelling a running hide first keeps two animations from writing the padding at
                // once.
                if (hideHeaderTask != null) {
                    hideHeaderTask.cancel();
                }
                hideHeaderTask = new HideHeaderRunnable(headerOffset);
                post(hideHeaderTask);

                break;
        }

    }

    /**
     * @param pullDistance 下拉距离，换算为 0~90 的进度
     */
    private void updateHeaderProgress(int pullDistance) {

        // Example: a 150 px drag gives 60, a 300 px drag is capped at 90, and drags under 90 px
        // show no progress.
        if (pullDistance < 90) {
            pullDistance = 0;
        } else {
            pullDistance = pullDistance - 90;
            pullDistance = pullDistance > 90 ? 90 : pullDistance;
        }
        headerProgressBar.setProgress(pullDistance);
    }

    /**
     * Builds the header, hides it, registers this view as its own scroll listener and starts in
     * idle refresh state 3.
     */
    private void initHeader(Context context) {

        headerView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.head_cus_listview, null);

        headerProgressBar = (MyCusRingProgressBar) headerView.findViewById(R.id.pb_list);
        headerTipText = (TextView) headerView.findViewById(R.id.txtHeadTip);
        // 测量头部以取得其高度
        measureView(headerView);
        headerWidth = headerView.getMeasuredWidth();
        headerHeight = headerView.getMeasuredHeight();

        // 初始时用负的顶部内边距隐藏头部
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

        addHeaderView(headerView, null, false);

        AnimationUtils.loadAnimation(context, R.anim.cus_progress_rotate);

        setCacheColorHint(context.getResources ().getColor (R.color.transparent));
        inflater = LayoutInflater.from(context);

        setOnScrollListener(this);

        refreshState = 3;
    }

    /**
     * Measures a view that has not been laid out yet, so its height is known before it is first
     * shown.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; wrap or match values are measured
        // unconstrained, so the content decides the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Callers set footerState to 1 first; without a listener nothing is shown, but the state stays
     * 1 until finishLoad.
     */
    private void triggerLoadMore() {
        if (this.onLoadMoreListener != null) {
            footerText.setText(R.string.p2refresh_doing_end_refresh);
            footerText.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();

        }
    }

    private void notifyRefresh() {

        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();

        }

    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount,
                         int totalItemCount) {
        firstVisibleItem = first;
        // Both values subtract 2, so they are equal exactly when first + visibleCount equals
        // totalItemCount: first 5, visible 10 and total 15 give 13 and 13.
        lastVisibleIndex = first + visibleCount - 2;
        lastItemIndex = totalItemCount - 2;

        canScroll = totalItemCount > visibleCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only once scrolling stops at the bottom with no load running.
        if (canLoadMore) {
            if (lastVisibleIndex == lastItemIndex
                    && scrollState == OnScrollListener.SCROLL_STATE_IDLE// 静止不动
                    && footerState != 1) {
                if (autoLoadMore) {
                    // 下拉刷新正在被执行时，不执行加载更多事件
                    if (canRefresh && refreshState == 2) {
                        return;
                    }
                    footerState = 1;
                    triggerLoadMore();
                } else {

                    footerState = 2;
                }
                // The early return above skips this, so the footer keeps its text while a refresh
                // blocks the load.
                updateFooterText();
            }
        } else {
            if (footerView != null && footerView.getVisibility() == VISIBLE) {
                System.out.println("this.removeFooterView(endRootView);...");
                footerView.setVisibility(GONE);
                removeFooterView(footerView);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Pull handling is skipped when refresh is off or a load is running; the event still
        // reaches ListView for normal scrolling.
        if (!canRefresh || (canLoadMore && footerState == 1)) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can begin only with the first item visible; pullStartY is the reference
                // for every distance below.
                if (firstVisibleItem == 0 && !isPulling) {
                    isPulling = true;
                    pullStartY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // While refreshing, a release at the top animates any extra drag back to padding 0
                // instead of starting another refresh.
                if (refreshState == 2 || refreshState == 4) {
                    if (refreshState == 2) {
                        if (firstVisibleItem == 0) {
                            if (snapBackTask != null) {
                                snapBackTask.cancel();
                            }
                            if (hideHeaderTask != null) {
                                hideHeaderTask.cancel();
                            }
                            snapBackTask = new SnapBackRunnable(releaseOffset);
                            post(snapBackTask);
                        }
                    }
                } else {
                    // A release short of the threshold (state 1) hides the header; a release past
                    // it (state 0) snaps the header fully shown, enters state 2 and notifies the
                    // listener.
                    if (refreshState == 1) {
                        refreshState = 3;
                        updateHeaderText();
                    }
                    if (refreshState == 0) {
                        refreshState = 2;
                        updateHeaderText();

                        if (snapBackTask != null) {
                            snapBackTask.cancel();
                        }
                        snapBackTask = new SnapBackRunnable(releaseOffset);
                        post(snapBackTask);

                        // 通知程序执行顶部下拉刷新任务
                        notifyRefresh();
                    }
                }

                isPulling = false;
                releasedToRefresh = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int pullPointY = (int) event.getY();

                // If the list reaches the top in the middle of a gesture, tracking starts from the
                // current point, so the pull distance counts from there.
                if (isPulling == false && firstVisibleItem == 0) {
                    isPulling = true;
                    pullStartY = pullPointY;
                }

                // Padding uses a third of the finger travel: with headerHeight 150, a 300 px drag
                // gives 100 - 150 = -50 (still pulling), and a 450 px drag gives 0, which switches
                // to release-to-refresh.
                if (refreshState != 2 && isPulling && refreshState != 4) {

                    if (refreshState == 3) {
                        if (pullPointY - pullStartY > 0) {
                            refreshState = 1;
                            updateHeaderText();
                        }
                    }
                    if (refreshState == 1) {
                        // Keeps the list pinned at the top, so the growing padding, not scrolling,
                        // follows the finger.
                        setSelection(0);

                        headerView.setPadding(0, (pullPointY - pullStartY) / 3
                                - headerHeight, 0, 0);

                        updateHeaderProgress(pullPointY - pullStartY);

                        // headerOffset records the current padding, so the hide animation starts
                        // from where the header is.
                        headerOffset = (pullPointY - pullStartY) / 3 - headerHeight;
                        if (headerOffset <= -1 * headerHeight) {
                            headerOffset = -1 * headerHeight;
                        }

                        if ((pullPointY - pullStartY) / 3 >= headerHeight) {
                            refreshState = 0;
                            releasedToRefresh = true;
                            updateHeaderText();
                        } else if (pullPointY - pullStartY <= 0) {

                            // Dragging back to or above the start point cancels the pull and hides
                            // the header.
                            refreshState = 3;
                            updateHeaderText();
                        }
                    }
                    if (refreshState == 0) {
                        setSelection(0);

                        headerView.setPadding(0, (pullPointY - pullStartY) / 3
                                - headerHeight, 0, 0);

                        headerOffset = (pullPointY - pullStartY) / 3 - headerHeight;
                        if (headerOffset <= -1 * headerHeight) {
                            headerOffset = -1 * headerHeight;
                        }

                        // Example: headerHeight 150 and a 540 px drag give 180 - 150 = 30, the
                        // distance the snap-back removes later.
                        releaseOffset = (pullPointY - pullStartY) / 3 - headerHeight;
                        if (releaseOffset <= 0) {
                            releaseOffset = 0;
                        }

                        // Moving back under the threshold returns to state 1, so a release then
                        // cancels.
                        if ((pullPointY - pullStartY) / 3 < headerHeight) {
                            refreshState = 1;
                            updateHeaderText();
                        }
                    }
                    // While refreshing, the header is already fully shown, so the padding is the
                    // full third of the drag, with no headerHeight offset.
                    if (refreshState == 2) {

                        if (pullPointY - pullStartY > 0) {
                            headerView.setPadding(0,
                                    (pullPointY - pullStartY) / 3, 0, 0);

                            headerOffset = (pullPointY - pullStartY) / 3;
                            if (headerOffset <= -1 * headerHeight) {
                                headerOffset = -1 * headerHeight;
                            }

                            releaseOffset = (pullPointY - pullStartY) / 3;
                            if (releaseOffset <= 0) {
                                releaseOffset = 0;
                            }
                        }
                    }

                }

                break;
        }

        return super.onTouchEvent(event);
    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 设置回弹
     */
    private class SnapBackRunnable implements Runnable {
        private long startTime = -1;
        private int startOffset;
        /**
         * Starts at 1 so the first run, which only records startTime, passes the > 0 check and
         * reposts.
         */
        private int currentOffset = 1;
        private boolean running = true;
        private Interpolator interpolator = new DecelerateInterpolator();

        public SnapBackRunnable(int startOffset) {
            this.startOffset = startOffset;
        }

        /**
         * Stops future frames; removeCallbacks also drops a frame already posted to this view.
         */
        public void cancel() {
            running = false;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (startTime == -1) {
                startTime = now;
            } else {
                long timeElapsed = now - startTime;
                long total = 200;
                // Maps elapsed time to 0..1000 over 200 ms and then to a 0..1 fraction: at 100 ms
                // it is 0.5, which the decelerate curve turns into 0.75, so a startOffset of 60
                // ends that frame at padding 15.
                timeElapsed = Math.max(Math.min(timeElapsed * 1000L / total,
                        1000L), 0L);
                int offset = Math.round(startOffset
                        * interpolator.getInterpolation(timeElapsed / 1000f));
                currentOffset = startOffset - offset;

                headerView.setPadding(0, currentOffset, 0, 0);
            }
            // Repaints about every 16 ms until the padding reaches 0, the fully shown header, or
            // until cancel is called.
            if (running && currentOffset > 0) {
                postDelayed(this, 16L);
            } else {
                cancel();
            }

        }
    }

    /**
     * 隐藏头高度
     */
    private class HideHeaderRunnable implements Runnable {
        private int startOffset;
        private long startTime = -1;
        /**
         * Starts at -1 so the first run passes the check below whenever headerHeight exceeds 1.
         */
        private int currentOffset = -1;
        private boolean running = true;
        private Interpolator interpolator = new DecelerateInterpolator();

        public HideHeaderRunnable(int startOffset) {
            this.startOffset = startOffset;
        }

        public void cancel() {
            running = false;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (startTime == -1) {
                startTime = now;
            } else {
                long timeElapsed = now - startTime;
                long total = 200;
                timeElapsed = Math.max(Math.min(timeElapsed * 1000L / total,
                        1000L), 0L);
                // Scales the distance to the hidden position: from startOffset -50 with
                // headerHeight 150, the padding moves 100 px and ends at -150.
                int offset = Math
                        .round((startOffset + headerHeight)
                                * interpolator.getInterpolation(timeElapsed / 1000f));

                currentOffset = startOffset - offset;
                headerView.setPadding(0, currentOffset, 0, 0);
            }
            // Stops once the padding reaches -headerHeight, the fully hidden header.
            if (running && currentOffset > -(headerHeight)) {
                postDelayed(this, 16L);
            } else {

                cancel();
            }
        }
    }

    /**
     * Enabling drops a no-more footer and adds the load-more footer if there is no footer.
     * Disabling always adds a no-more footer.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;

        if (this.canLoadMore && noMoreView != null) {
            removeFooterView(noMoreView);
            noMoreView = null;
        }
        // The footer-count check keeps a second load-more footer from being added while one is
        // present.
        if (this.canLoadMore && getFooterViewsCount() == 0) {
            addLoadMoreFooter();
        } else if (!this.canLoadMore) {
            addNoMoreFooter();
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * Read when the footer is added and on each finishLoad; it decides between automatic and click
     * loading at the bottom.
     */
    public void setAutoLoadMore(boolean autoLoad) {
        autoLoadMore = autoLoad;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        // A null listener is ignored, so neither the listener nor the flag can be cleared here.
        if (null != listener) {
            this.onRefreshListener = listener;
            canRefresh = true;
        }
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        if (null != listener) {
            this.onLoadMoreListener = listener;
            canLoadMore = true;
            // canLoadMore is already true here, so only the footer count decides whether a footer
            // is added.
            if (canLoadMore && getFooterViewsCount() == 0) {
                addLoadMoreFooter();
            }
        }
    }

    /**
     * Call this when a load ends: footerState leaves 1, so the bottom can trigger again and touch
     * pulls are handled again.
     */
    public void finishLoad() {
        footerState = autoLoadMore ? 3 : 2;
        updateFooterText();
    }

    /**
     * Call this when a refresh ends, to hide the header and let the list pull and load again.
     */
    public void onRefreshComplete() {
        refreshState = 3;
        updateHeaderText();
        if (moveToFirstItemAfterRefresh) {
            setSelection(0);
        }
    }

    private boolean moveToFirstItemAfterRefresh = false;

    public void setMoveToFirstItemAfterRefresh(boolean move) {
        this.moveToFirstItemAfterRefresh = move;
    }


}

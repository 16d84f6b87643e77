/*
 * Custom horizontal layout showing a like and a dislike control, each a container with a label and
 * a count, separated by a thin divider. Attributes from R.styleable.VoteView set colours, texts,
 * size, padding and which halves show. setVoteData binds an Authored item and must be called
 * before the first click. A click on either container records one vote in the Authored object,
 * recolours and bumps the count, plays a shrink-grow-settle animation on the label, and submits
 * the vote in the background. The listener is notified on every click.
 */
package com.bramemex.app.wowtu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramemex.app.wowtu.R;

import android.os.AsyncTask;

import app.comment.VoteManager;

import app.evrorel.Authored;

import app.util.CommonUtils;

public class VoteView extends LinearLayout implements View.OnClickListener {
    /**
     * Sends a vote off the UI thread. Params must be, in order, item id (String), item type
     * (String), vote (Integer: 1 like, 0 dislike) and the new count (Integer), matching the
     * execute call in onClick.
     */
    private static class VoteRequestTask extends AsyncTask {
        @Override
        protected Void doInBackground(Object... params) {
            VoteManager.submitVote(
                    (String) params[0],
                    (String) params[1],
                    (Integer) params[2],
                    (Integer) params[3]
            );
            return null;
        }
    }

    private LinearLayout likeContainer = null;
    private LinearLayout dislikeContainer = null;
    private View divider = null;
    private TextView likeLabel = null;
    private TextView likeCount = null;
    private TextView dislikeLabel = null;
    private TextView dislikeCount = null;
    /**
     * Optional. Called after every click, including clicks that are ignored because a vote already
     * exists.
     */
    private OnVoteClickListener voteClickListener = null;
    /**
     * Padding from attributes, applied to the inner containers by setShowContent instead of to
     * this layout, whose own padding is cleared.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private String itemId = "";
    private String itemType = "";
    /**
     * Source of the counts and voted state. Also mutated in onClick, so the caller's object
     * reflects the local vote.
     */
    private Authored voteData = null;
    /**
     * Normal and voted colours for each side; setHasLiked and setHasDisLiked switch between each
     * pair.
     */
    private int likeTextColor;
    private int dislikeTextColor;
    private int likedTextColor;
    private int dislikedTextColor;
    private int textSize;
    private int minEms;

    /**
     * The only constructor takes an AttributeSet, so the view is inflated from XML.
     */
    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs, 0);
    }

    /**
     * Scales about the view's centre. fillAfter keeps the final scale after the animation ends, so
     * each step of the chain starts from where the previous one stopped.
     */
    private ScaleAnimation createScaleAnimation(
            int duration, float fromXScale, float toXScale, float fromYScale, float toYScale) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    /**
     * Reads all attributes first, because textSize must be set before the label and count views
     * are built and the padding fields before setShowContent uses them.
     */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoteView);
        this.likeTextColor = a.getColor(R.styleable.VoteView_vv_j_likeTextColor, Color.BLACK);
        this.dislikeTextColor = a.getColor(R.styleable.VoteView_vv_f_dislikeTextColor, Color.BLACK);
        this.likedTextColor = a.getColor(R.styleable.VoteView_vv_l_likedTextColor, Color.BLACK);
        this.dislikedTextColor = a.getColor(R.styleable.VoteView_vv_h_dislikedTextColor, Color.BLACK);
        String likeText = a.getString(R.styleable.VoteView_vv_k_likeText);
        String dislikeText = a.getString(R.styleable.VoteView_vv_g_dislikeText);
        this.textSize = a.getDimensionPixelSize(R.styleable.VoteView_vv_n_textSize, 20);
        int dividerWidth = a.getDimensionPixelSize(R.styleable.VoteView_vv_i_dividerWidth, 0);
        // 0 shows only the like side, 1 only the dislike side, and any other value (default 2)
        // both.
        int showContent = a.getInt(R.styleable.VoteView_vv_m_showContent, 2);
        this.paddingLeft = a.getDimensionPixelSize(R.styleable.VoteView_vv_a_paddingLeft, 0);
        this.paddingTop = a.getDimensionPixelSize(R.styleable.VoteView_vv_b_paddingTop, 0);
        this.paddingRight = a.getDimensionPixelSize(R.styleable.VoteView_vv_c_paddingRight, 0);
        this.paddingBottom = a.getDimensionPixelSize(R.styleable.VoteView_vv_d_paddingBottom, 0);
        this.minEms = a.getInt(R.styleable.VoteView_vv_e_minEms, 0);
        // The TypedArray is recycled here, so every value needed later has been copied into fields
        // or locals above.
        a.recycle();
        this.likeContainer = createContainer();
        this.dislikeContainer = createContainer();
        this.likeLabel = createLabelView();
        this.likeLabel.setText(likeText);
        this.likeLabel.setTextColor(this.likeTextColor);
        this.likeCount = createCountView();
        this.likeCount.setTextColor(this.likeTextColor);
        this.dislikeLabel = createLabelView();
        this.dislikeLabel.setText(dislikeText);
        this.dislikeLabel.setTextColor(this.dislikeTextColor);
        this.dislikeCount = createCountView();
        this.dislikeCount.setTextColor(this.dislikeTextColor);
        this.divider = new View(getContext());
        // Width comes from the dividerWidth attribute (default 0, so invisible) and height is a
        // fixed 1 pixel. No colour is set here.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, 1);
        this.divider.setLayoutParams(dividerParams);
        this.likeContainer.addView(this.likeLabel);
        this.likeContainer.addView(this.likeCount);
        // onClick tells the two containers apart by these tags, so the strings must match those
        // checked there.
        this.likeContainer.setTag("like_container");
        this.likeContainer.setOnClickListener(this);
        this.dislikeContainer.addView(this.dislikeLabel);
        this.dislikeContainer.addView(this.dislikeCount);
        this.dislikeContainer.setTag("disLike_container");
        this.dislikeContainer.setOnClickListener(this);
        addView(this.likeContainer);
        addView(this.divider);
        addView(this.dislikeContainer);
        // Must come after the count views exist, because setMinEms writes to them directly.
        setMinEms(this.minEms);
        setShowContent(showContent);
        setPadding(0, 0, 0, 0);
        // The label grows to 1.2× during the vote animation; without disabling clipping here and
        // in each container, it would be cut at the bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    private TextView createLabelView() {
        TextView label = new TextView(getContext());
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(labelParams);
        label.setIncludeFontPadding(false);
        // textSize is already in pixels (getDimensionPixelSize), so the unit is given as PX to
        // avoid scaling it a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        return label;
    }

    private TextView createCountView() {
        TextView count = new TextView(getContext());
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gap of 4 dp between label and count.
        countParams.setMargins(CommonUtils.dpToPx(getContext(), 4.0f), 0, 0, 0);
        count.setLayoutParams(countParams);
        count.setIncludeFontPadding(false);
        count.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        count.setGravity(Gravity.LEFT);
        return count;
    }

    private LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(HORIZONTAL);
        container.setClipChildren(false);
        container.setClipToPadding(false);
        return container;
    }

    /**
     * Colours both dislike views together, so label and count always show the same state.
     */
    private void setHasDisLiked(boolean y) {
        if (y) {
            this.dislikeLabel.setTextColor(this.dislikedTextColor);
            this.dislikeCount.setTextColor(this.dislikedTextColor);
        } else {
            this.dislikeLabel.setTextColor(this.dislikeTextColor);
            this.dislikeCount.setTextColor(this.dislikeTextColor);
        }
    }

    private void setHasLiked(boolean y) {
        if (y) {
            this.likeLabel.setTextColor(this.likedTextColor);
            this.likeCount.setTextColor(this.likedTextColor);
        } else {
            this.likeLabel.setTextColor(this.likeTextColor);
            this.likeCount.setTextColor(this.likeTextColor);
        }
    }

    /**
     * Only the first vote on an item counts: once voteData is liked or disliked, clicks on either
     * side change nothing but still reach the listener. A null voteData here means setVoteData was
     * never called.
     */
    public void onClick(final View v) {
        final String tag = (String) v.getTag();
        // Any tag other than the like tag counts as a dislike, with vote 0.
        int vote = 0;
        if ("like_container".equals(tag)) {
            vote = 1;
        }
        if (!(this.voteData.isLiked() || this.voteData.isDisliked())) {
            final View tv;
            final Integer vc;
            // Disabled until the third animation ends, so a quick second tap cannot start a second
            // vote.
            v.setEnabled(false);
            if ("like_container".equals(tag)) {
                this.voteData.setLiked(true);
                // Counts are held as strings, so they are parsed, incremented and written back:
                // "41" becomes "42", which is shown and also sent as vc.
                this.voteData.setLikeCount("" + (Integer.valueOf(this.voteData.getLikeCount()).intValue() + 1));
                setHasLiked(true);
                this.likeLabel.setTextColor(this.likedTextColor);
                this.likeCount.setTextColor(this.likedTextColor);
                this.likeCount.setText(this.voteData.getLikeCount());
                tv = this.likeLabel;
                vc = Integer.valueOf(this.voteData.getLikeCount());
            } else {
                this.voteData.setDisliked(true);
                this.voteData.setDislikeCount("" + (Integer.valueOf(this.voteData.getDislikeCount()).intValue() + 1));
                setHasDisLiked(true);
                this.dislikeLabel.setTextColor(this.dislikedTextColor);
                this.dislikeCount.setTextColor(this.dislikedTextColor);
                this.dislikeCount.setText(this.voteData.getDislikeCount());
                tv = this.dislikeLabel;
                vc = Integer.valueOf(this.voteData.getDislikeCount());
            }
            // Chained through listeners: 80 ms shrink to 0.8, then 150 ms grow to 1.2, then 150 ms
            // back to 1.0, about 380 ms in all, after which the container is enabled again.
            ScaleAnimation anim1 = createScaleAnimation(80, 1.0f, 0.8f, 1.0f, 0.8f);
            final ScaleAnimation anim2 = createScaleAnimation(150, 0.8f, 1.2f, 0.8f, 1.2f);
            final ScaleAnimation anim3 = createScaleAnimation(150, 1.2f, 1.0f, 1.2f, 1.0f);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    tv.startAnimation(anim2);
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            anim2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    tv.startAnimation(anim3);
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            anim3.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    v.setEnabled(true);
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            tv.startAnimation(anim1);
            // Started at the same time as the animation rather than after it; the UI has already
            // been updated optimistically before any server reply.
            new VoteRequestTask().execute(this.itemId, this.itemType, vote, vc);
        }
        // Always notify listener
        if (this.voteClickListener != null) {
            this.voteClickListener.onVote(this.voteData, vote);
        }
    }

    /**
     * Sets a minimum width in ems for both counts so the layout does not shift as digits are
     * added.
     */
    public void setMinEms(int ems) {
        this.likeCount.setMinEms(ems);
        this.dislikeCount.setMinEms(ems);
    }

    public void setOnVoteClickListener(OnVoteClickListener listener) {
        this.voteClickListener = listener;
    }

    /**
     * Single-sided modes hide the other half and the divider and give the visible container all
     * four paddings. Both-sided mode drops the inner right and left padding so the two halves sit
     * close to the divider. Views are hidden but never made visible again here.
     */
    public void setShowContent(int content) {
        switch (content) {
            case 0:
                this.likeContainer.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
                this.divider.setVisibility(GONE);
                this.dislikeContainer.setVisibility(GONE);
                return;
            case 1:
                this.dislikeContainer.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
                this.divider.setVisibility(GONE);
                this.likeContainer.setVisibility(GONE);
                return;
            default:
                this.likeContainer.setPadding(this.paddingLeft, this.paddingTop, 0, this.paddingBottom);
                this.dislikeContainer.setPadding(0, this.paddingTop, this.paddingRight, this.paddingBottom);
                return;
        }
    }

    /**
     * Binds the counts and voted colours and stores the item id and type for the vote request. It
     * must run before any click, and can be called again when the view is reused for another item.
     */
    public void setVoteData(Authored voteData) {
        this.voteData = voteData;
        this.itemId = voteData.getVoteId();
        this.itemType = voteData.getVoteType();
        this.likeCount.setText(voteData.getLikeCount());
        this.dislikeCount.setText(voteData.getDislikeCount());
        setHasLiked(voteData.isLiked());
        setHasDisLiked(voteData.isDisliked());
    }

    /**
     * The vote argument is 1 for like and 0 for dislike, passed whether or not a new vote was
     * recorded.
     */
    public interface OnVoteClickListener {
        void onVote(Authored voteData, int vote);
    }
}

/*
 * Lets the user write a comment or reply for a post and keeps unfinished text as a draft, keyed by
 * the post id plus an optional parent id. Each storage and network step runs in a SendCommentTask
 * whose type picks one operation: load the draft on create, save or delete it on destroy, or send
 * the comment on submit. A successful send deletes the draft, broadcasts the new comment locally,
 * clears the editor and closes the screen. Failures map server error codes to toasts. A tap on the
 * shadow area hides the keyboard when it is shown and otherwise closes the screen.
 */
package com.bramemex.app.wowtu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.view.RelativeLayoutHasResizeListener;

import com.bramemex.app.wowtu.base.BaseActivity;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import app.comment.CommentRepository;
import app.comment.AccountManager;

import app.evrorel.Labeled;

import app.util.CommonUtils;
import app.util.ToastUtils;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;

import task.ActivityTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 写评论界面
 */
public class CommentEditActivity extends BaseActivity
        implements View.OnClickListener {

    private String postId;
    private String categoryFixId;
    private String parentId;
    private String parentName;
    private String commentType;

    private EditText editText = null;
    private ImageView sendButton = null;
    private RelativeLayoutHasResizeListener resizeListener = null;
    private View shadowView = null;

    /**
     * Inferred only from layout resizes, so it can disagree with the real keyboard state.
     */
    private boolean keyboardVisible = false;
    /**
     * Set once the draft load completes, so that an editor emptied later deletes the stored draft
     * on destroy.
     */
    private boolean draftLoaded = false;

    /**
     * Post id alone, or post id and parent id joined by a dash. For example, post "42" with parent
     * "7" gives "42-7".
     */
    private String draftKey = "";

    @Override
    public int getThemeId(String theme, int defaultThemeId) {
        // Only the exact value "theme_night" selects the night style; any other value, including
        // null, gives the day style.
        if ("theme_night".equals(theme)) {
            return R.style.CommentEditActivityNightTheme;
        } else {
            return R.style.CommentEditActivityDayTheme;
        }
    }

    //获取布局资源id
    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_edit;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade-out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shadow:
                if (keyboardVisible) {
                    keyboardVisible = false;
                    CommonUtils.hideKeyboard(this);
                } else {
                    finish();
                }
                break;

            case R.id.send:
                submitComment();
                break;
        }
    }

    //初始化视图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postId = getIntent().getStringExtra("post_id");
        parentId = getIntent().getStringExtra("parent_id");
        categoryFixId = getIntent().getStringExtra("category_fix_id");
        parentName = getIntent().getStringExtra("parent_name");
        commentType = getIntent().getStringExtra("comment_type");

        // Without a post id there is no target and no draft key, so the screen closes. The return
        // skips the rest of setup, because finish() does not stop onCreate.
        if (CommonUtils.isEmpty(postId)) {
            finish();
            return;
        }

        // Replies get their own draft, separate from top-level comments on the same post.
        draftKey = postId;
        if (!CommonUtils.isEmpty(parentId)) {
            draftKey += "-" + parentId;
        }

        View tip = findViewById(R.id.tip);
        tip.setVisibility(View.GONE);
        int color = ThemeUtils.getColorFromAttrRes(R.attr.colorAccent, 0, this);
        findViewById(R.id.divider).setBackgroundColor(color);

        shadowView = findViewById(R.id.shadow);
        shadowView.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.edittext);
        editText.setEnabled(true);
        editText.setVisibility(View.VISIBLE);
        sendButton = (ImageView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        resizeListener = (RelativeLayoutHasResizeListener) findViewById(R.id.resize_listener_view);
        resizeListener.setOnResizeListener(new RelativeLayoutHasResizeListener.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A layout that shrinks or keeps its height is taken as the keyboard being shown.
                // For example, 1800 to 1000 gives true and 1000 to 1800 gives false.
                keyboardVisible = h <= oldh;
            }
        });

        if (!TextUtils.isEmpty(parentName)) {
            editText.setHint(getString(R.string.reply_) + " @" + parentName);
        }
        // Loads the stored draft in the background. The editor is filled in onPostExecute.
        new SendCommentTask(this, SendCommentTask.LOAD_DRAFT).execute(draftKey);
    }

    @Override
    protected void onDestroy() {
        // editText is still null when onCreate returned early, so no draft task runs then.
        if (editText != null) {
            String draftContent = editText.getText().toString();

            // Non-empty text is saved. Empty text deletes the draft only if one was loaded before,
            // so an untouched empty editor writes nothing.
            if (!CommonUtils.isEmpty(draftContent)) {
                new SendCommentTask(this, SendCommentTask.SAVE_DRAFT).execute(draftKey, draftContent);
            } else if (draftLoaded) {
                new SendCommentTask(this, SendCommentTask.DELETE_DRAFT).execute(draftKey);
            }
        }

        super.onDestroy();
    }

    private void sendComment(String username, String email, String content) {
        SendCommentTask task = new SendCommentTask(this, SendCommentTask.SEND_COMMENT);
        task.setShowProgress(true);
        task.setProgressMessage(R.string.str_sending_comment);
        // The order must match the indices read in runRequest: username, email, content, type,
        // post, parent, category fix id, parent name, draft key.
        task.execute(username, email, content,
                commentType, postId, parentId,
                categoryFixId, parentName, draftKey);
    }

    private void submitComment() {
        // Trimming means text made only of spaces is rejected as empty.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToastResId(this, R.string.comment_info_can_not_be_null);
            return;
        }

        // Username and email are always sent empty from this screen.
        sendComment("", "", content);
    }

    private static class SendCommentTask extends ActivityTask {

        private static final int SEND_COMMENT = 0;
        private static final int LOAD_DRAFT = 1;
        private static final int SAVE_DRAFT = 2;
        private static final int DELETE_DRAFT = 3;

        private int mTaskType = 0;

        SendCommentTask(CommentEditActivity activity, int taskType) {
            super(activity);
            mTaskType = taskType;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Copies the Object array into a String array so that runRequest can read the
            // parameters as strings. Each caller passes only String or null values.
            return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        protected ApiResult runRequest(String... param) {
            switch (mTaskType) {
                case SEND_COMMENT: {
                    String username = param[0];
                    String email = param[1];
                    String content = param[2];
                    String commentType = param[3];
                    String postId = param[4];
                    String parentId = param[5];
                    String categoryFixId = param[6];
                    String parentName = param[7];
                    String draftKey = param[8];

                    ApiResult result = null;
                    // The comment type picks the endpoint. Any other type leaves the result null,
                    // which is treated as a failure below.
                    if (commentType.equals("comment_type_article")) {
                        result = CommentRepository.postReply(postId, "", parentId, parentName, content);
                    } else if (commentType.equals("comment_type_category")) {
                        result = CommentRepository.postComment(postId, parentId, categoryFixId,
                                parentName, username, email, content);
                    }

                    // The draft is removed only after a successful send, so a failed send keeps
                    // the stored text.
                    if (ResponseUtils.isSuccess(result)) {
                        CommentRepository.deleteDraft(draftKey);
                    }

                    return result;
                }

                case LOAD_DRAFT: {
                    String draftKey = param[0];
                    // The draft is wrapped in a success result so that onPostExecute can read it
                    // through getData.
                    return ResponseUtils.success(CommentRepository.loadDraft(draftKey));
                }

                case SAVE_DRAFT: {
                    String draftKey = param[0];
                    String content = param[1];
                    CommentRepository.saveDraft(draftKey, content);
                    // Saves and deletes return null, and onPostExecute has no case for them.
                    break;
                }


                case DELETE_DRAFT: {
                    String draftKey = param[0];
                    CommentRepository.deleteDraft(draftKey);
                    break;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Activity activity, ApiResult result) {
            CommentEditActivity thisActivity = (CommentEditActivity) activity;

            switch (mTaskType) {
                case SEND_COMMENT: {
                    if (ResponseUtils.isSuccess(result)) {
                        Intent intent = new Intent();
                        intent.putExtra("id", thisActivity.postId);
                        // On success, the result's data is expected to be the created comment.
                        Labeled comment = (Labeled) result.getData();
                        intent.putExtra("comment", comment);
                        intent.setAction("action_send_comment_success");
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                        // Clearing both the flag and the text makes the onDestroy that follows
                        // finish() neither save nor delete, since the draft was already deleted in
                        // the background.
                        thisActivity.draftLoaded = false;
                        thisActivity.editText.setText(null);
                        thisActivity.finish();
                        return;
                    }

                    // A non-empty error code picks a specific message. A null result or an empty
                    // code falls to the generic failure toast.
                    if (result != null && !TextUtils.isEmpty(result.getErrorCode())) {
                        String code = result.getErrorCode();

                        switch (code) {
                            case "21001":
                                thisActivity.showToastRes(R.string.operation_too_often);
                                break;

                            case "21004":
                                // An expired login clears the account, tells the user, and then
                                // opens the login dialog.
                                AccountManager.logout();
                                ToastUtils.showShortToastResId(thisActivity, R.string.auth_expired_tip);
                                AccountManager.showWechatLoginDialog(activity);
                                break;

                            case "21003":
                                thisActivity.showToastRes(R.string.comment_info_can_not_be_null);
                                break;

                            default:
                                // Unknown codes are shown after the failure text, for example "
                                // [21002]".
                                thisActivity.showToast(thisActivity.getString(R.string.str_send_comment_fail) +
                                        " [" + code + "]");
                        }
                    } else {
                        thisActivity.showToastRes(R.string.str_send_comment_fail);
                    }

                    break;
                }

                case LOAD_DRAFT: {
                    // Marked as loaded even when the draft is empty.
                    thisActivity.draftLoaded = true;
                    String content = (String) result.getData();
                    thisActivity.editText.setText(content);
                    // Puts the cursor after the loaded text and focuses the editor.
                    thisActivity.editText.setSelection(content.length());
                    thisActivity.editText.requestFocus();
                    break;
                }

            }
        }
    }
}

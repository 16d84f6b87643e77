/*
 * Collects a comment's text, asks for a name and mail in a dialog, and hands everything to a
 * SubmitCommentTask. onCreate reads kind, thread_id, parent_id and parent_name from the bundle and
 * puts the parent name in the title when a parent id is set. The send menu action leads to
 * showNameDialog, whose confirm button is handled by SendCommentDialogListener. submitComment
 * takes name and mail from this activity's private preferences rather than from the dialog's
 * fields. Leaving with unsent text asks for confirmation first.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.base.BaseActivity;
import app.util.CommonUtils;
import app.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class SendCommentActivity extends BaseActivity {

    protected TextView titleView = null;
    protected EditText contentEdit = null;
    
    protected String threadId;
    protected String parentId;
    protected String parentName;
    /**
     * 1 when opened from CommentListActivity, 2 from PostCommentListActivity; stays 0 when there
     * is no bundle, since that is getInt's default.
     */
    int kind;
    
    private void showNameDialog(){
        // Trimmed only for this emptiness check; submitComment sends the untrimmed text.
        String content = contentEdit.getText().toString().trim();
        
        if(CommonUtils.isEmpty(content)){
            ToastUtils.showShortToast(this, this.getString(R.string.toast_cmt_content_empty));
        }else{
            // The dialog is prefilled with the values stored under "name" and "mail", empty
            // strings the first time.
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);

            View dialogView = 
                    this.getLayoutInflater().inflate(R.layout.dialog_suerpise_send, null);
            
            EditText nameText = (EditText)dialogView.findViewById(R.id.dialog_edit_username);
            EditText mailText = (EditText)dialogView.findViewById(R.id.dialog_edit_usermail);
            
            nameText.setText(preferences.getString("name", ""));
            mailText.setText(preferences.getString("mail", ""));

            // Not cancelable, so the dialog closes only through its buttons; the negative button
            // has no handler of its own.
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_suerpise_send_title)
                    .cancelable(false)
                    .customView(dialogView, true)
                    .positiveText(R.string.dialog_sure)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive(new SendCommentDialogListener(this, nameText, mailText))
                    .build()
                    .show();
        }
    }
    
    /**
     * The array order threadId, parentId, name, mail, content, parentName is the order in which
     * SubmitCommentTask receives its parameters; parentId and parentName may be null when the
     * screen had no bundle.
     */
    final void submitComment(){
        
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        String name = preferences.getString("name", "");
        String mail = preferences.getString("mail", "");
        String content = contentEdit.getText().toString();
        
        SubmitCommentTask asyncTask = new SubmitCommentTask(this);
        asyncTask.execute(new String[]{
                threadId, 
                parentId, 
                name, 
                mail, 
                content, 
                parentName
        });
    }

	@Override
    public void onBackPressed() {
        // Checked untrimmed, unlike showNameDialog; text that CommonUtils.isEmpty counts as
        // non-empty opens the leave-confirmation dialog, and its positive button goes to
        // SendCommentBackListener.
        String content = contentEdit.getText().toString();
        
        if(!CommonUtils.isEmpty(content)){
            new MaterialDialog.Builder(this)
                    .title(R.string.app_exit_alert)
                    .content(R.string.dialog_suerpise_send_content)
                    .negativeText(R.string.dialog_cancel)
                    .positiveText(R.string.dialog_sure)
                    .onPositive(new SendCommentBackListener(this))
                    .build()
                    .show();
        }else{
            // With no text there is nothing to lose, so the screen closes directly.
            super.onBackPressed();
        }
        
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_comment);
        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.title_activity_comment));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
		
        titleView = (TextView)findViewById(R.id.activity_send_comment_title);
        contentEdit = (EditText)this.findViewById(R.id.content_edit_text);
        
        // Without a bundle all four fields keep their defaults: null strings and kind 0.
        final Bundle bundle = this.getBundle();
        if(bundle != null){
            kind = bundle.getInt("kind");
            threadId = bundle.getString("thread_id");
            parentId = bundle.getString("parent_id");
            parentName = bundle.getString("parent_name");
        }
        
        // Both list screens send parent_id "", so the title ends in ": " with nothing after it; a
        // parent id with parent_name "X" gives the title text followed by ": X".
        if(!CommonUtils.isEmpty(parentId)){
            titleView.setText(getString(R.string.title_activity_comment) + ": " + parentName);
        }else{
            titleView.setText(getString(R.string.title_activity_comment) + ": ");
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_send_comment, menu);
		
		MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            // Home goes through onBackPressed, so the unsent-text check applies to it too.
            onBackPressed();
            break;
        case R.id.action_send_comment:
            showNameDialog();
            break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SendCommentActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SendCommentActivity");
		MobclickAgent.onResume(this);
	}

}

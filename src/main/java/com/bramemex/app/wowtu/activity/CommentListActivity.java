/*
 * Shows a CommentListFragment for one id and comment type, both read from the launching intent,
 * inside the fragment container.
 */
package com.bramemex.app.wowtu.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bramemex.app.wowtu.R;

import com.bramemex.app.wowtu.base.BaseActivity;

import app.article.ui2.CommentListFragment;

public class CommentListActivity extends BaseActivity {

    //获取布局资源id
    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    //初始化视图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String id = getIntent().getStringExtra("id");
        String commentType = getIntent().getStringExtra("comment_type");
        // The screen closes when the id is missing or the type is neither the article nor the
        // category value. For example, "comment_type_x" closes it.
        if(TextUtils.isEmpty(id)
                || (!"comment_type_article".equals(commentType)
                && !"comment_type_category".equals(commentType))){
            finish();
            return;
        }
        // The second argument is always passed empty here.
        CommentListFragment fragment = CommentListFragment.newInstance(id, "", commentType);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}

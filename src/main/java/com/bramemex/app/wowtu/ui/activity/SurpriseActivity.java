/*
 * Shows one of three fixed title and message pairs chosen at random, with ImageLongClickListener
 * handling long presses on the image, and reports page start and end to the analytics agent.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramemex.app.wowtu.R;
import androidx.fragment.app.FragmentActivity;
import app.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

/**
 * Extends FragmentActivity instead of BaseActivity and sets up no action bar.
 */
public class SurpriseActivity extends FragmentActivity {

	TextView titleText;
	TextView contentText;
	
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surprise);

		titleText = (TextView) findViewById(R.id.suprise_title_text_view);
		contentText = (TextView) findViewById(R.id.suprise_content_text_view);
		imageView = (ImageView) findViewById(R.id.image_view);
		
		// The listener gets this activity and is attached before the text is chosen.
		imageView.setOnLongClickListener(new ImageLongClickListener(this));

		// case 0 is picked four times out of six
		int k = new int[] { 
				0, 0, 0, 0, 1, 2 
		}[new Random().nextInt(6)];
		// The chosen index is logged as a string under the tag "random".
		DebugLog.logInfo("random", k + "");
		// Cases 1 and 2 each come up once in six draws; default is never reached because k is
		// always 0, 1 or 2.
		switch (k) {
		case 0:
			titleText.setText("您好，请问需要\n什么帮助？");
			contentText.setText("受到很多帮助，却依然过不好这一生");
			break;
		case 1:
			titleText.setText("您好，请问需要\n什么治疗？");
			contentText.setText("抱歉，我没有药了...");
			break;
		case 2:
			titleText.setText("您好，请问地球上\n还有新鲜事吗？");
			contentText.setText("没了，不管你信不信\n我反正是sein了");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SurpriseActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SurpriseActivity");
		MobclickAgent.onResume(this);
	}

}

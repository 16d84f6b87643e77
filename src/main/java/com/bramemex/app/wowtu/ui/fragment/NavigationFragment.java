/*
 * Builds MainActivity's drawer menu in code as a column of text entries, one per section tag.
 * Every resume and every click rebuilds the column, reading the saved "last_fragment_key" to color
 * the current entry and PrefUtils to decide whether "mzt" appears. A click hands a new fragment
 * for the tag to MainActivity.switchFragment, closes the drawer and rebuilds.
 */
package com.bramemex.app.wowtu.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.ui.activity.MainActivity;

import app.article.ui2.ArticleListFragment;
import app.article.ui2.ChannelListFragment;
import app.util.CommonUtils;
import app.util.PrefUtils;

/**
 * Drawer list of MainActivity's sections. The current one, as MainActivity saved it, is
 * highlighted; "mzt" is listed only while it is enabled in the settings.
 */
public class NavigationFragment extends Fragment {

	private LinearLayout list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A bare vertical layout; the entries are added in showEntries, not here.
		list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		return list;
	}

	@Override
	public void onResume() {
		// Rebuilt here so a changed mzt setting or section shows when the screen comes back.
		super.onResume();
		showEntries();
	}

	private void showEntries() {
		// Clearing first keeps entries from doubling on each rebuild; the order is fixed, with mzt
		// between wlt and ydz when enabled.
		list.removeAllViews();
		addEntry("news", R.string.xxs);
		addEntry("wlt", R.string.wlt);
		if (PrefUtils.isMztEnabled()) {
			addEntry("mzt", R.string.lomo);
		}
		addEntry("ydz", R.string.duanzi);
	}

	private void addEntry(final String tag, int titleRes) {
		// Read from the host activity's own preferences; with nothing saved, "news" counts as
		// current.
		String current = requireActivity().getPreferences(Context.MODE_PRIVATE)
				.getString("last_fragment_key", "news");
		// 16 dp converted to pixels for the screen density, used on all four sides.
		int padding = CommonUtils.dpToPx(getContext(), 16);
		TextView item = new TextView(getContext());
		item.setText(titleRes);
		item.setTextSize(16);
		item.setPadding(padding, padding, padding, padding);
		item.setTextColor(tag.equals(current)
				? getResources().getColor(R.color.main_green_color) : Color.DKGRAY);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity host = (MainActivity) getActivity();
				// The host must be a MainActivity or this cast fails; a new fragment is built on
				// every click, even for the current tag.
				host.switchFragment(fragmentFor(tag), tag);
				host.getDrawerLayout().closeDrawers();
				// Rebuilds so the highlight shows whatever "last_fragment_key" now holds.
				showEntries();
			}
		});
		list.addView(item);
	}

	private static Fragment fragmentFor(String tag) {
		if (tag.equals("news")) {
			return ArticleListFragment.newInstance("channel_article");
		} else if (tag.equals("wlt")) {
			return ChannelListFragment.newInstance("channel_picture_new");
		} else if (tag.equals("mzt")) {
			return ChannelListFragment.newInstance("channel_ooxx_new");
		}
		// Every tag other than news, wlt and mzt, ydz included, falls through to
		// "channel_joke_hot".
		return ChannelListFragment.newInstance("channel_joke_hot");
	}
}

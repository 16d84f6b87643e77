/*
 * Supplies the tabs of a fragment pager from a list of TabItem entries. Titles come from their
 * string resources, and each page is a new list fragment created for the tab's channel key.
 */
package app.article.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.article.ui2.ArticleListFragment;
import app.article.ui2.ChannelListFragment;
import app.tab.TabFragmentPagerAdapter;

public class ChannelPagerAdapter extends TabFragmentPagerAdapter {

  /**
   * Filled only by setTabs. Elements must be TabItem, since the raw list is copied in without a
   * check and read back as TabItem.
   */
  private List<TabItem> tabs = new ArrayList<TabItem>();

  private AppCompatActivity activity = null;

  public ChannelPagerAdapter(AppCompatActivity activity) {
    super(activity.getSupportFragmentManager());
    this.activity = activity;
  }

  @Override
  public int getCount() {
    return tabs.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return activity.getString(tabs.get(position).titleRes);
  }

  @Override
  public Fragment getItem(int position) {
    TabItem tabItem = tabs.get(position);
    // Only the "channel_article" key gets an article list; any other key gets a channel list.
    if ("channel_article".equals(tabItem.channelKey)) {
      return ArticleListFragment.newInstance(tabItem.channelKey);
    } else {
      return ChannelListFragment.newInstance(tabItem.channelKey);
    }
  }

  /**
   * A null list is ignored; otherwise the tabs are replaced and the pager refreshed.
   */
  public void setTabs(List newTabs) {
    if (newTabs != null) {
      tabs.clear();
      tabs.addAll(newTabs);
      notifyDataSetChanged();
    }
  }
}

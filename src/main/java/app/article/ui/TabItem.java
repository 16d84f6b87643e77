/*
 * Pairs a string resource id for a tab's title with the channel key that the pager adapters use to
 * choose the tab's fragment.
 */
package app.article.ui;

public class TabItem {

  public int titleRes;

  public String channelKey;

  public TabItem(int titleRes, String channelKey) {
    this.titleRes = titleRes;
    this.channelKey = channelKey;
  }
}

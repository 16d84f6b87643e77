/*
 * Holds one lazily created list object per channel tag, plus helpers that turn a server response
 * into BoardComment items overlaid with local state. getChannel maps a tag string to its static
 * field, creating the matching list type on first request and returning the same instance
 * afterwards, so every screen asking for a tag shares its items. The clear methods empty the items
 * of existing hot or collection lists without discarding the objects. parseItemList and
 * enrichItems are package-private: the first parses a response body, the second overlays picture,
 * vote and collection state on the parsed items.
 */
package app.comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.evrorel.BoardComment;
import app.util.CommonUtils;
import share.ImageStateCache;

public abstract class ChannelManager {
    /**
     * Each field stays null until getChannel first receives its tag, and nothing here sets it back
     * to null.
     */
    private static TimelineList articleChannel;
    private static ArticleCollectionList articleCollectionChannel;
    private static NewChannelList pictureNewChannel;
    private static NewChannelList ooxxNewChannel;
    private static NewChannelList jokeNewChannel;
    private static NewChannelList fmlNewChannel;
    private static NewChannelList girlNewChannel;
    private static HotChannelList pictureHotChannel;
    private static HotChannelList ooxxHotChannel;
    private static HotChannelList jokeHotChannel;
    private static HotChannelList commentHotChannel;
    private static HotChannelList recentHotChannel;
    private static HotChannelList weekHotChannel;
    private static HotChannelList fmlHotChannel;
    private static HotChannelList girlHotChannel;
    private static CategoryCollectionList pictureCollectionChannel;
    private static CategoryCollectionList ooxxCollectionChannel;
    private static CategoryCollectionList jokeCollectionChannel;
    private static CategoryCollectionList commentHotCollectionChannel;
    private static CategoryCollectionList fmlCollectionChannel;
    private static CategoryCollectionList girlCollectionChannel;

    /**
     * Empties the article collection list and all category collection lists; new and hot lists
     * keep their items. Channels never requested are skipped because their fields are still null.
     */
    public static void clearCollectionChannels() {
        clearChannel(articleCollectionChannel);
        clearChannel(pictureCollectionChannel);
        clearChannel(ooxxCollectionChannel);
        clearChannel(jokeCollectionChannel);
        clearChannel(commentHotCollectionChannel);
        clearChannel(fmlCollectionChannel);
        clearChannel(girlCollectionChannel);
    }

    /**
     * Clears every hot list, including the comment, recent and week lists that have no new or
     * collection counterpart; new and collection lists are unaffected.
     */
    public static void clearHotChannels() {
        clearChannel(pictureHotChannel);
        clearChannel(ooxxHotChannel);
        clearChannel(jokeHotChannel);
        clearChannel(commentHotChannel);
        clearChannel(recentHotChannel);
        clearChannel(weekHotChannel);
        clearChannel(fmlHotChannel);
        clearChannel(girlHotChannel);
    }

    /**
     * Clears the list returned by getItems in place, so any holder of that same list sees it
     * emptied.
     */
    private static void clearChannel(ExposureList channel) {
        if (channel != null) {
            channel.getItems().clear();
        }
    }

    /**
     * Tags are matched exactly and case-sensitively; an unknown or null tag returns null, so
     * callers must check the result. The new, hot and collection list types receive the tag in
     * their constructors, while the two article lists are built without it.
     */
    public static ExposureList getChannel(String tag) {
        if ("channel_article".equals(tag)) {
            if (articleChannel == null) {
                articleChannel = new TimelineList();
            }
            return articleChannel;
        }
        if ("channel_article_collection".equals(tag)) {
            if (articleCollectionChannel == null) {
                articleCollectionChannel = new ArticleCollectionList();
            }
            return articleCollectionChannel;
        }
        if ("channel_picture_new".equals(tag)) {
            if (pictureNewChannel == null) {
                pictureNewChannel = new NewChannelList(tag);
            }
            return pictureNewChannel;
        }
        if ("channel_ooxx_new".equals(tag)) {
            if (ooxxNewChannel == null) {
                ooxxNewChannel = new NewChannelList(tag);
            }
            return ooxxNewChannel;
        }
        if ("channel_joke_new".equals(tag)) {
            if (jokeNewChannel == null) {
                jokeNewChannel = new NewChannelList(tag);
            }
            return jokeNewChannel;
        }
        if ("channel_fml_new".equals(tag)) {
            if (fmlNewChannel == null) {
                fmlNewChannel = new NewChannelList(tag);
            }
            return fmlNewChannel;
        }
        if ("channel_girl_new".equals(tag)) {
            if (girlNewChannel == null) {
                girlNewChannel = new NewChannelList(tag);
            }
            return girlNewChannel;
        }
        if ("channel_picture_hot".equals(tag)) {
            if (pictureHotChannel == null) {
                pictureHotChannel = new HotChannelList(tag);
            }
            return pictureHotChannel;
        }
        if ("channel_ooxx_hot".equals(tag)) {
            if (ooxxHotChannel == null) {
                ooxxHotChannel = new HotChannelList(tag);
            }
            return ooxxHotChannel;
        }
        if ("channel_joke_hot".equals(tag)) {
            if (jokeHotChannel == null) {
                jokeHotChannel = new HotChannelList(tag);
            }
            return jokeHotChannel;
        }
        if ("channel_comment_hot".equals(tag)) {
            if (commentHotChannel == null) {
                commentHotChannel = new HotChannelList(tag);
            }
            return commentHotChannel;
        }
        if ("channel_recent_hot".equals(tag)) {
            if (recentHotChannel == null) {
                recentHotChannel = new HotChannelList(tag);
            }
            return recentHotChannel;
        }
        if ("channel_week_hot".equals(tag)) {
            if (weekHotChannel == null) {
                weekHotChannel = new HotChannelList(tag);
            }
            return weekHotChannel;
        }
        if ("channel_fml_hot".equals(tag)) {
            if (fmlHotChannel == null) {
                fmlHotChannel = new HotChannelList(tag);
            }
            return fmlHotChannel;
        }
        if ("channel_girl_hot".equals(tag)) {
            if (girlHotChannel == null) {
                girlHotChannel = new HotChannelList(tag);
            }
            return girlHotChannel;
        }
        if ("channel_picture_collection".equals(tag)) {
            if (pictureCollectionChannel == null) {
                pictureCollectionChannel = new CategoryCollectionList(tag);
            }
            return pictureCollectionChannel;
        }
        if ("channel_ooxx_collection".equals(tag)) {
            if (ooxxCollectionChannel == null) {
                ooxxCollectionChannel = new CategoryCollectionList(tag);
            }
            return ooxxCollectionChannel;
        }
        if ("channel_joke_collection".equals(tag)) {
            if (jokeCollectionChannel == null) {
                jokeCollectionChannel = new CategoryCollectionList(tag);
            }
            return jokeCollectionChannel;
        }
        if ("channel_comment_hot_collection".equals(tag)) {
            if (commentHotCollectionChannel == null) {
                commentHotCollectionChannel = new CategoryCollectionList(tag);
            }
            return commentHotCollectionChannel;
        }
        if ("channel_fml_collection".equals(tag)) {
            if (fmlCollectionChannel == null) {
                fmlCollectionChannel = new CategoryCollectionList(tag);
            }
            return fmlCollectionChannel;
        }
        if ("channel_girl_collection".equals(tag)) {
            if (girlCollectionChannel == null) {
                girlCollectionChannel = new CategoryCollectionList(tag);
            }
            return girlCollectionChannel;
        }
        return null;
    }

    /**
     * Runs three passes over the same items in order: transformed-picture flags from
     * ImageStateCache, like and dislike state from VoteManager's local table, then collected flags
     * from CollectionStore. Each pass changes the items in place.
     */
    static void enrichItems(List<BoardComment> items) {
        ImageStateCache.markTransformedPics(items);
        VoteManager.fillVoteStatus(items);
        CollectionStore.markCollected(items);
    }

    /**
     * Returns null for every failure, including an empty body, non-JSON text, a non-zero code, a
     * missing or empty data array and any thrown exception. Callers therefore cannot tell an error
     * from an empty page.
     */
    static List<BoardComment> parseItemList(String responseBody) {
        if (CommonUtils.isEmpty(responseBody)) {
            return null;
        }
        try {
            JSONObject response = new JSONObject(responseBody);
            // optInt defaults to 0, so a response without a code field is accepted as success.
            if (response.optInt("code") != 0) {
                return null;
            }
            JSONArray dataArray = response.optJSONArray("data");
            if (dataArray == null || dataArray.length() <= 0) {
                return null;
            }
            List<BoardComment> items = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to fromPostJson as is. Any exception thrown while building an item makes
                // the whole parse return null.
                JSONObject node = dataArray.optJSONObject(i);
                items.add(BoardComment.fromPostJson(node));
            }

            return items;
        } catch (Exception e) {
            return null;
        }
    }
}

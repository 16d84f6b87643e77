/*
 * Binds one comment row and its nested replies. bindComment fills the recycled holder, rebuilds
 * reply views recursively through createReplyView, and wires row taps to showActionDialog. Each
 * comment's HTML goes through renderContent, which strips inline images, turns links into an icon
 * plus tappable span, and trims whitespace. bindImageArea measures the usable width once per
 * nesting depth into a shared WidthCache and hands it to bindImages. bindImages sizes the image
 * box with fitImageSize, loads a static bitmap, and plays a single GIF through GifImageTarget,
 * which checks the GIF view's tag so late results from a recycled row are dropped.
 */
package app.category.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;

import app.viewholder.CommentViewHolder;
import app.image.ImageLoader;
import app.evrorel.ItemBase;
import app.span.LinkIconSpan;
import app.util.CommonUtils;
import app.util.IntentLauncher;
import app.util.PrefUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import share.SinaImageUrls;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * Holds only static helpers; being abstract, it cannot be created directly.
 */
public abstract class CommentBinder
{
	/**
	 * Image widths that callers share across binds, so each nesting depth is measured from the
	 * layout only once and later rows reuse the value.
	 */
	public static class WidthCache
	{
		/**
		 * Width used for top-level comments (depth -1); 0 means not yet measured.
		 */
		public int width;
		/**
		 * Width per reply depth; get returns 0 for an unmeasured depth, which sends bindImageArea
		 * down the measuring path.
		 */
		public SparseIntArray widths = new SparseIntArray();
	}

	private static void bindImageArea(final Activity activity, final ItemBase comment, final int depth, final WidthCache widthCache,
									  final View parent, final View imageContainer, final ImageView image, final GifImageView gifImageView, final View gifTip, final TextView multiImageTip, final View progressView)
	{
		// Children hold the image URLs of the comment; with none, the image area is hidden.
		if(comment.getChildren().size() > 0)
		{
			// A depth of -1 is the top-level comment. Replies pass their nesting depth, so widths
			// are cached per depth, not per list position.
			int width = depth == -1 ? widthCache.width : widthCache.widths.get(depth);
			// A cached width lets images bind at once; otherwise the width must wait until the
			// parent has been laid out.
			if(width > 0)
			{
				bindImages(activity, comment, width, imageContainer, image, gifImageView, gifTip, multiImageTip, progressView);
				imageContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				imageContainer.setVisibility(View.GONE);
				// Before layout the parent's width is 0, so measurement is deferred to the next
				// pre-draw pass.
				parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						// Removed first so the listener runs only once even if this pass is
						// followed by more draws.
						parent.getViewTreeObserver().removeOnPreDrawListener(this);
						// Images get 61.8% of the parent's content width, e.g. width 1000 with
						// padding 20 on each side gives (1000-40)*0.618 = 593.
						int width = (int) ((parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) * 0.618);
						if(depth == -1)
							widthCache.width = width;
						else
							widthCache.widths.put(depth, width);
						bindImages(activity, comment, width, imageContainer, image, gifImageView, gifTip, multiImageTip, progressView);
						imageContainer.setVisibility(View.VISIBLE);
						// Returning true lets this draw pass proceed.
						return true;
					}
				});
			}
		}
		else
		{
			imageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts the comment HTML into styled text and returns the image sources found in it, with
	 * protocol-relative ones given an http: prefix.
	 */
	private static String[] renderContent(final Activity activity, final ItemBase comment, final TextView contentView)
	{
		// render content
		final SpannableStringBuilder content = new SpannableStringBuilder(Html.fromHtml(comment.getContent()));

		// 预处理，找出所有图片的链接
		ImageSpan[] imageSpans = content.getSpans(0, content.length(), ImageSpan.class);
		String[] imageUrls = new String[imageSpans.length];
		for(int j = 0; j < imageSpans.length; ++j)
		{
			imageUrls[j] = imageSpans[j].getSource().startsWith("//") ? "http:" + imageSpans[j].getSource() : imageSpans[j].getSource();
		}

		// 处理图片，去掉图片
		for(int j = 0; j < imageSpans.length; ++j)
		{
			ImageSpan span = imageSpans[j];
			int start = content.getSpanStart(span);
			int end = content.getSpanEnd(span);
			// The builder shifts remaining span positions after each delete, so later spans are
			// still read from their current offsets.
			content.delete(start, end);
			//如果图片前面有一个换行符，一并删除
			if((start - 1) >= 0 && "\n".equals(String.valueOf(content.charAt(start - 1))))
			{
				content.delete(start - 1, start);
			}
		}

		// Link icons are sized from the line height, so the text size must already be set on the
		// view.
		int lineHeight = contentView.getLineHeight();
		int spacingExtra = activity.getResources().getDimensionPixelSize(R.dimen.comment_text_line_space_extra);

		// 处理超链接，去掉图片的超链接，更改普通超链接的显示
		final URLSpan[] urlSpans = content.getSpans(0, content.length(), URLSpan.class);
		for(int j = 0; j < urlSpans.length; ++j)
		{
			final URLSpan span = urlSpans[j];
			// Protocol-relative link targets get the same http: prefix as image sources.
			String url = span.getURL().startsWith("//") ? "http:" + span.getURL() : span.getURL();// URL可能没有协议头
			int start = content.getSpanStart(span);
			int end = content.getSpanEnd(span);

			// Links whose host contains "sinaimg" are treated as image links and their text is
			// removed entirely.
			Uri uri = Uri.parse(url);
			// judge if the href is a image
			if(uri.getHost() != null && uri.getHost().contains("sinaimg"))
			{
				content.delete(start, end);
			}
			else
			{
				// 去掉之前的 URLSpan
				content.removeSpan(span);

				// 在UI中显示为1
				content.insert(start, "1");

				// 在最前面添加图标
				Drawable drawable = CommonUtils.tintDrawable(activity, R.drawable.ic_link_variant_grey600_36dp,
						ThemeUtils.getColorFromAttrRes(R.attr.colorAccent, 0, activity), true);
				// The icon is 90% of the line height, e.g. line height 40 gives a 36 px square.
				int iconSize = lineHeight * 9 / 10;
				drawable.setBounds(0, 0, iconSize, iconSize);
				content.setSpan(new LinkIconSpan(drawable, lineHeight, spacingExtra), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 添加自己的岛东东支持 URLSpan
				final String finalUrl = url;
				content.setSpan(new ClickableSpan()
				{
					@Override
					public void onClick(View widget)
					{
						IntentLauncher.openLink(activity, finalUrl);
					}

					@Override
					public void updateDrawState(TextPaint ds)
					{
						super.updateDrawState(ds);
						// Keeps the link colour but drops the underline.
						ds.setUnderlineText(false);
					}
				}, start, end + 1/*添加了一个链接文字*/, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 清除行首的换行符
		if(content.toString().startsWith("\n"))
			content.delete(0, 1);

		// 清除行尾的空白符
		int i;
		// Scans back from the end to the last non-whitespace character; for "abc \n" it stops at
		// index 2 and the delete removes indices 3 to 5. All-whitespace text ends at -1 and is
		// emptied.
		for(i = content.length() - 1; i >= 0 && Character.isWhitespace(content.charAt(i)); --i)
			;
		content.delete(i + 1, content.length());

		contentView.setText(content.subSequence(0, content.length()));
		// Empty content hides the view, so a comment with only images shows no text row.
		contentView.setVisibility(contentView.getText().length() > 0 ? View.VISIBLE : View.GONE);// 如果内容为空就隐藏contentView

		// The transparent highlight hides the selection that ClickSpanMovement sets on a pressed
		// link.
		contentView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
		contentView.setMovementMethod(ClickSpanMovement.getInstance());
		// The view does not take focus, clicks or long clicks itself; link taps are handled by the
		// movement method.
		contentView.setFocusable(false);
		contentView.setClickable(false);
		contentView.setLongClickable(false);

		return imageUrls;
	}

	/**
	 * Receives a downloaded GIF file and shows it in the row. The views and activity are held
	 * weakly, so a pending download does not keep a closed screen alive.
	 */
	private static class GifImageTarget extends SimpleTarget
	{
		private WeakReference activityRef = null;
		private WeakReference containerRef = null;
		private WeakReference gifRef = null;
		private WeakReference imageRef = null;
		private WeakReference placeholderRef = null;
		private WeakReference loadingRef = null;
		private ItemBase comment = null;
		private int maxWidth;
		private int maxHeight;
		/**
		 * URL of the load; compared with the GIF view's tag to tell whether the row still shows
		 * this item.
		 */
		private String tag = "";

		GifImageTarget(Activity activity, View container, GifImageView gif, ImageView image, View placeholder, View loading,
					   ItemBase comment, String url, int maxWidth, int maxHeight)
		{
			this.activityRef = new WeakReference<>(activity);
			this.containerRef = new WeakReference<>(container);
			this.gifRef = new WeakReference<>(gif);
			this.imageRef = new WeakReference<>(image);
			this.placeholderRef = new WeakReference<>(placeholder);
			this.loadingRef = new WeakReference<>(loading);
			this.comment = comment;
			this.tag = url;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}

		/**
		 * loadGif sets the view's tag to the URL and bindImages clears it on rebind, so any
		 * callback for an earlier item fails this check and changes nothing.
		 */
		private boolean isTagCurrent()
		{
			GifImageView gifView = (GifImageView) this.gifRef.get();
			return gifView != null && tag.equals(gifView.getTag());
		}

		@Override
		public void onLoadCleared(Drawable errorDrawable)
		{
			if(isTagCurrent())
			{
				View loading = (View) loadingRef.get();
				if(loading != null)
					loading.setVisibility(View.VISIBLE);

				View placeholder = (View) placeholderRef.get();
				if(placeholder != null)
					placeholder.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadStarted(Drawable errorDrawable)
		{
			if(isTagCurrent())
			{
				View loading = (View) loadingRef.get();
				if(loading != null)
					loading.setVisibility(View.GONE);

				View placeholder = (View) placeholderRef.get();
				if(placeholder != null)
					placeholder.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onResourceReady(Object resource, Transition glideAnimation)
		{
			showGif((File) resource, glideAnimation);
		}

		/**
		 * Only acts while the tag matches, the activity is alive and not finishing, and all views
		 * are still reachable; otherwise the file is ignored.
		 */
		public void showGif(File gifCacheFile, Transition glideAnimation)
		{
			if(isTagCurrent())
			{
				Activity activity = (Activity) activityRef.get();
				if(activity == null || activity.isFinishing())
					return;

				final GifImageView gif = (GifImageView) gifRef.get();
				View container = (View) containerRef.get();
				View loading = (View) loadingRef.get();
				View placeholder = (View) placeholderRef.get();
				ImageView image = (ImageView) imageRef.get();

				if(gif == null || container == null || loading == null || placeholder == null || image == null)
					return;

				try
				{
					// Built stopped so the container can be resized to the frame size before
					// playback starts.
					GifDrawable drawable = new GifDrawableBuilder().from(gifCacheFile).build();
					drawable.stop();

					// The GIF's intrinsic width and height are stored in the item's page and total
					// fields, which bindImages reads to size the box on the next bind.
					comment.setPage(drawable.getIntrinsicWidth());
					comment.setTotal(drawable.getIntrinsicHeight());
					fitImageSize(container, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), maxWidth, maxHeight, true);
					gif.setImageDrawable(drawable);
					drawable.start();

					gif.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					placeholder.setVisibility(View.GONE);
					image.setVisibility(View.GONE);
				}
				catch(Exception e)
				{
					// On a decode failure the row keeps its static image and the GIF view stays
					// hidden.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts a GIF file download for one row. The tag is set first so GifImageTarget can match its
	 * callbacks to this load.
	 */
	private static void loadGif(final Activity activity, final ItemBase comment, final String gifUrl, final int maxWidth, final int maxHeight,
								final View container, final ImageView imagePlaceholder, final GifImageView gif, final View gifTip, final View progress)
	{
		gif.setTag(gifUrl);
		ImageLoader.with(WLTApplication.getInstance())
				.download(gifUrl)
				.into(new GifImageTarget(activity, container, gif, imagePlaceholder, progress, gifTip, comment, gifUrl, maxWidth, maxHeight));
	}

	/**
	 * Builds the view for one reply at nesting depth indents and recursively builds the replies to
	 * it, each one level deeper. Depth keys the WidthCache entry for its images.
	 */
	private static View createReplyView(final Activity activity, final ItemBase comment, List<ItemBase> flattenComments, final String threadId, final String commentType,
									final int indents, final WidthCache widthCache)
	{
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_multi_comment, null);
		TextView nameView = (TextView) contentView.findViewById(R.id.name);
		TextView descView = (TextView) contentView.findViewById(R.id.content);

		nameView.setText(comment.getLabel());
		bindVerifyIcon((ImageView) contentView.findViewById(R.id.verify_icon), comment);
		renderContent(activity, comment, descView);
		bindImageArea(activity, comment, indents, widthCache, contentView,
				contentView.findViewById(R.id.img_container),
				(ImageView) contentView.findViewById(R.id.single_img),
				(GifImageView) contentView.findViewById(R.id.gifview),
				contentView.findViewById(R.id.gif_tip),
				(TextView) contentView.findViewById(R.id.multi_img_tip),
				contentView.findViewById(R.id.progress));

		FrameLayout replyContainerView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_multi_comment_container, null);
		LinearLayout replyContentView = (LinearLayout) replyContainerView.findViewById(R.id.actual_container);

		// 还原该回复的所有回复
		if(comment.getTucaos() != null && comment.getTucaos().size() > 0)
		{
			for(ItemBase tucao : (List<ItemBase>) comment.getTucaos())
			{
				// Reply references carry only an id; the full reply is looked up in the flat list,
				// and ids not found are skipped.
				ItemBase reply = findComment(tucao.getId(), flattenComments);
				if(reply != null)
				{
					View view = createReplyView(activity, reply, flattenComments, threadId, commentType, indents+1, widthCache);
					// Child replies are added before this reply's own content, so they appear
					// above it inside its container.
					replyContentView.addView(view);
				}
			}
		}

		replyContentView.addView(contentView);

		// A tap anywhere in this reply's container opens the reply/copy dialog for this reply.
		replyContentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showActionDialog(activity, comment, threadId, commentType);
			}
		});

		return replyContainerView;
	}

	/**
	 * Linear search by id; returns null for an empty id or when nothing matches, and the first
	 * match when ids repeat.
	 */
	private static ItemBase findComment(String id, List<ItemBase> flattenComments)
	{
		if(CommonUtils.isEmpty(id))
			return null;

		for(ItemBase comment : flattenComments)
			if(comment.getId().equals(id))
				return comment;

		return null;
	}

	private static void bindVerifyIcon(ImageView verifyIcon, final ItemBase comment)
	{
		// The icon shows only for comments by the author.
		verifyIcon.setVisibility(comment.isAuthor() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills a recycled holder for a top-level comment. Every view state is set explicitly, so
	 * nothing from the holder's previous comment remains.
	 */
	public static void bindComment(final Activity activity, final CommentViewHolder holder, final ItemBase comment, List<ItemBase> flattenComments, final String threadId,
									final String commentType, final WidthCache widthCache)
	{
		holder.nameView.setText(comment.getLabel());
		holder.dateView.setText(comment.getFormattedDate());
		holder.voteView.setVoteData(comment);
		holder.voteView.setShowContent(2);
		holder.locationView.setText(comment.getLocation());
		// Old reply views are cleared before rebuilding, since the holder may have shown another
		// comment.
		holder.replyContainer.removeAllViews();
		holder.replyContainer.setVisibility(View.GONE);
		bindVerifyIcon(holder.verifyIcon, comment);
		renderContent(activity, comment, holder.contentView);
		// Top-level comments use depth -1, which reads WidthCache.width.
		bindImageArea(activity, comment, -1, widthCache, holder.imageArea,
				holder.imageContainer,
				holder.singleImage,
				holder.gifView,
				holder.gifTip,
				holder.multiImageTip,
				holder.progressView);

		// 还原该条评论的所有回复
		if(comment.getTucaos() != null && comment.getTucaos().size() > 0)
		{
			// Replies whose ids are not in the flat list are dropped; if none are found, the
			// container stays hidden and empty.
			boolean hasReply = false;
			for(final ItemBase tucao : (List<ItemBase>) comment.getTucaos())
			{
				ItemBase reply = findComment(tucao.getId(), flattenComments);
				if(reply != null)
				{
					View view = createReplyView(activity, reply, flattenComments, threadId, commentType, 1, widthCache);
					holder.replyContainer.addView(view);
					hasReply = true;
				}
			}
			if(hasReply)
			{
				holder.replyContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.replyContainer.removeAllViews();
				holder.replyContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.replyContainer.removeAllViews();
			holder.replyContainer.setVisibility(View.GONE);
		}

		holder.footerView.setVisibility(View.GONE);
		// Flagged comments show the flagged marker in place of the vote controls.
		if(comment.isFlagged())
		{
			holder.voteView.setVisibility(View.GONE);
			holder.flaggedView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.voteView.setVisibility(View.VISIBLE);
			holder.flaggedView.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showActionDialog(activity, comment, threadId, commentType);
			}
		});
	}

	/**
	 * Makes only ClickableSpans respond to touch inside a TextView, without scrolling or cursor
	 * handling. One shared instance serves every comment view.
	 */
	private static class ClickSpanMovement extends BaseMovementMethod
	{
		private static ClickSpanMovement instance;

		public static ClickSpanMovement getInstance()
		{
			if(instance == null)
			{
				instance = new ClickSpanMovement();
			}

			return instance;
		}

		@Override
		public void initialize(TextView widget, Spannable text)
		{
			// Clears any selection left on text that is being attached.
			Selection.removeSelection(text);
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
		{
			int action = event.getActionMasked();

			// Only down and up are handled; move and cancel fall through and are not consumed.
			if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
			{
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Touch coordinates are shifted by the padding and scroll so they map to layout
				// positions in the text.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);

				// Only spans at the exact offset under the finger count; a tap past the end of a
				// short line maps to that line's last offset.
				ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);

				if(link.length > 0)
				{
					if(action == MotionEvent.ACTION_UP)
					{
						// On up the first span found is run; on down its range is selected, and
						// the selection stays invisible because of the transparent highlight
						// colour.
						link[0].onClick(widget);
					}
					else if(action == MotionEvent.ACTION_DOWN)
					{
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					// The touch is consumed only when it lands on a link; otherwise it is returned
					// unhandled after the selection is cleared.
					return true;
				}
				else
				{
					Selection.removeSelection(buffer);
				}
			}

			return false;
		}
	}

	/**
	 * Sets the container's layout size to width x height scaled into bestWidth x bestHeight while
	 * keeping the aspect ratio. With enlarge, small images are first scaled up to bestWidth. Width
	 * must be non-zero when enlarge applies.
	 */
	private static void fitImageSize(final View container, int width, int height, int bestWidth, int bestHeight, boolean enlarge)
	{
		// 变换图片大小，适应 bestWidth 与 bestHeight
		if(width <= bestWidth && height <= bestHeight && enlarge)
		{
			// 放大宽度
			height = height * bestWidth / width;
			// E.g. 100x50 into 300x225 becomes 300x150, then fits without further change.
			width = bestWidth;
		}

		if(width > bestWidth)
		{
			// A wide image scaled to bestWidth, e.g. 3200x320 into 300x225, gives 320*300/3200 =
			// 30, so 300x30.
			int fitHeight = height * bestWidth / width;
			if(fitHeight > bestHeight)
			{
				// Fit height
				// if height is larger than bestHeight, it means will get a unexpected wide bitmap,
				// for example: 3200x320
				// so we need to shrink its width & height both, but keep the aspect ratio
				// and set its width to 95% of bestWidth, then reproportion its height
				// repeat until height is not larger than bestHeight
				while(fitHeight > bestHeight)
				{
					// Each pass cuts the width by 5% (truncated to int) until the scaled height
					// fits.
					bestWidth *= 0.95;
					fitHeight = height * bestWidth / width;
				}
				height = fitHeight;
				width = bestWidth;
			}
			else
			{
				// fit width
				height = fitHeight;
				width = bestWidth;
			}
		}
		else if(height > bestHeight)
		{
			// A tall image scaled to bestHeight, e.g. 200x1000 into 300x225, gives 200*225/1000 =
			// 45, so 45x225.
			int fitWidth = width * bestHeight / height;
			if(fitWidth > bestWidth)
			{
				// fit width if width is larger than maxWidth
				fitWidth = width * bestHeight / height;
				// shrink the height and reproportion the width
				// until the width is not larger than bestWidth
				while(fitWidth > bestWidth)
				{
					// Mirrors the wide case: the height shrinks by 5% per pass until the scaled
					// width fits.
					bestHeight *= 0.95;
					fitWidth = width * bestHeight / height;
				}
				width = fitWidth;
				height = bestHeight;
			}
			else
			{
				// fit height
				width = fitWidth;
				height = bestHeight;
			}
		}

		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.width = width;
		params.height = height;
		container.setLayoutParams(params);
	}

	/**
	 * Shows the first image of a comment in the sized container, with a "+N" tip for extra images
	 * and GIF handling. The container size is set from a cached size at once and refined when the
	 * bitmap arrives.
	 */
	private static void bindImages(final Activity activity, final ItemBase item, int maxWidth, final View container,
								   final ImageView imagePlaceholder, final GifImageView gifImageView, final View gifTip, TextView multiImageTip, final View progress)
	{
		final String[] urls = ((List<String>) item.getChildren()).toArray(new String[]{});
		// The box is 4:3, e.g. maxWidth 593 gives maxHeight 593*3/4 = 444.
		final int maxHeight = maxWidth * 3 / 4;

		if(item.getPage() > 0 && item.getTotal() > 0)
		{
			// Page and total hold a size recorded by an earlier load, so a rebound row gets its
			// final size before the image loads.
			fitImageSize(container, item.getPage(), item.getTotal(), maxWidth, maxHeight, true);
		}
		else
		{
			// Without a known size the box is 90% of the maximum in each direction, e.g. 600x450
			// gives 540x405, since enlarge is off.
			fitImageSize(container, (int) (maxWidth * 0.9), (int) (maxHeight * 0.9), maxWidth, maxHeight, false);
		}
		gifImageView.setVisibility(View.GONE);
		// A GIF still loading for the row's earlier item no longer matches.
		gifImageView.setTag(null);
		progress.setVisibility(View.GONE);
		imagePlaceholder.setVisibility(View.VISIBLE);

		if(urls.length > 1)
		{
			// E.g. three URLs give "+ 2".
			multiImageTip.setText("+ " + (urls.length - 1));
			multiImageTip.setVisibility(View.VISIBLE);
		}
		else
		{
			multiImageTip.setVisibility(View.GONE);
		}

		// GIF detection is by the ".gif" suffix of the first URL only.
		boolean isGif = urls[0].endsWith(".gif");
		String staticImageUrl = urls[0];
		String gifUrl = "";

		if(isGif)
		{
			SinaImageUrls sinaImageUrls = new SinaImageUrls(urls[0]);
			if(sinaImageUrls.isSinaImage())
			{
				// For images recognised by SinaImageUrls, the medium URL serves as the still
				// preview and the large URL as the GIF source.
				staticImageUrl = sinaImageUrls.getMediumUrl();
				gifUrl = sinaImageUrls.getLargeUrl();
			}
			else
			{
				// Other GIFs get no still preview; the original URL is used only for the GIF
				// download.
				staticImageUrl = "";
				gifUrl = urls[0];
			}

			// The GIF tip and autoplay apply only when the comment has exactly one image; with
			// more, a tap opens the image viewer.
			if(urls.length == 1)
			{
				gifTip.setVisibility(View.VISIBLE);
				if(PrefUtils.isAutoPlayGifAllowed())
					loadGif(activity, item, gifUrl, maxWidth, maxHeight, container, imagePlaceholder, gifImageView, gifTip, progress);
			}
		}
		else
		{
			gifTip.setVisibility(View.GONE);
		}

		ImageLoader.with(activity)
				.asBitmap()
				.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
				.load(staticImageUrl)
				.transition(GenericTransitionOptions.with(android.R.anim.fade_in))
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.into(new BitmapImageViewTarget(imagePlaceholder)
				{
					@Override
					protected void setResource(Bitmap resource)
					{
						if(resource != null)
						{
							// The real size is stored on the item and applied before the bitmap is
							// set, so the image is drawn in a box with its own aspect ratio.
							item.setPage(resource.getWidth());
							item.setTotal(resource.getHeight());
							fitImageSize(container, resource.getWidth(), resource.getHeight(), maxWidth, maxHeight, true);
						}
						super.setResource(resource);
					}
				});

		final String tag = gifUrl;

		container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If Only One gif
				if(urls.length == 1 && urls[0].endsWith(".gif") && gifTip.getVisibility() == View.VISIBLE && gifImageView.getVisibility() == View.GONE)
				{
					loadGif(activity, item, tag, maxWidth, maxHeight, container, imagePlaceholder, gifImageView, gifTip, progress);
				}
				else
				{
					IntentLauncher.openImageUrls(activity, 0, urls);
				}
			}
		});
	}

	/**
	 * Offers reply and copy for a comment, or only copy when the comment is flagged or a category
	 * comment has no thread id.
	 */
	private static void showActionDialog(final Activity activity, final ItemBase comment, final String threadId, final String commentType)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(comment.getLabel());

		if(comment.isFlagged() || ("comment_type_category".equals(commentType) && TextUtils.isEmpty(threadId)))
		{
			builder.setItems(new String[]{activity.getString(R.string.copy)}, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Indexes follow the item arrays: with copy alone, 0 is copy.
					switch(which)
					{
						case 0:
							CommonUtils.copyToClipboard(activity, comment.getContent());
							break;
					}
				}
			});
		}
		else
		{
			builder.setItems(new String[]{activity.getString(R.string.reply_), activity.getString(R.string.copy)}, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch(which)
					{
						case 0:
							// Opens the editor for a reply to this comment, passing its post, id,
							// thread, label and comment type.
							IntentLauncher.openCommentEdit(activity, comment.getPostId(), comment.getId(), threadId, comment.getLabel(), commentType);
							break;
						case 1:
							CommonUtils.copyToClipboard(activity, comment.getContent());
							break;
					}
				}
			});
		}

		builder.show();
	}
}

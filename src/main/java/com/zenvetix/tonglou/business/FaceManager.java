/*
 * Turns face codes in chat text into inline images and back. initDelegate reads two asset
 * catalogues into the static defaults and emojis lists, which every lookup by id or name scans, so
 * lookups need initialisation first. getFaceDrawable resolves a face to a drawable resource from a
 * name prefix and its id, with one LRU cache per kind. fixTextForDisplay and
 * fixEditTextViewInputFace lay ImageSpans over face text, getEditTextContentFaceInfo reads those
 * spans back into a FaceHtmlInfo of default faces only, and calculateFaceSizeForIos measures the
 * rendered result.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.data.Face;
import com.zenvetix.tonglou.data.FaceHtmlInfo;
import com.zenvetix.tonglou.data.FaceHtmlInfoItem;
import com.zenvetix.tonglou.data.Size;
import com.zenvetix.tonglou.util.ViewUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情处理类
 */
public class FaceManager extends AbstractManager {
	private static final FaceManager instance = new FaceManager();
	private static List<Face> defaults;
	private static List<Face> emojis;
	/**
	 * Each cache holds at most 50 drawables, since LruCache counts one unit per entry by default;
	 * the delete face shares the default cache.
	 */
	private LruCache<String, Drawable> defaultsDrawableCache = new LruCache<String, Drawable>(50);
	private LruCache<String, Drawable> emojiDrawableCache = new LruCache<String, Drawable>(50);
	/**
	 * While true, emoji drawables are loaded and every emoji is searched for in fixTextForDisplay;
	 * while false, emoji faces get no drawable.
	 */
	private static boolean useCustomEmoji = true;

	private FaceManager() {
	}

	public static final FaceManager getInstance() {
		return instance;
	}

	/**
	 * Reads the asset one line at a time and skips lines that begin with #. Brackets are stripped
	 * and the rest is split on commas. Only lines with exactly two parts become a Face, e.g.
	 * "[a,b]" gives a and b. Any exception ends reading silently and leaves the faces read so far
	 * in the list.
	 */
	private void init(Context context, String configFileName, List<Face> faceList, Face.FaceType faceType) {
		InputStream in = null;
		try {
			in = context.getAssets().open(configFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#")) {
					String[] params = line.trim().replace("[", "").replace("]", "").split(",");
					if (params != null && params.length == 2) {
						Face face = new Face(faceType, params[0], params[1]);
						faceList.add(face);
					}
				}
			}
			reader.close();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	@Override
	protected void initDelegate(Context context) {
		defaults = new ArrayList<Face>();
		init(context, "face/face_default", defaults, Face.FaceType.Default);

		emojis = new ArrayList<Face>();
		init(context, "face/face_emoji", emojis, Face.FaceType.Emoji);
	}

	/**
	 * Counts as released when either list is missing, as it is before initDelegate has run.
	 */
	@Override
	protected boolean isMemoryReleased() {
		return defaults == null || emojis == null;
	}

	@Override
	public void clear() {
	}

	public List<Face> getFaces(Face.FaceType faceType) {
		List<Face> result = null;
		switch (faceType) {
		case Default:
			result = FaceManager.defaults;
			break;
		case Emoji:
			result = FaceManager.emojis;
			break;
		case CUSTOM:
			result = null;
			break;
		}
		return result;
	}

	/**
	 * With cachePrefer the drawable is looked up in the cache and stored there by face id; without
	 * it a new drawable is built on each call and not cached. Default and delete faces use
	 * face_tn0_<id> resources at 22dp square, and emoji use emoji_<id> at 20dp. A missing emoji
	 * resource is caught and gives null, and so does any CUSTOM face other than FACE_DELETE.
	 */
	public Drawable getFaceDrawable(Context context, Face face, boolean cachePrefer) {
		Drawable faceDrawable = null;
		switch (face.getFaceType()) {
		case Default: {
			faceDrawable = null;
			if (cachePrefer) {
				faceDrawable = defaultsDrawableCache.get(face.getId());
			}
			if (faceDrawable == null) {
				int resID = context.getResources().getIdentifier("face_tn0_" + face.getId(), "drawable", context.getPackageName());
				faceDrawable = context.getResources().getDrawable(resID);
				int sz = ViewUtil.dipToPx(context, 22);
				faceDrawable.setBounds(0, 0, sz, sz);
				if (cachePrefer) {
					this.defaultsDrawableCache.put(face.getId(), faceDrawable);
				}
			}
			break;
		}
		case Emoji: {
			faceDrawable = null;
			if (FaceManager.useCustomEmoji) {
				if (cachePrefer) {
					faceDrawable = emojiDrawableCache.get(face.getId());
				}
				if (faceDrawable == null) {
					try {
						int resID = context.getResources().getIdentifier("emoji_" + face.getId(), "drawable", context.getPackageName());
						faceDrawable = context.getResources().getDrawable(resID);
						int sz = ViewUtil.dipToPx(context, 20);
						faceDrawable.setBounds(0, 0, sz, sz);
						if (cachePrefer) {
							this.emojiDrawableCache.put(face.getId(), faceDrawable);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		case CUSTOM:
			faceDrawable = null;
			// Identity comparison: only the shared FACE_DELETE instance gets a drawable.
			if (face == Face.FACE_DELETE) {
				// the delete face is drawn from the default face resources
				if (cachePrefer) {
					faceDrawable = defaultsDrawableCache.get(face.getId());
				}
				if (faceDrawable == null) {
					int resID = context.getResources().getIdentifier("face_tn0_" + face.getId(), "drawable", context.getPackageName());
					faceDrawable = context.getResources().getDrawable(resID);
					int sz = ViewUtil.dipToPx(context, 22);
					faceDrawable.setBounds(0, 0, sz, sz);
					if (cachePrefer) {
						this.defaultsDrawableCache.put(face.getId(), faceDrawable);
					}
				}
			}
			break;
		}
		return faceDrawable;
	}

	public Face getFaceById(Face.FaceType faceType, String faceId) {
		Face result = null;
		switch (faceType) {
		case Default:
			result = findFaceInListWithId(defaults, faceId);
			break;
		case Emoji:
			result = findFaceInListWithId(emojis, faceId);
			break;
		case CUSTOM:
			break;
		}
		return result;
	}

	public Face getFaceByName(Face.FaceType faceType, String name) {
		Face result = null;
		switch (faceType) {
		case Default:
			result = findFaceInListWithName(defaults, name);
			break;
		case Emoji:
			result = findFaceInListWithName(emojis, name);
			break;
		case CUSTOM:
			break;
		}
		return result;
	}

	/**
	 * Linear scan returning the first face whose id matches; a null id returns null without
	 * scanning.
	 */
	private Face findFaceInListWithId(List<Face> list, String faceId) {
		if (faceId != null) {
			for (Face face : list) {
				if (faceId.equals(face.getId())) {
					return face;
				}
			}
		}
		return null;
	}

	private Face findFaceInListWithName(List<Face> list, String name) {
		if (name != null) {
			for (Face face : list) {
				if (name.equals(face.getName())) {
					return face;
				}
			}
		}
		return null;
	}

	public static CharSequence fixFaceHtmlInfoForDisplay(Context context, FaceHtmlInfo faceHtmlInfo) {
		return fixTextForDisplay(context, faceHtmlInfo.getSrc(), faceHtmlInfo.getItems());
	}

	/**
	 * 将text里的表情文字转化为真实的表情图像.
	 * 
	 * @param context
	 * @param text
	 * @param items
	 * @return
	 */
	public static CharSequence fixTextForDisplay(Context context, String text, List<FaceHtmlInfoItem> items) {
		// Item positions are not used here. The items only choose which default faces to look for,
		// and matching searches the text for each face's toString form, so every occurrence gets
		// an image, not just the recorded ones.
		if (text == null) {
			return "";
		}
		List<Face> faces = new ArrayList<Face>();
		if (items != null) {
			for (FaceHtmlInfoItem item : items) {
				Face face = FaceManager.getInstance().getFaceById(Face.FaceType.Default, item.getFid());
				if (face != null) {
					faces.add(face);
				}
			}
		}
		// emojis stays null until initDelegate runs, so emoji matching is skipped before then.
		if (FaceManager.useCustomEmoji && FaceManager.emojis != null) {
			faces.addAll(FaceManager.emojis);
		}

		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		for (Face face : faces) {
			FaceManager.fixStringWithFace(context, text, sb, face);
		}
		return sb;
	}

	/**
	 * Starting from -1, which indexOf treats as 0, each match moves index past its own end, so
	 * matches never overlap. Example: in ab[x]c[x] with face text [x], spans cover 2 to 5 and 6 to
	 * 9, then the search from 9 returns -1. Offsets in faceText equal those in sb because sb was
	 * built from the same text.
	 */
	private static final void fixStringWithFace(Context context, String faceText, SpannableStringBuilder sb, Face face) {
		String str = face.toString();

		int index = -1;
		while (index < faceText.length()) {
			index = faceText.indexOf(str, index);

			if (index == -1) {
				break;
			}

			int start = index;
			index += str.length();
			int end = index;

			Drawable faceDrawable = FaceManager.getInstance().getFaceDrawable(context, face, true);
			if (faceDrawable != null) {
				ImageSpan is = new ImageSpan(faceDrawable);
				sb.setSpan(is, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * 向一个EditTextView插入表情.
	 * 
	 * @param editView
	 * @param face
	 */
	public static final void fixEditTextViewInputFace(EditText editView, Face face) {
		// A default face replaces the selection and goes in at the selection start as its text
		// covered by an ImageSpan. An emoji goes in the same way without deleting the selection,
		// or as plain text at the selection end when it has no drawable. The delete face sends a
		// DEL key down and up so the view does its own deletion, and it does nothing when the
		// cursor is at 0.
		int selectionStart = editView.getSelectionStart();
		int selectionEnd = editView.getSelectionEnd();
		Editable newContent = editView.getText();
		switch (face.getFaceType()) {
		case Default: {
			if (selectionEnd > selectionStart) {
				newContent.delete(selectionStart, selectionEnd);
			}
			ImageSpan imageSpan = new ImageSpan(FaceManager.getInstance().getFaceDrawable(editView.getContext(), face, true));
			SpannableStringBuilder sss = new SpannableStringBuilder(face.toString());
			sss.setSpan(imageSpan, 0, sss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			newContent.insert(selectionStart, sss);
			break;
		}
		case Emoji: {
			Drawable faceDrawable = FaceManager.getInstance().getFaceDrawable(editView.getContext(), face, true);
			if (faceDrawable != null) {
				ImageSpan imageSpan = new ImageSpan(faceDrawable);
				SpannableStringBuilder sss = new SpannableStringBuilder(face.toString());
				sss.setSpan(imageSpan, 0, sss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newContent.insert(selectionStart, sss);
			} else {
				newContent.insert(selectionEnd, face.toString());
			}
			break;
		}
		case CUSTOM:
			if (face == Face.FACE_DELETE && selectionStart != 0) {
				editView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				editView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			break;
		}
	}

	/**
	 * Reads the text under each ImageSpan and resolves it back to a face; only default faces
	 * become items, each holding the id, span start and span length. Returns null when there are
	 * no spans or none resolve to a default face; src is the whole text, trimmed.
	 */
	public static final FaceHtmlInfo getEditTextContentFaceInfo(EditText editText) {
		Editable editable = editText.getText();
		ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
		if (spans != null && spans.length > 0) {
			List<FaceHtmlInfoItem> items = new ArrayList<FaceHtmlInfoItem>();

			for (ImageSpan imageSpan : spans) {

				int spanStart = editable.getSpanStart(imageSpan);
				int spanEnd = editable.getSpanEnd(imageSpan);

				CharSequence es = editable.subSequence(spanStart, spanEnd);
				String faceDescription = es.toString();
				Face face = FaceManager.getFaceByDescription(faceDescription);

				if (face != null) {
					if (face.getFaceType() == Face.FaceType.Default) {
						FaceHtmlInfoItem item = new FaceHtmlInfoItem();
						item.setFid(face.getId());
						item.setLoc(spanStart);
						item.setLen(spanEnd - spanStart);
						items.add(item);
					}
				}
			}

			if (items.size() > 0) {
				FaceHtmlInfo info = new FaceHtmlInfo();
				info.setSrc(editable.toString().trim());
				info.setItems(items);
				return info;
			}
		}
		return null;
	}

	/**
	 * Text starting with [ is looked up by name among default faces and anything else among emoji;
	 * Face.getFaceNameByDescription extracts the name.
	 */
	public static final Face getFaceByDescription(String faceDescription) {
		Face result = null;
		if (faceDescription != null) {
			if (faceDescription.startsWith("[")) {
				String faceName = Face.getFaceNameByDescription(faceDescription);
				result = FaceManager.getInstance().getFaceByName(Face.FaceType.Default, faceName);
			} else {
				String faceName = Face.getFaceNameByDescription(faceDescription);
				result = FaceManager.getInstance().getFaceByName(Face.FaceType.Emoji, faceName);
			}
		}
		return result;
	}

	/**
	 * Renders the displayed text into the calc_text_180_16 view of a throwaway layout, measures it
	 * with no outside limit and lays it out so getWidth returns the measured width. Returns that
	 * width in dp and a height of 20 per line, e.g. 3 lines give 60.
	 */
	public static Size calculateFaceSizeForIos(Context context, FaceHtmlInfo faceHtmlInfo) {
		Size ret = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewCalculateTextSize = inflater.inflate(R.layout.calculate_text_size, null);
		TextView textView1 = (TextView) viewCalculateTextSize.findViewById(R.id.calc_text_180_16);
		CharSequence tempStr1 = fixFaceHtmlInfoForDisplay(context, faceHtmlInfo);
		textView1.setText(tempStr1);
		viewCalculateTextSize.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		viewCalculateTextSize.layout(0, 0, viewCalculateTextSize.getMeasuredWidth(), viewCalculateTextSize.getMeasuredHeight());
		ret = new Size(ViewUtil.pxToDip(context, textView1.getWidth()), 20.0F * textView1.getLineCount());
		return ret;
	}
}

package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.model.ChatEmoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table. A message carries an emoji as its code, e.g. "[微笑]"; on screen the code is
 * shown as the emoji's picture. The face panel shows the table in pages of PAGE_SIZE emojis, each
 * page ending with the delete key (R.drawable.face_del_icon).
 */
public class FaceConversionUtil {
    /** emojis on one page of the face panel (3 rows of 7, the last place is the delete key) */
    private static final int PAGE_SIZE = 20;
    /** shown size of an emoji in dp */
    private static final int FACE_SIZE_DP = 20;
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /** the table: drawable and code of each emoji */
    private static final Object[][] FACES = {
            {R.drawable.emoji_1, "[微笑]"}, {R.drawable.emoji_2, "[撇嘴]"}, {R.drawable.emoji_3, "[憨笑]"},
            {R.drawable.emoji_4, "[发呆]"}, {R.drawable.emoji_5, "[得意]"}, {R.drawable.emoji_6, "[流泪]"},
            {R.drawable.emoji_7, "[害羞]"}, {R.drawable.emoji_8, "[闭嘴]"}, {R.drawable.emoji_9, "[大笑]"},
            {R.drawable.emoji_10, "[大哭]"}, {R.drawable.emoji_11, "[尴尬]"}, {R.drawable.emoji_12, "[发怒]"},
            {R.drawable.emoji_13, "[调皮]"}, {R.drawable.emoji_14, "[惊讶]"}, {R.drawable.emoji_15, "[呲牙]"},
            {R.drawable.emoji_16, "[难过]"}, {R.drawable.emoji_17, "[酷]"}, {R.drawable.emoji_18, "[冷汗]"},
            {R.drawable.emoji_19, "[偷笑]"}, {R.drawable.emoji_20, "[睡]"},
    };

    private static FaceConversionUtil instance;

    /** code to drawable */
    private final Map<String, Integer> emojiMap = new HashMap<>();
    /** all emojis, in table order */
    private final List<ChatEmoji> emojis = new ArrayList<>();
    /** the face panel's pages */
    private final List<List<ChatEmoji>> emojiLists = new ArrayList<>();

    public static synchronized FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /** Loads the table and splits it into pages. */
    public synchronized void getFileText(Context context) {
        if (!emojis.isEmpty()) {
            return;
        }
        for (Object[] face : FACES) {
            ChatEmoji emoji = new ChatEmoji();
            emoji.setId((Integer) face[0]);
            emoji.setCharacter((String) face[1]);
            emoji.setFaceName(context.getResources().getResourceEntryName((Integer) face[0]));
            emojiMap.put(emoji.getCharacter(), emoji.getId());
            emojis.add(emoji);
        }
        int pages = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int i = 0; i < pages; i++) {
            List<ChatEmoji> page = new ArrayList<>(emojis.subList(i * PAGE_SIZE, Math.min(emojis.size(), (i + 1) * PAGE_SIZE)));
            ChatEmoji delete = new ChatEmoji();
            delete.setId(R.drawable.face_del_icon);
            delete.setCharacter("");
            page.add(delete);
            emojiLists.add(page);
        }
    }

    /** The face panel's pages, each ending with the delete key. */
    public synchronized List<List<ChatEmoji>> getEmojiLists() {
        if (emojiLists.isEmpty()) {
            getFileText(MyApplication.getInstance());
        }
        return Collections.unmodifiableList(emojiLists);
    }

    /** The text with every known emoji code shown as its picture. */
    public SpannableString getExpressionString(Context context, String str) {
        if (emojiMap.isEmpty()) {
            getFileText(context.getApplicationContext());
        }
        SpannableString spannableString = new SpannableString(str == null ? "" : str);
        Matcher matcher = CODE.matcher(spannableString);
        while (matcher.find()) {
            Integer resId = emojiMap.get(matcher.group());
            if (resId != null) {
                spannableString.setSpan(imageSpan(context, resId), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /** One emoji, as its code shown as its picture, to be added to an input. */
    public SpannableString addFace(Context context, int imgId, String spannableString) {
        if (TextUtils.isEmpty(spannableString)) {
            return null;
        }
        SpannableString spannable = new SpannableString(spannableString);
        spannable.setSpan(imageSpan(context, imgId), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private ImageSpan imageSpan(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int size = Math.round(FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}

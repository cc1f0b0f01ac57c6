package com.bellebex.ultimatefram.util;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Chinese to pinyin initials: "张三abc" gives "zsabc". Common characters (GB2312 level 1) are
 * read from their GB2312 code, which is in pinyin order; other Han characters are placed by the
 * platform's pinyin collation where there is one. Anything else is kept as it is.
 */
@SuppressWarnings("unused")
public class CharacterParser {

    /**
     * No i, u or v, since no pinyin syllable starts with those letters. That makes 23 letters,
     * GB_CODES 24 entries and COLLATOR_BOUNDS 23.
     */
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    /** First GB2312 code of each letter above; the last entry is the end of level 1. */
    private static final int[] GB_CODES = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
            49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    /** First character of each letter above in pinyin collation. */
    private static final String[] COLLATOR_BOUNDS = {"阿", "八", "嚓", "咑", "妸", "发", "旮", "铪", "讥", "咔", "垃",
            "妈", "拏", "噢", "妑", "七", "呥", "仨", "他", "屲", "夕", "丫", "帀"};

    private static CharacterParser sInstance;
    private final Charset mGb2312;
    private final android.icu.text.Collator mCollator;

    private CharacterParser() {
        // Either may be absent. Without GB2312 only the collator is tried, and before API 24 (N)
        // only GB2312 is used.
        mGb2312 = Charset.isSupported("GB2312") ? Charset.forName("GB2312") : null;
        mCollator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? android.icu.text.Collator.getInstance(Locale.CHINA) : null;
    }

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    public String getSelling(String chs) {
        if (chs == null) return null;
        StringBuilder sb = new StringBuilder(chs.length());
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // ASCII is copied without any lookup, and a result of 0 also keeps the original
            // character.
            char initial = c < 128 ? 0 : getInitial(c);
            sb.append(initial != 0 ? initial : c);
        }
        return sb.toString();
    }

    /**
     * @return the lower-case initial, or 0 when unknown
     */
    private char getInitial(char c) {
        if (mGb2312 != null) {
            byte[] bytes = String.valueOf(c).getBytes(mGb2312);
            // Characters that do not give a two-byte code fall through to the collator.
            if (bytes.length == 2) {
                // Bytes are signed, so each is masked to 0..255 before joining high byte first:
                // 0xC1 0xA2 gives 0xC1A2.
                int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
                // The loop stops at LETTERS.length() so GB_CODES[i + 1] stays in range. A code at
                // or past the last entry matches no letter.
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) return LETTERS.charAt(i);
                }
            }
        }
        // Limited to Han characters, because characters of other scripts would also sort after
        // some bound.
        if (mCollator != null && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            String s = String.valueOf(c);
            // Scans from the last bound down and takes the first bound the character sorts at or
            // after. A Han character sorting before the first bound gives 0.
            for (int i = COLLATOR_BOUNDS.length - 1; i >= 0; i--) {
                if (mCollator.compare(s, COLLATOR_BOUNDS[i]) >= 0) return LETTERS.charAt(i);
            }
        }
        return 0;
    }
}

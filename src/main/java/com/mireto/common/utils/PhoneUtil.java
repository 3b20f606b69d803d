/*
 * Turns phone strings into on-screen icons and estimates recording countdowns. Phone input puts
 * "," between phones and "##" between groups. getSpanString turns one group into image spans,
 * appendPhoneStr adds a label view and one TextView per group to a container, and getPhoneList
 * lists the icon-backed phones of the first group. Icon ids come from getResId, which reflects on
 * R.mipmap fields named "edu_phone_" plus the phone. getCountTime(refText) picks word, sentence or
 * paragraph through getRefTextType and then computes seconds; both rest on getWordCount.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.view.CustomImageSpan;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.entity.PhoneCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class PhoneUtil {

    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no other state.
     */
    private static PhoneUtil instance;

    private PhoneUtil() {

    }

    public static PhoneUtil getInstance() {
        if (instance == null) {
            instance = new PhoneUtil();
        }
        return instance;
    }

    /**
     * For "a,b,c" this builds "[xxx]" and covers the x at positions 1, 2 and 3 with each phone's
     * icon; a phone with no matching mipmap field keeps its plain x. Text without a comma is
     * returned as plain text, and split drops trailing empties, so "a,b," gives only two
     * placeholders.
     */
    public SpannableString getSpanString(Context mContext, String mainStr) {
        SpannableString string;
        if (mainStr.contains(",")) {
            String[] targets = mainStr.split(",");
            // one placeholder character per phone, each later covered by an image span
            String allStr = "[";
            for (String s : targets) {
                allStr += "x";
            }
            allStr += "]";
            string = new SpannableString(allStr);

            // Starts at 1 to skip the opening bracket, so the n-th phone lines up with the n-th x.
            int index = 1;
            for (String phone : targets) {
                int resId = getResId("edu_phone_" + phone, R.mipmap.class);
                if (resId != -1) {
                    CustomImageSpan imageSpan = new CustomImageSpan(mContext, resId, 2);
                    string.setSpan(imageSpan, index, index + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                index++;
            }
        } else {
            string = new SpannableString(mainStr);
        }
        return string;
    }

    /**
     * Adds views in order: first the label TextView, whose text is chosen by isEn, then one
     * TextView per "##" group. Each call appends again, so calling twice without clearing the
     * container duplicates the row.
     */
    public void appendPhoneStr(Context mContext, String mainStr, LinearLayout container, boolean isEn) {
        List<SpannableString> list = new ArrayList<>();

        if (mainStr.contains("##")) {
            String[] strList = mainStr.split("##");
            for (String str : strList) {
                SpannableString child = getSpanString(mContext, str);
                list.add(child);
            }
        } else {
            SpannableString child = getSpanString(mContext, mainStr);
            list.add(child);
        }

        TextView fstText = new TextView(mContext);
        fstText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fstText.setTextSize(COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, 14));
        fstText.setGravity(Gravity.CENTER);
        fstText.setBackgroundColor(Color.TRANSPARENT);
        fstText.setTextColor(Color.BLACK);
        fstText.setMovementMethod(ClickableMovementMethod.getInstance());
        if (isEn) {
            fstText.setText("英: ");
        } else {
            fstText.setText("美: ");
        }
        container.addView(fstText);

        for (SpannableString sStr : list) {
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, 14));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.BLACK);
            // The 15 px right padding keeps neighbouring groups apart.
            textView.setPadding(0, 0, 15, 0);
            textView.setMovementMethod(ClickableMovementMethod.getInstance());
            textView.setText(sStr);
            container.addView(textView);
        }
    }

    /**
     * Only the first "##" group is used: "k,a,t##..." becomes "k,a,t,". The appended comma lets
     * the three replace calls strip those codes even when one is last. Phones without an icon are
     * dropped from the list rather than kept.
     */
    public List<PhoneCode> getPhoneList(String mainStr) {
        String newStr;
        if (mainStr.contains("##")) {
            String[] strList = mainStr.split("##");
            newStr = strList[0] + ",";
        } else {
            newStr = mainStr + ",";
        }
        newStr = newStr.replace("cnr,", "").replace("mkr,", "").replace("qto,", "");

        List<PhoneCode> list = new ArrayList<>();
        if (newStr.contains(",")) {
            String[] targets = newStr.split(",");
            for (String phone : targets) {
                int resId = getResId("edu_phone_" + phone, R.mipmap.class);
                if (resId != -1) {
                    list.add(new PhoneCode(phone, resId));
                }
            }
        }
        return list;
    }

    public int getResId(String charStr) {
        return getResId("edu_phone_" + charStr, R.mipmap.class);
    }

    /**
     * Reads the static int field of that name from c; getInt ignores its argument for a static
     * field. Any failure, including a missing field, prints a stack trace and returns -1, which
     * callers treat as "no icon".
     */
    public int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 计算录音倒计时
     */
    public int getCountTime(String refText, String type) {
        // An empty refText falls back to a fixed 3, 5 or 15 seconds by type; any other type
        // string, including "", leaves 0.
        int time = 0;
        if (TextUtils.isEmpty(refText)) {
            if (TextUtils.equals(type, "word")) {
                time = 3;
            } else if (TextUtils.equals(type, "sentence")) {
                time = 5;
            } else if (TextUtils.equals(type, "paragraph")) {
                time = 15;
            }
        } else {
            refText = refText.trim();
            int size;
            if (TextUtils.equals(type, "word")) {
                time = 3;
                // Word time grows with characters, not words: length 13 gives 3 + (int) 1.5 = 4,
                // and length 20 gives 3 + 5 = 8. The 18-second cap is first reached at length 40.
                if (refText.length() > 10) {
                    int more = (int) ((refText.length() - 10) * 0.5f);
                    time += more;
                }
                if (time > 18) {
                    time = 18;
                }
            } else if (TextUtils.equals(type, "sentence")) {
                time = 5;
                size = getWordCount(refText);
                // Two seconds per count above 3: 8 counts give 5 + 10 = 15. The 35-second cap is
                // reached at 18.
                if (size > 3) {
                    int more = (size - 3) * 2;
                    time += more;
                }
                if (time > 35) {
                    time = 35;
                }
            } else if (TextUtils.equals(type, "paragraph")) {
                time = 15;
                size = getWordCount(refText);
                // One second per count above 18: 30 counts give 15 + 12 = 27. The 170-second cap
                // is reached at 173.
                if (size > 18) {
                    int more = size - 18;
                    time += more;
                }
                if (time > 170) {
                    time = 170;
                }
            }
        }
        return time;
    }

    /**
     * 计算录音倒计时
     */
    public int getCountTime(String refText) {
        // Empty text yields type "", and then the two-argument method returns 0.
        String type = getRefTextType(refText);
        return getCountTime(refText, type);
    }

    public String getRefTextType(String refText) {
        String type = "";
        if (TextUtils.isEmpty(refText)) {
            type = "";
        } else {
            // Counted on the untrimmed text, so a trailing space adds one and can move the type up
            // a band, while getCountTime counts the trimmed text. "Hello world" counts 1 and is a
            // word; "Hello world." counts 2 and is a sentence.
            int size = getWordCount(refText);
            if (size < 2) {
                type = "word";
            } else if (size >= 2 && size < 18) {
                type = "sentence";
            } else {
                type = "paragraph";
            }
        }
        return type;
    }

    /**
     * Counts separators, not words: each space adds one, and each listed mark adds one unless the
     * character before it is also a listed mark. "Wait... what?" gives 3 (first '.', the space,
     * '?'), and two spaces in a row count twice.
     */
    private int getWordCount(String refText) {
        int wd = 0;
        for (int i = 0; i < refText.length(); i++) {
            char c = refText.charAt(i);
            if (c == ' ') {
                wd++;
            }
            if (c == '.' || c == '!' || c == '?' || c == ','
                    || c == ';' || c == ':') {
                // The guard keeps charAt(i - 1) in range; as a result, a mark at index 0 adds
                // nothing.
                if (i > 0) {
                    if (refText.charAt(i - 1) != '.'
                            && refText.charAt(i - 1) != '?'
                            && refText.charAt(i - 1) != '!'
                            && refText.charAt(i - 1) != ','
                            && refText.charAt(i - 1) != ';'
                            && refText.charAt(i - 1) != ':') {
                        wd++;
                    }
                }
            }
        }
        return wd;
    }

}

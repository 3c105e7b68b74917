/*
 * Replaces "${key}" placeholders in text with values set per constant, working on a
 * SpannableStringBuilder so the input's spans carry over. Each constant stores its replacement
 * under its key in one static map shared by all constants. performReplacements scans left to right
 * and takes the text up to the next "}" after each "${" as a key. It swaps in the whole
 * placeholder when that key has a value; unknown keys and unclosed placeholders stay as written.
 */
package com.amazon.tv.util;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.Map;

/** Used to do low level text replacement. */
public enum TextDelimiter {
  PAIRING_TIMEOUT("pairingTimeout"),
  PRODUCT_NAME("productName");

  private static final Map<String, CharSequence> DELIMITER_LIST =
      new ArrayMap<String, CharSequence>(values().length);

  private final String mDelimiter;

  private TextDelimiter(String delimiter) {
    mDelimiter = delimiter;
  }

  /** Sets the text that replaces "${key}" for this delimiter's key. */
  public void setReplacement(CharSequence replacement) {
    DELIMITER_LIST.put(mDelimiter, replacement);
  }

  public static CharSequence performReplacements(CharSequence inputText) {
    // Null or empty input is returned as given.
    if (!TextUtils.isEmpty(inputText)) {
      SpannableStringBuilder targetText = new SpannableStringBuilder(inputText);

      int curCharIndex = 0;
      // Tracks the builder's length as replacements change it; replacing "${productName}" with
      // "TV" lowers it by 11 plus 3 minus 2, that is 12.
      int length = inputText.length();
      while (curCharIndex < length) {
        // test for opening "${"
        boolean delimiterFound =
            (targetText.charAt(curCharIndex) == '$'
                && ((curCharIndex + 1) < targetText.length())
                && targetText.charAt(curCharIndex + 1) == '{');
        if (delimiterFound) {
          int delimiterStart = curCharIndex;
          int keyStart = curCharIndex + 2;

          // find closing "}"
          int delimiterEnd = findDelimiterEnd(keyStart, targetText);

          if (delimiterEnd != -1) {
            char[] buff = new char[delimiterEnd - keyStart];
            targetText.getChars(keyStart, delimiterEnd, buff, 0);

            // get replacement
            String delimiterKey = new String(buff);
            // A key with no value leaves the placeholder in place and scanning goes on from the
            // next character.
            CharSequence replacementValue = DELIMITER_LIST.get(delimiterKey);

            // apply replacement
            if (replacementValue != null) {
              // remove text in stringBuilder
              targetText.replace(delimiterStart, delimiterEnd + 1, replacementValue);
              // move the cursor to the last replaced character
              curCharIndex += replacementValue.length() - 1;
              // update the length of the result string
              length += replacementValue.length() - (buff.length + 3);
            }
          }
        }
        // After a replacement the cursor sits on its last character, so this step resumes after
        // it: in "a${productName}b" with "TV" it goes from 1 to 2, then to 3 at "b", and replaced
        // text is never rescanned.
        curCharIndex++;
      }
      inputText = targetText;
    }
    return inputText;
  }

  private static int findDelimiterEnd(int startIndex, SpannableStringBuilder targetText) {
    int curCharIndex = startIndex;
    while (curCharIndex < targetText.length()) {
      if (targetText.charAt(curCharIndex) == '}') {
        return curCharIndex;
      }
      curCharIndex++;
    }

    return -1;
  }
}

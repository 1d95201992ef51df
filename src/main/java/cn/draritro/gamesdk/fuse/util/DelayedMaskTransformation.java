/*
 * Shows each newly typed character of an EditText for about a second and then displays it as '*'.
 * A text watcher keeps revealTimes, one uptime deadline per character, and getTransformation wraps
 * the text in a MaskedText view whose charAt compares each deadline with the clock. After each
 * edit, scheduleRefresh posts refreshRunnable for the earliest future deadline. refreshSpans then
 * re-adds an UpdateLayout marker span and requests layout, so expired characters are drawn masked.
 * attach must be called before new characters are revealed; reset and focus loss zero every
 * deadline, which masks all characters at once.
 */
package cn.draritro.gamesdk.fuse.util;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.GetChars;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.text.style.ReplacementSpan;
import android.text.style.UpdateLayout;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link TransformationMethod} that displays recently entered characters before masking them.
 */
public class DelayedMaskTransformation implements TransformationMethod {

  /** Number of milliseconds to show the most recently entered character before masking it. */
  private static final long SHOW_LAST_DELAY_MILLIS = 1000L;

  private final EditText editText;
  /**
   * One shared instance, so refreshSpans can remove exactly the span it added before it sets it
   * again.
   */
  private final MaskSpan maskSpan = new MaskSpan();

  /**
   * Uptime in milliseconds until which the character at the same index stays plain; 0 or any past
   * time means masked. applyTextChange keeps its length equal to the text length.
   */
  private long[] revealTimes = new long[0];
  private boolean attached;

  /**
   * Both fields are captured in beforeTextChanged and are consumed and cleared by applyTextChange.
   */
  private String previousText = "";
  private boolean composing;

  private final TextWatcher textWatcher =
      new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence source, int start, int count, int after) {
          // The replaced characters must be copied before the edit, because onTextChanged only
          // sees the new text.
          previousText = source.subSequence(start, start + count).toString();
          composing = isComposing(source, start, start + count);
        }

        @Override
        public void onTextChanged(CharSequence source, int start, int removed, int added) {
          applyTextChange(source, start, removed, added);
        }

        @Override
        public void afterTextChanged(Editable source) {
          refreshSpans();
        }
      };

  private final Runnable refreshRunnable =
      new Runnable() {
        @Override
        public void run() {
          // Refreshes, then posts itself for the next pending deadline; the chain ends when no
          // deadline lies in the future.
          refreshSpans();
          scheduleRefresh();
        }
      };

  public DelayedMaskTransformation(EditText editText) {
    this.editText = editText;
  }

  /**
   * Starts masking characters.
   */
  public void attach() {
    // The guard keeps the watcher from being registered twice; reset still runs on every call.
    if (!attached) {
      attached = true;
      editText.addTextChangedListener(textWatcher);
    }
    reset();
  }

  /**
   * Stops masking characters.
   */
  public void detach() {
    // attached is cleared first, so the refreshSpans call inside reset leaves the span off.
    attached = false;
    editText.removeTextChangedListener(textWatcher);
    reset();
    editText.getText().removeSpan(maskSpan);
  }

  /**
   * Stops any currently pending reveals of plain text characters.
   */
  public void reset() {
    editText.removeCallbacks(refreshRunnable);
    // A fresh zero-filled array sized to the current text masks every character immediately.
    revealTimes = new long[editText.length()];
    previousText = "";
    composing = false;
    refreshSpans();
  }

  @Override
  public CharSequence getTransformation(CharSequence source, View view) {
    if (source == null) {
      return null;
    }
    // Plain sequences are wrapped so MaskedText can forward span queries through one Spanned type.
    return new MaskedText(source instanceof Spanned ? (Spanned) source : new SpannedString(source));
  }

  @Override
  public void onFocusChanged(
      View view,
      CharSequence source,
      boolean focused,
      int direction,
      Rect previouslyFocusedRect) {
    if (!focused) {
      reset();
    }
  }

  /**
   * True when the IME composing region overlaps [start, end). Example: composing 2..5 and range
   * 4..6 give 2 < 6 and 5 > 4, so true. getComposingSpanStart returns -1 when there is no
   * composing region.
   */
  private static boolean isComposing(CharSequence source, int start, int end) {
    if (!(source instanceof Spannable)) {
      return false;
    }

    Spannable text = (Spannable) source;
    int composingStart = BaseInputConnection.getComposingSpanStart(text);
    int composingEnd = BaseInputConnection.getComposingSpanEnd(text);
    return composingStart >= 0 && composingStart < end && composingEnd > start;
  }

  private void applyTextChange(CharSequence source, int start, int removed, int added) {
    long[] oldTimes = revealTimes;
    long[] newTimes = new long[source.length()];
    // The surrounding times are copied only if the old array matches the pre-edit length (new
    // length - added + removed). Example: 4 chars, 1 char at index 1 replaced by 2: 5 - 2 + 1 = 4,
    // so old[0..1) goes to new[0..1) and old[2..4) to new[3..5). On a mismatch, untouched
    // characters stay 0 and are masked.
    if (oldTimes.length == source.length() - added + removed) {
      System.arraycopy(oldTimes, 0, newTimes, 0, start);
      System.arraycopy(
          oldTimes, start + removed, newTimes, start + added, source.length() - start - added);
    }

    // Detached or unfocused edits get 0, so the new characters are masked at once.
    long requiredTime =
        !attached || (!editText.hasFocus()) || !editText.hasWindowFocus()
            ? 0
            : SystemClock.uptimeMillis() + SHOW_LAST_DELAY_MILLIS;
    for (int i = start; i < start + added; i++) {
      newTimes[i] = requiredTime;
    }

    // An IME may replace its whole composing word on each keystroke. This block gives re-entered
    // characters their old times back, so only new ones restart the delay. It needs previousText
    // to match the removed range and the old array to be aligned.
    if ((composing || isComposing(source, start, start + added))
        && previousText.length() == removed
        && oldTimes.length == source.length() - added + removed) {
      // While composing, characters that were only re-entered keep their old timestamps.

      // First, check for modifications at the beginning.
      int matchingLeadingCharacters = 0;
      // Example: composing "hel" replaced by "help" (removed 3, added 4) matches h, e, l here, so
      // only 'p' keeps the new time.
      while (matchingLeadingCharacters < removed && matchingLeadingCharacters < added) {
        int codePoint = Character.codePointAt(previousText, matchingLeadingCharacters);
        if (codePoint != Character.codePointAt(source, start + matchingLeadingCharacters)) {
          break;
        }
        int length = Character.charCount(codePoint);
        System.arraycopy(
            oldTimes,
            start + matchingLeadingCharacters,
            newTimes,
            start + matchingLeadingCharacters,
            length);
        matchingLeadingCharacters += length;
      }

      // Then, check for modifications at the end.
      int matchingTrailingCharacters = 0;
      // The bounds exclude the prefix already matched, so the two scans never claim the same
      // characters.
      while (matchingTrailingCharacters < removed - matchingLeadingCharacters
          && matchingTrailingCharacters < added - matchingLeadingCharacters) {
        int codePoint = Character.codePointBefore(previousText, removed - matchingTrailingCharacters);
        if (codePoint != Character.codePointBefore(source, start + added - matchingTrailingCharacters)) {
          break;
        }
        int length = Character.charCount(codePoint);
        System.arraycopy(
            oldTimes,
            start + removed - matchingTrailingCharacters - length,
            newTimes,
            start + added - matchingTrailingCharacters - length,
            length);
        matchingTrailingCharacters += length;
      }

      // Prepare to map existing timestamps for reuse.
      Map<Integer, ArrayDeque<Long>> characterToTime = new HashMap<>();
      for (int i = matchingLeadingCharacters; i < removed - matchingTrailingCharacters; ) {
        int codePoint = Character.codePointAt(previousText, i);
        ArrayDeque<Long> times = characterToTime.get(codePoint);
        if (times == null) {
          times = new ArrayDeque<>();
          characterToTime.put(codePoint, times);
        }
        times.addLast(oldTimes[start + i]);
        i += Character.charCount(codePoint);
      }

      // Finally, keep all pre-existing timestamps.
      for (int i = matchingLeadingCharacters; i < added - matchingTrailingCharacters; ) {
        // Keep existing timestamps for characters not added/modified.
        int codePoint = Character.codePointAt(source, start + i);
        int charCount = Character.charCount(codePoint);
        // A matching code point reuses the oldest queued time. Example: "ab" becomes "ba" with no
        // prefix or suffix match; b takes b's time and a takes a's time.
        ArrayDeque<Long> times = characterToTime.get(codePoint);
        if (times != null && !times.isEmpty()) {
          long oldTime = times.removeFirst();
          // Both halves of a surrogate pair get the same time.
          for (int j = 0; j < charCount; j++) {
            newTimes[start + i + j] = oldTime;
          }
        }
        // Newly added/modified characters keep the original newly added timestamp.
        i += charCount;
      }
    }
    revealTimes = newTimes;
    // The captured state is cleared so it cannot affect the next, unrelated change.
    previousText = "";
    composing = false;
    scheduleRefresh();
  }

  private void scheduleRefresh() {
    // Cancelling first keeps at most one refresh pending. Example: now=5000 and times [0, 5400,
    // 5900] post a refresh after 400 ms.
    editText.removeCallbacks(refreshRunnable);
    long now = SystemClock.uptimeMillis();
    long nextRefreshTime = Long.MAX_VALUE;
    for (long revealTime : revealTimes) {
      if (revealTime > now && revealTime < nextRefreshTime) {
        nextRefreshTime = revealTime;
      }
    }
    if (nextRefreshTime != Long.MAX_VALUE) {
      editText.postDelayed(refreshRunnable, nextRefreshTime - now);
    }
  }

  private void refreshSpans() {
    Editable text = editText.getText();
    // Removed before re-adding; when detached or empty it simply stays removed.
    text.removeSpan(maskSpan);
    if (attached && text.length() > 0) {
      // The span forces a new layout so that expired characters get masked.
      text.setSpan(maskSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    editText.invalidate();
    editText.requestLayout();
  }

  /**
   * A live view, not a copy: each charAt reads revealTimes and the clock, so the same object
   * yields different characters over time.
   */
  private class MaskedText implements GetChars, Spanned {

    private final Spanned source;

    MaskedText(Spanned source) {
      this.source = source;
    }

    @Override
    public int length() {
      return source.length();
    }

    @Override
    public char charAt(int index) {
      if (index < 0 || index >= length()) {
        throw new IndexOutOfBoundsException();
      }
      // Every character, the first and last included, is masked once its reveal time has passed.
      // Indices beyond revealTimes have no timestamp and are treated as expired.
      if (index >= revealTimes.length || revealTimes[index] <= SystemClock.uptimeMillis()) {
        return '*';
      }
      // Reached only while this index's deadline is still in the future.
      return source.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
      checkRange(start, end);
      // Builds a String through the masking charAt, so copies are masked snapshots that carry no
      // spans.
      char[] kept = new char[end - start];
      getChars(start, end, kept, 0);
      return new String(kept);
    }

    @Override
    public String toString() {
      return subSequence(0, length()).toString();
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destOffset) {
      checkRange(start, end);
      // Ensures end - start chars fit at destOffset. Example: dest length 10, 3 chars, offset 8
      // gives 8 > 7, which throws.
      if ((destOffset < 0) || (destOffset > dest.length - (end - start))) {
        throw new IndexOutOfBoundsException();
      }
      for (int i = start; i < end; i++) {
        dest[destOffset + i - start] = charAt(i);
      }
    }

    private void checkRange(int start, int end) {
      if (start < 0 || end < start || end > length()) {
        throw new IndexOutOfBoundsException();
      }
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
      // ReplacementSpans of the source are filtered out, so they are never applied to the masked
      // characters. The result array reuses the component type of the array the source returned.
      T[] spans = source.getSpans(start, end, type);
      ArrayList<T> list = new ArrayList<>();
      for (T span : spans) {
        if (!(span instanceof ReplacementSpan)) {
          list.add(span);
        }
      }
      return list.toArray((T[]) Array.newInstance(spans.getClass().getComponentType(), list.size()));
    }

    @Override
    public int getSpanStart(Object tag) {
      // A ReplacementSpan is reported as absent (-1, and flags 0 below), consistent with getSpans.
      return (tag instanceof ReplacementSpan) ? -1 : source.getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
      return (tag instanceof ReplacementSpan) ? -1 : source.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
      return (tag instanceof ReplacementSpan) ? 0 : source.getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
      return source.nextSpanTransition(start, limit, type);
    }
  }

  /**
   * Marker span type attached to the editable being transformed.
   */
  private static class MaskSpan implements NoCopySpan, UpdateLayout {}
}

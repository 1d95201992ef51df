/*
 * Exercises DelayedMaskTransformation, which shows an EditText's text as asterisks. The exception
 * is a character just typed while the field has focus, which is masked again after about a second
 * on the main looper. setUp gives the window focus and drains the looper before setting the text
 * and attaching. As a result, only insertions made afterwards count as typing. The shown helper
 * renders the current transformation as a string.
 */
package cn.draritro.gamesdk.fuse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DelayedMaskTransformationTest {
    private EditText editText;
    private DelayedMaskTransformation mask;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        editText = new EditText(controller.get());
        controller.get().setContentView(editText);
        // The reveal depends on window focus; the first test asserts hasWindowFocus before it
        // types.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        editText.setText("abcd");
        // abcd is set before attach, so none of it is ever revealed and it shows as four
        // asterisks.
        mask = new DelayedMaskTransformation(editText);
        mask.attach();
    }

    private String shown() {
        return mask.getTransformation(editText.getText(), editText).toString();
    }

    @Test
    public void typedCharacterShowsForASecondWhileFocused() {
        assertEquals("****", shown());
        editText.requestFocus();
        assertTrue(editText.hasWindowFocus());
        // Inserting x at index 2 of abcd gives abxcd. Only the new character is shown, in its own
        // position.
        editText.getText().insert(2, "x");
        assertEquals("**x**", shown());
        // Idling 1001 ms runs the delayed re-mask, just past the one-second reveal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals("*****", shown());

        editText.getText().insert(2, "y");
        // Losing focus masks at once: y, typed just before, is hidden without waiting for the
        // delay.
        mask.onFocusChanged(editText, editText.getText(), false, 0, null);
        assertEquals("******", shown());
    }

    @Test
    public void composingKeepsTheTimesOfReenteredCharacters() {
        editText.requestFocus();
        InputConnection input = editText.onCreateInputConnection(new EditorInfo());
        // Recomposing region 1..3 (bc) as bcx gives abcxd. Only x shows, so the characters the IME
        // re-enters keep their earlier times instead of counting as new typing.
        input.setComposingRegion(1, 3);
        input.setComposingText("bcx", 1);
        assertEquals("***x*", shown());
    }

    @Test
    public void unfocusedTypingAndDetachMask() {
        // Without focus an insertion stays masked. setText then replaces everything with a single
        // masked character.
        editText.getText().insert(2, "x");
        assertEquals("*****", shown());
        editText.setText("z");
        assertEquals("*", shown());
        mask.detach();
        // detach must remove every UpdateLayout span the mask placed on the text.
        assertEquals(0, editText.getText().getSpans(0, editText.length(), android.text.style.UpdateLayout.class).length);
    }
}

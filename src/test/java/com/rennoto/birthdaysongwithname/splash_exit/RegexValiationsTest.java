/*
 * Checks that RegexValiations.hasText trims the text. Empty or blank input fails and sets the
 * error "Required"; any real text passes and clears that error.
 */
package com.rennoto.birthdaysongwithname.splash_exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegexValiationsTest {

    @Test
    public void blankAndSpacesFailWithRequiredAndTextClearsTheError() {
        // A new field starts empty, which counts as missing.
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        assertFalse(RegexValiations.hasText(field));
        assertEquals("Required", field.getError().toString());

        // Only spaces still count as blank.
        field.setText("   ");
        assertFalse(RegexValiations.hasText(field));
        assertEquals("Required", field.getError().toString());

        // Surrounding spaces are allowed, and a passing check removes the earlier error.
        field.setText(" Anna ");
        assertTrue(RegexValiations.hasText(field));
        assertNull(field.getError());
    }
}

/*
 * Shows or hides the text of a password field as a compound button toggles. Checked switches the
 * field to plain text, and unchecked switches it back to password input.
 */
package pl.allelin.p24lib;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final private EditText inputField;

    PasswordVisibilityListener(TransferActivity activity, EditText inputField) {
        this.inputField = inputField;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // After the input type changes, puts the cursor after the last character.
        inputField.setSelection(inputField.getText().length());
    }
}

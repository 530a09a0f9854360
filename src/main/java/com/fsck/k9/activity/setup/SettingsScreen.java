/*
 * Gives the settings screens one pattern. onCreate resolves the account, builds a scrolling column
 * and calls the subclass's fields, whose helpers each add a widget and queue a write action for
 * it. Every pause runs all writes in the order the fields were added, then save, so save sees the
 * edited values.
 */
package com.fsck.k9.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.*;

import com.fsck.k9.a_2;
import com.fsck.k9.activity.SimpleScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The settings screens' pattern: a column of fields, tagged with their labels, that write their values back on pause. */
public abstract class SettingsScreen extends SimpleScreen {
    private final List<Runnable> writes = new ArrayList<>();
    private LinearLayout column;
    protected a_2 account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = com.fsck.k9.k.a(this).a(getIntent().getStringExtra(EXTRA_ACCOUNT));
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
        // This must run after column exists, because every helper adds to it.
        fields();
    }

    protected abstract void fields();

    /** Stores what the fields wrote. */
    protected abstract void save();

    @Override
    protected void onPause() {
        super.onPause();
        writes.forEach(Runnable::run);
        save();
    }

    protected void check(CharSequence label, boolean value, Consumer<Boolean> write) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(value);
        box.setTag(label);
        // Label 0 means no heading above the box, since the box's own text already names it.
        add(0, box, () -> write.accept(box.isChecked()));
    }

    protected void text(int label, Object value, int inputType, Consumer<String> write) {
        EditText edit = new EditText(this);
        edit.setInputType(inputType);
        // null shows as empty and any other value as its string, so port 993 shows as "993".
        edit.setText(value == null ? "" : "" + value);
        add(label, edit, () -> write.accept(edit.getText().toString()));
    }

    protected <T> void choice(int label, T[] values, T current, Consumer<T> write) {
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values));
        // A current value that is not in the list gives index -1, which selects the first entry
        // instead.
        spinner.setSelection(Math.max(0, Arrays.asList(values).indexOf(current)));
        add(label, spinner, () -> write.accept(values[spinner.getSelectedItemPosition()]));
    }

    private void add(int label, View field, Runnable write) {
        if (label != 0) {
            field.setTag(label);
            TextView view = new TextView(this);
            view.setText(label);
            column.addView(view);
        }
        column.addView(field);
        writes.add(write);
    }
}

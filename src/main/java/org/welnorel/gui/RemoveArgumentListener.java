/*
 * Deletes one space-separated word from the command input and sets the caret at the place of the
 * removal. With the caret inside the text, the word under it is cut together with one adjoining
 * space. With the caret at the end, a regex strips the trailing argument.
 */
package org.welnorel.gui;

import android.view.View;

final class RemoveArgumentListener implements View.OnClickListener {
    final MainActivity activity;
    /**
     * Bounds of the word being removed, kept between clicks.
     */
    private int word_from;
    private int word_to;

    @Override
    public final void onClick(View v) {
        int caretPosition = this.activity.commandInput.getSelectionStart();
        final String[] words;
        String input = this.activity.commandInput.getText().toString();
        if (caretPosition != input.length()) {
            // remove the word under the caret
            // The limit keeps trailing empty words, so a caret among trailing spaces still finds one.
            words = input.split(" ", -1);
            int weight = 0;
            for (String i : words) {
                word_from = weight;
                // weight is the start of the next word. For "ab cd" with caret 4, "ab" gives
                // weight 3 and "cd" gives 6 > 4, so word_from is 3 and word_to is 5.
                weight += i.length() + 1;
                if (weight > caretPosition) {
                    // At caret 0 the space after the first word is cut instead, because there is
                    // no space before it: "ab cd" becomes "cd".
                    word_to = caretPosition == 0 ? weight : weight - 1;
                    break;
                }
            }
            if (word_to > input.length()) word_to = input.length();
            // Cutting from word_from - 1 also drops the space in front of the word: "ab cd" with
            // caret 4 becomes "ab".
            input = input.substring(0, word_from == 0 ? 0 : word_from - 1) + input.substring(word_to, input.length());
            // The word's start can lie past the shortened text (3 > 2 in the "ab" example), so it
            // is clamped to keep setSelection in range.
            if (word_from > input.length()) word_from = input.length();

        } else {
            // caret at the end: remove the last argument
            input = input.replaceFirst("[- ffmpegfor\n][*\\S*]* *$", "");
            word_from = input.length();
        }
        this.activity.commandInput.setText(input);
        this.activity.commandInput.setSelection(word_from);
    }

    RemoveArgumentListener(final MainActivity activity) {
        word_from = 0;
        word_to = 0;
        this.activity = activity;

    }
}

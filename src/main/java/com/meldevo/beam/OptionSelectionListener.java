package com.meldevo.beam;

/**
 * Hears the choice made in an OptionsPickerFragment: the chosen index with the picker's tag, and
 * the picker closing (before the choice when it is removed at once) and finished (after its
 * fade-out).
 */
public interface OptionSelectionListener {

    void onOptionSelected(int index, int tag);

    default void onPickerClosing() {}

    default void onFinished() {}
}

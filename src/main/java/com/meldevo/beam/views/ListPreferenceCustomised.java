package com.meldevo.beam.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * This preference launches a dialog that displays a list of items to
 * choose from. When a CallBack is set, each row of the list is created
 * by that CallBack.
 *
 */
public class ListPreferenceCustomised extends ListPreference {

    /**
     * The adapter reads entries and values from this preference each time it is asked, so it
     * always reflects the current arrays rather than a copy taken at construction.
     */
    private final AdapterCustomised     adapter = new AdapterCustomised(this);

    /**
     * Index into the entry arrays of the row picked in the custom dialog; -1 when the current
     * value matches no entry.
     */
    private int                         selectedIndex;
    // Here we store a reference to the callback object (which will have
    // its createItemView method called to get a fully customized view for each row)
    CallBack callBack;

    /**
     * A listener that gets notified of the creation of List Items
     *
     */
    public interface CallBack {
        /**
         * The purpose of this method is to return a View for a specific
         * Preference Row (and can and should use the provided contents
         * which describe most of the View content).
         *
         * @param rowNumber             The row ID for this entry, 0-based
         * @param rowTitle              The "human readable" row terminology
         * @param rowValue              The value for this row, used to determine selection
         * @param rowSelected           Whether this row is "selected",
         *                              as an alternative to check the rowValue against
         *                              the preference value
         * @return                      The View to use for this specific row
         */
        View createItemView(final int rowNumber,
                            final Object rowTitle,
                            final Object rowValue,
                            final boolean rowSelected);
    }

    public ListPreferenceCustomised(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceCustomised(Context context) {
        super(context);
    }

    /**
     * Register the Preference's CallBack listener. Without it the
     * default ListPreference dialog is shown.
     *
     * @param callBack
     *           The CallBack that will be used to create each of the
     *           ListItem's View
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Prepare the dialog builder to be shown when the preference is clicked.
     * Use a custom adapter to display the entries in the list.
     * @param builder The dialog builder to prepare.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Without a CallBack nothing here runs and the stock ListPreference dialog and selection
        // handling are used unchanged.
        if (callBack != null) {
            CharSequence[] entries = getEntries();
            CharSequence[] entryValues = getEntryValues();

            if (entries == null || entryValues == null) {
                throw new IllegalStateException(
                        "ListPreference requires an entries array and an entryValues array.");
            }

            // Create a list item click listener
            selectedIndex = findIndexOfValue(getValue());
            // The adapter's rows call back into selectEntry, so one tap both records the choice
            // and closes the dialog.
            builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectEntry(which);
                }
            });
            // No positive button is shown, because a tap on a row already commits the choice.
            builder.setPositiveButton(null, null);
        }

        // Called after the custom setup so the base class still applies its title and other
        // builder settings.
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Records the tapped row, then reports a positive close so onDialogClosed stores the value
     * before the dialog is dismissed.
     */
    private void selectEntry(int index) {
        selectedIndex = index;
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    /**
     * Notify the Listener that the state of the preference has changed.
     * @param positiveResult Determines if the dialog has finished with a positive result.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The base class runs first; the value it handles comes from its own selection state, so
        // the CallBack path below sets the chosen value itself.
        super.onDialogClosed(positiveResult);

        if (callBack != null) {
            // The return value is unused.
            getEntries();
            CharSequence[] entryValues = getEntryValues();

            // A negative result or an unmatched index leaves the stored value as it was.
            if (positiveResult && selectedIndex >= 0 && entryValues != null) {
                String value = entryValues[selectedIndex].toString();

                // The change listener can veto the new value, in which case setValue is skipped.
                if (callChangeListener(value)) {
                    setValue(value);
                }
            }
        }
    }

    /**
     * The custom adapter (used to provide the list of custom views)
     *
     */
    static class AdapterCustomised extends BaseAdapter {

        final ListPreferenceCustomised owner;

        AdapterCustomised(ListPreferenceCustomised listPreference) {
            this.owner = listPreference;
        }

        /**
         * Get the number of Entries in this AdapterCustomised
         *
         * @return the number of Items in this AdapterCustomised
         */
        public int getCount() {
            // Relies on the entries array being set, as onPrepareDialogBuilder requires before
            // this adapter is used.
            return owner.getEntries().length;
        }

        /**
         * Get the entry at the given position
         *
         * @param position
         *          The specific to get
         * @return
         *          The item (at this position)
         */
        public Object getItem(int position) {
            return owner.getEntries()[position];
        }

        /**
         * Get the view for the item at the given position
         *
         * @param position
         *            The specific to get
         * @param convertView
         *            The current view to display for this item
         * @param parent
         *            The parent of this view
         * @return The view to display for this item
         */
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Defer all of the creation and set up to the owning Preference
            // (which itself defers it to the callback)
            final boolean isChecked = owner.getEntryValues()[position].toString().equals(owner.getValue());
            // A new row view is built on every call; convertView is never reused, so the CallBack
            // must return a fresh view each time.
            final View itemView = owner.callBack.createItemView(
                    position,
                    owner.getEntries()[position],
                    owner.getEntryValues()[position],
                    isChecked);
            // The click is handled on the row view itself, so selection works whatever the
            // CallBack's view does with its own children.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    owner.selectEntry(position);
                }
            });
            // Overrides any background the CallBack set, so rows show the standard pressed
            // highlight.
            itemView.setBackgroundResource(android.R.drawable.list_selector_background);
            return itemView;
        }

        /**
         * The identifier for the row (in our case, the row ID matches the
         * position of the row in the list)
         *
         * @param position
         *           The specified position to check
         * @return
         *           The row ID
         */
        public long getItemId(int position) {
            return position;
        }
    }
}

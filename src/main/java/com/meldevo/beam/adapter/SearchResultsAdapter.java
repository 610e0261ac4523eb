/*
 * Shows mixed search results in one RecyclerView with sticky section headers. Typing, creating and
 * binding each row is passed to an AdapterDelegatesManager holding one delegate per view type,
 * each built with the same activity and query. The sticky header methods map each position's view
 * type to a header id, so rows of one kind share a header, and they pick the header title from the
 * same view type.
 */
package com.meldevo.beam.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.delegates.core.AdapterDelegatesManager;
import com.stickyheaders.core.StickyHeaderAdapter;
import com.technologyservices.cme.R;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter {

    private List<Object> items;
    private LayoutInflater inflater;
    private AdapterDelegatesManager<List<Object>> delegate;

    public SearchResultsAdapter(final Activity activity, List<Object> items, final String query) {
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.delegate = new AdapterDelegatesManager<>();
        // The numbers are the view types. getHeaderId and bindHeaderText test the same numbers, so
        // a change here must be matched there.
        this.delegate
                .addDelegate(2, new ChatHistoryAdapterDelegate(activity, query))
                .addDelegate(4, new GroupChatHistoryDelegate(activity, query))
                .addDelegate(1, new GlobalCallsAdapterDelegate(activity, query))
                .addDelegate(0, new ContactsAdapterDelegate(activity, query));
    }

    @Override
    public long getHeaderId(int position) {
        // Example: types 1 and 0 return their own ids, while types 2 and 4 both return 2 and so
        // share one header.
        int viewType = getItemViewType(position);

        // Dialer and contact rows keep their own header; every other row falls under the chat header
        if (viewType == 1) {
            return viewType;
        } else if (viewType == 0) {
            return viewType;
        }
        return 2L;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.contact_picker_row_header, parent, false));
    }

    @Override
    public void bindHeaderText(RecyclerView.ViewHolder holder, int position) {
        // Titles follow the view type at the position: 2 gives chat history, 1 gives dialer, and
        // any other type gives contacts.
        int viewType = getItemViewType(position);
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        if (viewType == 2) {
            headerHolder.title.setText(R.string.home_chat_history_text);
        } else if (viewType == 1) {
            headerHolder.title.setText(R.string.home_dialer_text);
        } else {
            headerHolder.title.setText(R.string.home_contacts_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.onBindViewHolder(items, position, holder);
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list passed to the constructor, so that list must not be
        // null.
        return items.size();
    }
}

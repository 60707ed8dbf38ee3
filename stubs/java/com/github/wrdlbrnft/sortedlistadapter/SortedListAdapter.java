// A stand-in for the SortedListAdapter library (com.github.wrdlbrnft:sorted-list-adapter), because it
// is not served by Maven Central: a RecyclerView adapter over androidx's SortedList, kept in the
// order of a comparator, with only the members the app calls.
package com.github.wrdlbrnft.sortedlistadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class SortedListAdapter<T extends SortedListAdapter.ViewModel>
        extends RecyclerView.Adapter<SortedListAdapter.ViewHolder<? extends T>> {

    /** An item of the list: tells whether another item is the same one and whether it looks the same. */
    public interface ViewModel {
        <T> boolean isSameModelAs(T model);

        <T> boolean isContentTheSameAs(T model);
    }

    public abstract static class ViewHolder<T extends ViewModel> extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        final void bind(@NonNull T item) {
            performBind(item);
        }

        protected abstract void performBind(@NonNull T item);
    }

    /** Collects changes to the list; commit applies them in one batch. */
    public interface Editor<T> {
        /**
         * Only replaceAll is offered here, while the library's Editor also has add, remove and
         * removeAll.
         */
        Editor<T> replaceAll(@NonNull List<T> items);

        void commit();
    }

    private final LayoutInflater mInflater;
    private final SortedList<T> mSortedList;

    public SortedListAdapter(@NonNull Context context, @NonNull Class<T> itemClass, @NonNull final Comparator<T> comparator) {
        mInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<>(itemClass, new SortedListAdapterCallback<T>(this) {
            @Override
            public int compare(T a, T b) {
                return comparator.compare(a, b);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.isContentTheSameAs(newItem);
            }

            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                return item1.isSameModelAs(item2);
            }
        });
    }

    @NonNull
    protected abstract ViewHolder<? extends T> onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType);

    @NonNull
    @Override
    public final ViewHolder<? extends T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(mInflater, parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(@NonNull ViewHolder<? extends T> holder, int position) {
        ((ViewHolder<T>) holder).bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }

    public T getItem(int position) {
        return mSortedList.get(position);
    }

    public Editor<T> edit() {
        return new Editor<T>() {
            private final List<Runnable> mActions = new ArrayList<>();

            @Override
            public Editor<T> replaceAll(@NonNull final List<T> items) {
                mActions.add(() -> mSortedList.replaceAll((Collection<T>) new ArrayList<>(items)));
                return this;
            }

            @Override
            public void commit() {
                mSortedList.beginBatchedUpdates();
                for (Runnable action : mActions) action.run();
                mSortedList.endBatchedUpdates();
                mActions.clear();
            }
        };
    }
}

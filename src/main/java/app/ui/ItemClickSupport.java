/*
 * Routes clicks and long clicks on a RecyclerView's child views to item-level listeners that
 * receive the clicked item's adapter position. One instance is stored in the RecyclerView's tag,
 * so get returns the same object on later calls. The attach-state listener installs the internal
 * handlers on each child as it attaches, but only for listeners already set at that moment.
 * Listeners should therefore be set before children attach.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.crypto.news.Apps.R;

public class ItemClickSupport {


    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View v);
    }


    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }


    public final RecyclerView recyclerView;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    public View.OnClickListener internalClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getChildViewHolder maps the clicked child back to its holder. getAdapterPosition
                // may be RecyclerView.NO_POSITION (-1) while an adapter update is pending, and
                // that value is passed on unchanged.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                onItemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };


    public View.OnLongClickListener internalLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The item listener's return value decides whether the long click is consumed.
                return onItemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            // With no listener, the long click is left unconsumed.
            return false;
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener internalAttachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (onItemClickListener != null) {
                view.setOnClickListener(internalClickListener);
            }

            if (onItemLongClickListener != null) {
                view.setOnLongClickListener(internalLongClickListener);
            }
        }

        // Nothing is undone on detach, so a detached view keeps its handlers.
        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is what lets get find this instance later instead of registering a second attach
        // listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(internalAttachListener);
    }


    // Reuses the instance stored in the view's tag, or attaches a new one.
    public static ItemClickSupport get(RecyclerView recyclerView) {
        ItemClickSupport instance = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (instance == null) {
            // The constructor stores the new instance in the tag itself.
            instance = new ItemClickSupport(recyclerView);
        }
        return instance;
    }


    /**
     * Returns this for chaining. Setting null stops dispatch, but views already given the handler
     * keep it.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }


    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }
}

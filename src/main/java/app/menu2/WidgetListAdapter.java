/*
 * Shows a list of Ringtone entries by file name, one tappable row each, and reports taps to a
 * WidgetClickListener by adapter position. The list starts unset and is replaced as a whole
 * through setWidgets, which rebinds every row. Until a list is set, the adapter shows nothing.
 */
package app.menu2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.eldaza.apps.data.Ringtone;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetListAdapter extends RecyclerView.Adapter<WidgetListAdapter.WidgetViewHolder> {
    /**
     * Null until setWidgets is called, and kept as passed rather than copied.
     */
    private List<Ringtone> widgets;
    /**
     * May be null, and then taps are ignored.
     */
    private final WidgetClickListener listener;

    public interface WidgetClickListener {
        void onItemSelected(int position);
    }

    public static final class WidgetViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final WidgetClickListener listener;

        public WidgetViewHolder(View itemView, WidgetClickListener listener) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // findViewById gives null if the layout lacks this id, so binding checks the view
            // before using it.
            this.nameView = itemView.findViewById(R.id.txtWidgetName);
            this.listener = listener;
            itemView.setOnClickListener(view -> {
                WidgetViewHolder.onWidgetClicked(this, view);
            });
        }

        /**
         * Uses the position at tap time, which is RecyclerView.NO_POSITION (-1) for a row being
         * removed.
         */
        private static final void onWidgetClicked(WidgetViewHolder widgetViewHolder, View view) {
            Intrinsics.checkNotNullParameter(widgetViewHolder, "this$0");
            WidgetClickListener listener = widgetViewHolder.listener;
            if (listener != null) {
                listener.onItemSelected(widgetViewHolder.getAdapterPosition());
            }
        }

        public final TextView getNameView() {
            return this.nameView;
        }
    }

    public WidgetListAdapter(WidgetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Looks the entry up by the holder's current adapter position. A missing list or an
        // out-of-range position leaves the row's text unchanged.
        Ringtone item = getWidgetAt(holder.getAdapterPosition());
        if (item != null) {
            TextView nameView = holder.getNameView();
            if (nameView != null) {
                nameView.setText(item.getFileName());
            }
        }
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_list_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(root, "root");
        return new WidgetViewHolder(root, this.listener);
    }

    public final void setWidgets(List<Ringtone> widgets) {
        this.widgets = widgets;
        // Rebinds every row, since the new list may differ in any entry or in length.
        notifyDataSetChanged();
    }

    public final Ringtone getWidgetAt(int position) {
        List<Ringtone> list = this.widgets;
        // Returns null when no list is set or when the position is negative or at or past the end.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set.
        List<Ringtone> list = this.widgets;
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}

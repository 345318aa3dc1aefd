/*
 * Feeds a RecyclerView from a mixed list of Ringtone rows, native-ad placeholders and a more-apps
 * footer, choosing a view type per entry, inflating a matching holder and binding it. Holders pass
 * taps to one RingtoneActionListener, using the row's adapter position. The host reports the
 * playing row through setSelectedPosition, which rebinds the old and new rows. The selected row
 * gets view type 3 and a looping play/stop animation, while other ringtone rows stop any animation
 * still running. Ad rows ask the shared AdFetcher for an ad only while the network is connected.
 */
package app.menu2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bestappsfree.musicringtonesfreedownload.R;

import java.util.List;

import app.ads.AdFetcher;
import app.ads.MediaUtils;
import app.menu.NativeAdListener;
import com.eldaza.apps.data.Ringtone;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RingtoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final Companion companion = new Companion(null);
    private final Context context;
    /**
     * Stored as passed, without copying, and only read here, so the caller must notify the adapter
     * after changing it.
     */
    private final List<Object> items;
    /**
     * May be null, and then every holder ignores taps.
     */
    private final RingtoneActionListener listener;
    /**
     * One loader shared by every ad row, built from the native ad unit id string resource.
     */
    private AdFetcher nativeAdLoader;
    /**
     * Adapter position of the playing ringtone, or -1 when none is selected.
     */
    private int selectedPosition;

    /**
     * Receives taps as adapter positions, which can be RecyclerView.NO_POSITION (-1) while a row
     * is being removed or laid out again.
     */
    public interface RingtoneActionListener {
        void onItemClick(int position);

        void onMoreAppsClick();

        void onPlayStopClick(int position);

        void onOptionClick(int position);
    }

    /**
     * Empty marker placed in the item list where a native ad row should appear.
     */
    public static final class NativeAdItem {
    }

    /**
     * Empty marker placed in the item list for the more-apps footer row.
     */
    public static final class MoreAppsItem {
    }

    public RingtoneListAdapter(Context context, List<? extends Object> recyclerViewItems, RingtoneActionListener listener) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(recyclerViewItems, "recyclerViewItems");
        this.context = context;
        this.items = (List) recyclerViewItems;
        this.listener = listener;
        String nativeAdUnitId = context.getString(R.string.native_ad_id);
        Intrinsics.checkNotNullExpressionValue(nativeAdUnitId, "context.getString(R.string.native_ad_id)");
        this.nativeAdLoader = new AdFetcher(nativeAdUnitId);
        this.selectedPosition = -1;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultArgs) {
            this();
        }
    }

    /**
     * Holds one ringtone row. Views are looked up and click handlers attached once here, so
     * rebinding only changes the text and the animation.
     */
    public static final class RingtoneViewHolder extends RecyclerView.ViewHolder {
        private final LottieAnimationView playStopButton;
        private final TextView songNameView;
        private ImageView optionButton;
        private final RingtoneActionListener listener;

        public RingtoneViewHolder(View itemView, RingtoneActionListener listener) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View songNameLayout = itemView.findViewById(R.id.songname);
            Intrinsics.checkNotNullExpressionValue(songNameLayout, "itemView.findViewById(R.id.songname)");
            this.songNameView = (TextView) songNameLayout;
            View playStopLayout = itemView.findViewById(R.id.btnPlayStop);
            Intrinsics.checkNotNullExpressionValue(playStopLayout, "itemView.findViewById(R.id.btnPlayStop)");
            this.playStopButton = (LottieAnimationView) playStopLayout;
            View optionLayout = itemView.findViewById(R.id.ringtoneOption);
            Intrinsics.checkNotNullExpressionValue(optionLayout, "itemView.findViewById(R.id.ringtoneOption)");
            this.optionButton = (ImageView) optionLayout;
            this.listener = listener;
            if (this.playStopButton != null) {
                this.playStopButton.setOnClickListener(view -> {
                    RingtoneViewHolder.onPlayStopClicked(this, view);
                });
            }
            itemView.setOnClickListener(view -> {
                RingtoneViewHolder.onItemClicked(this, view);
            });
            if (this.optionButton != null) {
                this.optionButton.setOnClickListener(view -> {
                    RingtoneViewHolder.onOptionClicked(this, view);
                });
            }
        }

        /**
         * Reads the position at tap time rather than at bind time, so the listener gets the row's
         * current index even after items move.
         */
        private static final void onPlayStopClicked(RingtoneViewHolder ringtoneViewHolder, View view) {
            Intrinsics.checkNotNullParameter(ringtoneViewHolder, "this$0");
            RingtoneActionListener listener = ringtoneViewHolder.listener;
            if (listener != null) {
                listener.onPlayStopClick(ringtoneViewHolder.getAdapterPosition());
            }
        }

        private static final void onItemClicked(RingtoneViewHolder ringtoneViewHolder, View view) {
            Intrinsics.checkNotNullParameter(ringtoneViewHolder, "this$0");
            RingtoneActionListener listener = ringtoneViewHolder.listener;
            if (listener != null) {
                listener.onItemClick(ringtoneViewHolder.getAdapterPosition());
            }
        }

        private static final void onOptionClicked(RingtoneViewHolder ringtoneViewHolder, View view) {
            Intrinsics.checkNotNullParameter(ringtoneViewHolder, "this$0");
            RingtoneActionListener listener = ringtoneViewHolder.listener;
            if (listener != null) {
                listener.onOptionClick(ringtoneViewHolder.getAdapterPosition());
            }
        }

        public final TextView getSongNameView() {
            return this.songNameView;
        }

        public final LottieAnimationView getPlayStopButton() {
            return this.playStopButton;
        }
    }

    public static final class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        private final RingtoneActionListener listener;

        /**
         * The whole footer view is the tap target, and it reports no position.
         */
        public MoreAppsViewHolder(View itemView, RingtoneActionListener listener) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.listener = listener;
            itemView.setOnClickListener(view -> {
                MoreAppsViewHolder.onFooterClicked(this, view);
            });
        }

        private static final void onFooterClicked(MoreAppsViewHolder moreAppsViewHolder, View view) {
            Intrinsics.checkNotNullParameter(moreAppsViewHolder, "this$0");
            RingtoneActionListener listener = moreAppsViewHolder.listener;
            if (listener != null) {
                listener.onMoreAppsClick();
            }
        }
    }

    /**
     * Sets the song name, then either starts the selected row's looping animation or stops a
     * leftover one, because a recycled holder can still be animating from the row it showed
     * before.
     */
    private final void bindRingtone(Ringtone ringtone, RingtoneViewHolder holder) {
        TextView songNameView = holder.getSongNameView();
        if (songNameView != null) {
            songNameView.setText(ringtone.getFileName());
        }
        // Compares the holder's current adapter position, not the bind argument, with the
        // selection.
        if (holder.getAdapterPosition() == this.selectedPosition) {
            // Loop the play animation of the selected item until it ends
            LottieAnimationView playStopButton = holder.getPlayStopButton();
            if (playStopButton != null) {
                // Limits playback to frames 3 through 43 of the Lottie composition.
                playStopButton.setMinAndMaxFrame(3, 43);
            }
            if (playStopButton != null) {
                // Repeating forever, forward then backward, the animation loops until it is
                // stopped.
                playStopButton.setRepeatCount(LottieDrawable.INFINITE);
            }
            if (playStopButton != null) {
                playStopButton.setRepeatMode(LottieDrawable.REVERSE);
            }
            if (playStopButton != null) {
                playStopButton.playAnimation();
            }
            if (playStopButton != null) {
                // Asks the view system to keep this view out of normal recycling while it
                // animates. ResetTransientStateListener clears the flag again.
                playStopButton.setHasTransientState(true);
            }
            if (playStopButton != null) {
                playStopButton.addAnimatorListener(new ResetTransientStateListener(holder));
                return;
            }
            return;
        }
        // An unselected row stops any running animation, so a recycled view does not keep looping.
        if (holder.getPlayStopButton().isAnimating()) {
            holder.getPlayStopButton().cancelAnimation();
        }
    }

    /**
     * Returns null for positions outside 0..size-1 and for ad or footer entries. For example, with
     * five items, both position 5 and position -1 give null.
     */
    public final Ringtone getRingtoneAt(int position) {
        Object item;
        boolean inRange = true;
        if (position < 0 || position >= this.items.size()) {
            inRange = false;
        }
        if (inRange && (item = this.items.get(position)) instanceof Ringtone) {
            return (Ringtone) item;
        }
        return null;
    }

    /**
     * Refreshes both the old and the new row so their view types switch between 0 and 3. For
     * example, moving from 2 to 5 notifies 2 and then 5, and passing -1 refreshes only the old
     * row.
     */
    public final void setSelectedPosition(int position) {
        int previousSelected = this.selectedPosition;
        this.selectedPosition = position;
        if (previousSelected != -1) {
            notifyItemChanged(previousSelected);
        }
        int currentSelected = this.selectedPosition;
        if (currentSelected != -1) {
            notifyItemChanged(currentSelected);
        }
    }

    // 0: ringtone, 3: selected ringtone, 1: native ad, 4: footer
    @Override
    public int getItemViewType(int position) {
        // Entries of any class other than the three shown also fall back to type 0.
        Object obj = this.items.get(position);
        if (obj instanceof Ringtone) {
            return position != this.selectedPosition ? 0 : 3;
        }
        if (obj instanceof NativeAdItem) {
            return 1;
        }
        return obj instanceof MoreAppsItem ? 4 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        int viewType = getItemViewType(position);
        Object item = this.items.get(position);
        // Types 0 and 3 fall through to bindRingtone, while a type 4 footer needs no binding and
        // returns here.
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 3) {
                    return;
                }
            } else if (MediaUtils.INSTANCE.isNetworkConnected(this.context)) {
                AdFetcher adFetcher = this.nativeAdLoader;
                if (adFetcher != null) {
                    adFetcher.loadAd(this.context, (NativeAdListener) holder);
                }
                ((NativeAdListener) holder).show();
                return;
            } else {
                ((NativeAdListener) holder).hide();
                return;
            }
        }
        bindRingtone((Ringtone) this.items.get(position), (RingtoneViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Types 0 and 3 share the ringtone layout, type 1 gets the ad layout, and any other type
        // gets the footer.
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 3) {
                    View menuItemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_app_footer, viewGroup, false);
                    Intrinsics.checkNotNullExpressionValue(menuItemLayoutView, "menuItemLayoutView");
                    return new MoreAppsViewHolder(menuItemLayoutView, this.listener);
                }
            } else {
                View nativeLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_native_ad, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(nativeLayoutView, "nativeLayoutView");
                return new NativeAdListener(nativeLayoutView);
            }
        }
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ringtone_list_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(layoutView, "from(viewGroup.context).\u2026t_item, viewGroup, false)");
        return new RingtoneViewHolder(layoutView, this.listener);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}

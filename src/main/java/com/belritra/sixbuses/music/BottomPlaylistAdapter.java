/*
 * Keeps a RecyclerView of the play queue in step with the player service. Rows are bound from a
 * list the caller owns, the playing row is found by comparing its file id with the service's
 * current track, and every player or playlist event ends in a posted full redraw. A delete goes to
 * the playlist table first, and the table's callback then removes the entry from the player's list
 * and refills the shared list from it. removePlaylistListener unregisters the adapter from both
 * the player's list and the table.
 */
package com.belritra.sixbuses.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.music.player.status.PlayLifeCycle;

import java.util.List;

/**
 * The play queue of the bottom sheet: the playing track is marked, a tap plays a track, the
 * delete icon takes it out of the playlist. The adapter follows the player (PlayLifeCycle) and
 * the playlist table (PlaylistListener) while registered; removePlaylistListener ends that.
 */
public class BottomPlaylistAdapter extends RecyclerView.Adapter<BottomPlaylistAdapter.ViewHolder>
        implements PlayLifeCycle, DataBaseManager.PlaylistListener {

    private RecyclerView mRv;
    /**
     * Shared with the caller: onRemovePlaylistItem clears and refills this same list object, so
     * the caller sees the new queue without getting a new reference.
     */
    private List<MusicContent.MusicItem> mList;
    private onDeleteListener mDeleteListener;
    private PlayerServicePlus mPlayerService;

    public BottomPlaylistAdapter(RecyclerView recyclerView, List<MusicContent.MusicItem> list,
                                 onDeleteListener deleteListener, PlayerServicePlus playerService) {
        this.mRv = recyclerView;
        this.mList = list;
        this.mDeleteListener = deleteListener;
        this.mPlayerService = playerService;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MusicContent.MusicItem item = mList.get(position);
        // Rows are matched by library file id, not by playlist id, so two queue entries for the
        // same file would both show the playing mark.
        MusicContent.MusicItem current = mPlayerService.getPlayList().getCurrentMusic();
        boolean isCurrent = current != null && current.getFileId() == item.getFileId();
        holder.state.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
        // The icon is set on every row and follows the player's state; the visibility above
        // decides which row actually shows it.
        holder.state.setImageResource(mPlayerService.isPlaying() ? R.drawable.ic_pause_blue : R.drawable.ic_play_blue);
        holder.title.setText(item.getTitle());
        holder.duration.setText(item.getDuration());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redraw after the play request moves the mark at once; the lifecycle
                // callbacks redraw again as the player changes state.
                mPlayerService.playMusic(item);
                notifyChanged();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playlist table tells every listener, this adapter included (onRemovePlaylistItem).
                DataBaseManager.Instance(mRv.getContext()).removeFromPlaylist(item.getId(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Redraws the rows (the playing mark) on the main thread.
     */
    public void notifyChanged() {
        // post queues the redraw behind any layout pass in progress, since RecyclerView does not
        // allow notifyDataSetChanged while it is computing a layout.
        mRv.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void removePlaylistListener() {
        mPlayerService.getPlayList().removeLifeCycle(this);
        DataBaseManager.Instance(mRv.getContext()).removePlayListListener(this);
    }

    /**
     * Takes the entry out of the queue too; an emptied queue is handed to the delete listener.
     */
    @Override
    public void onRemovePlaylistItem(int playlistId, boolean playNext) {
        MusicPlayerList playList = mPlayerService.getPlayList();
        playList.removeMusic(playlistId, false, playNext);
        // The list is rebuilt from the player's list instead of dropping one row, so positions
        // stay in step with the queue whatever removeMusic actually removed.
        mList.clear();
        mList.addAll(playList.getPlayList());
        notifyDataSetChanged();
        if (mDeleteListener == null) {
            return;
        }
        // Example: deleting the only track leaves mList empty, so delete() is called instead of
        // refreshNum().
        if (mList.isEmpty()) {
            mDeleteListener.delete();
        } else {
            mDeleteListener.refreshNum();
        }
    }

    /**
     * This and the remaining playlist and player callbacks carry nothing the rows use; each one
     * only schedules a full redraw so the mark and the icon follow the service.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean isPlay) {
        notifyChanged();
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> fileItems, int playIndex) {
        notifyChanged();
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
        notifyChanged();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem next) {
        notifyChanged();
    }

    @Override
    public void onPlaylistMultiRemove(List audios) {
        notifyChanged();
    }

    @Override
    public void lifePrepare() {
        notifyChanged();
    }

    @Override
    public void lifeInit(int playerId) {
        notifyChanged();
    }

    @Override
    public void lifePlay(int duration, int currentPosition) {
        notifyChanged();
    }

    @Override
    public void lifePause() {
        notifyChanged();
    }

    @Override
    public void lifeError(Exception e) {
        notifyChanged();
    }

    @Override
    public void lifeCancelAll() {
        notifyChanged();
    }

    @Override
    public void lifeReset() {
        notifyChanged();
    }

    /**
     * Views are looked up once per row and reused on each rebind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView state;
        TextView title;
        TextView duration;
        ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            state = itemView.findViewById(R.id.iv_track_state);
            title = itemView.findViewById(R.id.tv_track_title);
            duration = itemView.findViewById(R.id.tv_track_duration);
            delete = itemView.findViewById(R.id.iv_track_delete);
        }
    }

    public interface onDeleteListener {
        /**
         * The last track was removed.
         */
        void delete();

        /**
         * The number of tracks changed.
         */
        void refreshNum();
    }
}

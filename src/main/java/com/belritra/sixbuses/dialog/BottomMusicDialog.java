/*
 * Shows the current play queue in a full-screen bottom dialog where the user can close it, delete
 * items or clear the whole queue. After construction, the host must call init before showDialog.
 * init builds the shared list and the adapter and registers the adapter with the player's playlist
 * and with DataBaseManager. showDialog copies the queue from the MusicPlayerList singleton into
 * that list and switches between the count-plus-list view and the empty text. An event with code
 * 10007 repeats that copy on the main thread, and dismiss removes the adapter's playlist listener.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.decoration.RecyclerViewDivider;
import com.belritra.sixbuses.custom.radius.RadiusLinearLayout;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.music.BottomPlaylistAdapter;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.PlayerActivity;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.PixelUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomMusicDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Host activity; the confirm dialog is built on it and clearAllPlaylist finishes it.
     */
    private Activity context;
    private RecyclerView mRv;
    /**
     * Backing list shared with the adapter; created in initRv and refilled in place by
     * initPlaylistData, so the adapter keeps the same reference.
     */
    private List<MusicContent.MusicItem> list;
    private BottomPlaylistAdapter mAdapter;

    private RelativeLayout mRl;
    private RadiusLinearLayout mContent;
    private FrameLayout mRlNum;
    private CustomTextView mTvNum;
    private TextView mTvEmpty;
    private ImageView mIvClear;
    private CustomTextView mTvClose;
    private PlayerServicePlus playerService;

    public BottomMusicDialog(Activity context, PlayerServicePlus playerService) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
        this.playerService = playerService;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase event) {
        // Only code 10007 is handled; any other code is ignored.
        switch (event.getCode()) {
            case 10007:
                initPlaylistData();
                break;
        }
    }


    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_music, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mRl = view.findViewById(R.id.rl_parent);
        mContent = view.findViewById(R.id.content);

        mRlNum = view.findViewById(R.id.rl_num);
        mTvNum = view.findViewById(R.id.tv_num);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        mIvClear = view.findViewById(R.id.iv_clear);
        mTvClose = view.findViewById(R.id.tv_close);

        // Looked up through the dialog rather than the inflated view, which works because
        // setContentView has already attached the view.
        mRv = findViewById(R.id.tracks);

        mRl.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        // The content panel gets a listener with no matching case in onClick, so it consumes taps
        // and a tap inside the panel never reaches rl_parent to dismiss the dialog.
        mContent.setOnClickListener(this);

    }

    /**
     * Must run once before showDialog, because initPlaylistData uses the list and adapter created
     * here.
     */
    public void init() {
        initRv(context);

    }

    private void initRv(Context context) {
        list = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(context));
        // The delete callback sends event 10004, clears the playlist and cancels the notification.
        // Only when the host is a PlayerActivity does it also dismiss this dialog, finish the
        // activity and detach the adapter from the playlist.
        mAdapter = new BottomPlaylistAdapter(mRv, list, new BottomPlaylistAdapter.onDeleteListener() {
            @Override
            public void delete() {
                EventBusManager.sendEvent(new EventBase<>(10004));
                playerService.clearPlaylist();
                playerService.cancelNotification();
                if (context instanceof PlayerActivity) {
                    ((PlayerActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                    ((Activity) context).finish();
                    playerService.getPlayList().removeLifeCycle(mAdapter);
                }

            }

            @Override
            public void refreshNum() {
                // Uses the adapter's count, not list.size(), so the label follows whatever the
                // adapter currently holds.
                mTvNum.setText("Now Playing(" + mAdapter.getItemCount() + ")");
            }
        }, playerService);
        // Registers the adapter as a lifecycle on the player's playlist and as a playlist listener
        // on DataBaseManager.
        playerService.getPlayList().setLifeCycle(mAdapter);
        DataBaseManager.Instance(context).addPlayListListener(mAdapter);
        mRv.setAdapter(mAdapter);
        setRecyclerViewDivider(mRv);
    }


    public void showDialog() {
        initPlaylistData();
        show();
    }

    private void initPlaylistData() {
        // A null queue from MusicPlayerList is treated as empty.
        list.clear();
        List<MusicContent.MusicItem> musicPlayerList = MusicPlayerList.getPlayer().getPlayList();
        if (musicPlayerList != null) {
            list.addAll(musicPlayerList);
        }
        // With an empty queue, the count row and list are hidden and the empty text is shown. A
        // queue of 3 items instead shows Now Playing(3) and tells the adapter to redraw.
        if (list.size() == 0) {
            mRlNum.setVisibility(View.GONE);
            mRv.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mRlNum.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.VISIBLE);
            mTvNum.setText("Now Playing(" + list.size() + ")");
            mTvEmpty.setVisibility(View.GONE);
            mAdapter.notifyChanged();
        }

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // mAdapter is null when init was never called, so this guard lets dismiss still run.
        if (mAdapter != null) {
            mAdapter.removePlaylistListener();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                // Clearing asks for confirmation first; only onSubmit leads to clearAllPlaylist,
                // and cancelling does nothing.
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.showDialog(context.getResources().getString(R.string.clear_music), "", context.getResources().getString(R.string.clear));
                confirmDialog.setOnSubmitListener(new OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... objects) {
                        clearAllPlaylist();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Taps on the area around the content panel and on the close text both just dismiss.
            case R.id.rl_parent:
            case R.id.tv_close:
                dismiss();
                break;

        }
    }

    /**
     * Unlike the adapter's delete path, this finishes the host activity whatever its type.
     */
    public void clearAllPlaylist() {
        playerService.clearPlaylist();
        playerService.cancelNotification();
        dismiss();
        context.finish();
    }

    public void setRecyclerViewDivider(RecyclerView recyclerView) {
        // Each call adds another decoration, so it should run once per RecyclerView, as initRv
        // does.
        recyclerView.addItemDecoration(new RecyclerViewDivider.Builder(getContext())
                .setOrientation(1)
                .setStyle(3)
                .setColorRes(R.color.color_404040)
                .setSize(.5f)
                .setMarginLeft(20)
                .setMarginRight(20)
                .build());
    }

    @Override
    protected boolean registor() {
        return true;
    }
}

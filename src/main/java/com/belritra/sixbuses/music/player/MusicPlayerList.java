/*
 * Keeps the play queue, the current item and its index, and the play mode, and drives the shared
 * MusicPlayer taken from Player.getDefaultPlayer(). Queue actions (add, insert next, remove,
 * rename) keep mPlayList, mCurrentMusic and mCurrentIndex in step, and navigation (playNext,
 * playPrevious, onCompletion, onError) picks an index and ends in play(item). play(item) checks
 * the file on disk before handing fileId and path to the player, and skips to the next item when
 * the file is gone. The current item is saved as JSON under "CURRENT_PLAY" and the mode is read
 * from "PLAY_MODE", both through mContext, which only setContext assigns.
 */
package com.belritra.sixbuses.music.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.list.MusicCache;
import com.belritra.sixbuses.music.player.list.PlayList;
import com.belritra.sixbuses.music.player.status.PlayInsertListener;
import com.belritra.sixbuses.music.player.status.PlayLifeCycle;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.gson.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerList implements PlayList,MusicCache,MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Used for every preference read and write and for the deleted-file toast; the toast is shown
     * only when this is an Activity.
     */
    private Context mContext;
    private MusicPlayer mMusicPlayer;
    private static MusicPlayerList instance = null;
    /**
     * mCurrentMusic and mCurrentIndex describe the same entry, but some paths look the index up by
     * id and others by fileId, and -1 means no entry in the list matches.
     */
    private MusicContent.MusicItem mCurrentMusic;
    private List<MusicContent.MusicItem> mPlayList = new ArrayList<>();
    private int mCurrentIndex = -1;
    /**
     * Both constructors start in MODE_REPEAT; getPlayCache may replace it with the saved mode.
     */
    private Mode mMode;

    private boolean loading_music=false;
    /**
     * Set by stopAll and cleared by prepareMusic; while true, onError ignores player errors.
     */
    private boolean stop_all=false;
    /**
     * Only stored and returned here; every play path and restart set it back to false.
     */
    private boolean video=false;

    // 防止产生重复随机数
    private List<Integer> mRandomList = new ArrayList<>();

    private ExecutorService executorService= Executors.newFixedThreadPool(3);

    /**
     * 播放模式
     */
    public enum Mode {
        /**
         * Mode only changes index choice: MODE_SINGLE steps like MODE_REPEAT on explicit next or
         * previous, and replays the same item only in onCompletion.
         */
        MODE_REPEAT,//顺序播放
        MODE_RANDOM,//随机播放
        MODE_SINGLE//单集播放
    }



    /**
     * Registers this object with the player as completion listener, error listener, cache and
     * player list, then initialises the player.
     */
    public MusicPlayerList(){
        this.mMode= Mode.MODE_REPEAT;
        mMusicPlayer=(MusicPlayer) Player.getDefaultPlayer();
        mMusicPlayer.setCompleteListener(this);
        mMusicPlayer.setErroListenner(this);
        mMusicPlayer.setMusicCache(this);
        mMusicPlayer.init();
        mMusicPlayer.setPlayerList(this);
    }

    /**
     * Keeps a reference to the caller's list instead of building a new one, and registers only the
     * completion and error listeners; the player's init and cache hook are not called on this
     * path.
     */
    public MusicPlayerList(List<MusicContent.MusicItem> mPlayList){
        this.mMode= Mode.MODE_REPEAT;
        this.mPlayList=mPlayList;
        mMusicPlayer=(MusicPlayer) Player.getDefaultPlayer();
        mMusicPlayer.setCompleteListener(this);
        mMusicPlayer.setErroListenner(this);
    }

    /**
     * Creates the shared instance at most once, checking again under the class lock so two racing
     * callers do not both construct it.
     */
    public static void init(){
        if (null == instance) {
            synchronized (MusicPlayerList.class) {
                if (null == instance) {
                    instance=new MusicPlayerList();
                }
            }
        }

    }

    /**
     * Loading the saved mode and current item needs a Context, so it runs here and not in the
     * constructor.
     */
    public void setContext(Context mContext){
        this.mContext = mContext;
        getPlayCache();
    }

    /**
     * Lazily creates the instance, so the first caller also triggers the player setup done in the
     * constructor.
     */
    public static MusicPlayerList getPlayer(){
        if (instance ==null){
            init();
        }
        return instance;
    }



    /**
     * 上一首
     */
    @Override
    public void playPrevious() {
        // Guards the mPlayList.get below, which would throw on an empty list.
        if (mPlayList.size() < 1) {
            return;
        }
        switch (mMode) {
            case MODE_REPEAT:
                setPreviousIndex();
                break;
            case MODE_RANDOM:
                // Any index except the current one when the list has more than two items; with one
                // or two items the current index can come back.
                mCurrentIndex = getRandomNum(0, mPlayList.size() - 1, mCurrentIndex);
                L.e("mCurrentIndex","mCurrentIndex-->"+mCurrentIndex);
                break;
            case MODE_SINGLE:
                setPreviousIndex();
                break;
            default:
                break;
        }
        // The old track is stopped before mCurrentMusic is replaced, and setCache(false) tells the
        // player this is a fresh item, unlike getPlayCache, which sets it true together with a
        // saved position.
        stopMusic();
        mCurrentMusic = mPlayList.get(mCurrentIndex);
        setCache(false);
        play(mCurrentMusic);
    }

    /**
     * 下一首
     */
    @Override
    public void playNext() {
        if (mPlayList.size() < 1) {
            return;
        }
        switch (mMode) {
            case MODE_REPEAT:
                setNextIndex();
                break;
            case MODE_RANDOM:
                // Same random choice as playPrevious, so in random mode next and previous are
                // alike.
                mCurrentIndex = getRandomNum(0, mPlayList.size() - 1, mCurrentIndex);
                L.e("mCurrentIndex","mCurrentIndex-->"+mCurrentIndex);
                break;
            case MODE_SINGLE:
                setNextIndex();
                break;
            default:
                break;
        }
        stopMusic();
        mCurrentMusic = mPlayList.get(mCurrentIndex);
        setCache(false);
        play(mCurrentMusic);
    }

    /**
     * Wraps around: with 5 items, index 0 goes to 4. From -1 it goes to 4 as well.
     */
    private void setPreviousIndex() {
        if (mCurrentIndex<=0){
            mCurrentIndex=mPlayList.size()-1;
        }else {
            mCurrentIndex=mCurrentIndex-1;
        }
    }

    /**
     * Wraps to the start: with 5 items, index 4 goes to 0, and from -1 it goes to 0.
     */
    private void setNextIndex() {
        if (mCurrentIndex==mPlayList.size()-1){
            mCurrentIndex=0;
        }else {
            mCurrentIndex=mCurrentIndex+1;
        }
    }

    private void setRandomIndex() {
        if (mRandomList.size()==mPlayList.size()){
            L.e("setRandomIndex","清理随机列表");
            mRandomList.clear();
        }
        mCurrentIndex= getNoSampleRandom(0,mPlayList.size()-1);
        L.e("setRandomIndex",""+mCurrentIndex);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // In single mode the finished item is played again from the list at mCurrentIndex.
        if (mMode == Mode.MODE_SINGLE) {
            if (mPlayList.size() == 0) {
                return;
            } else {
                mCurrentMusic = mPlayList.get(mCurrentIndex);
                setCache(false);
                play(mCurrentMusic);
            }
        } else {
            // Other modes move on through playNext, which in random mode picks a random index.
            playNext();
        }
    }

    /**
     * 添加音乐到播放列表
     *
     * @param musicItem      音乐
     * @param playImmediatly 是否立即播放
     */
    public void addMusic(MusicContent.MusicItem musicItem, boolean playImmediatly) {
        // Duplicates are detected by id, while the play-immediately branch below locates the item
        // by fileId.
        if (mPlayList.size() > 0) {
            boolean has = false;
            for (int i = 0; i < mPlayList.size(); i++) {
                if (mPlayList.get(i).getId() == musicItem.getId()) {
                    has = true;
                    break;
                }
            }
            // An immediate add only appends when the id is new; an existing entry stays where it
            // is and is played from there.
            if (playImmediatly) {
                if (!has)
                    mPlayList.add(musicItem);
            } else {
                // For a non-immediate add, the item goes right after the current one. If the item
                // is already in the list, it is taken out first. This can shift the current item,
                // so its index is looked up again before inserting, and mCurrentIndex follows it.
                // Example: [A,B,C] with C current, adding A gives [B,C,A] with C at index 1.
                if (mCurrentMusic != null) {
                    int current = getIndex(mCurrentMusic,false);
                    if (current != -1) {
                        if (has) {
                            int currentIndex = getIndex(musicItem,false);
                            if (currentIndex > -1) {
                                L.e("当前存在时添加到Next","当前存在时添加到Next-->"+currentIndex);
                                mPlayList.remove(currentIndex);
                            }
                            current=getIndex(mCurrentMusic,false);
                            mPlayList.add(current + 1, musicItem);
                            mCurrentIndex=getIndex(mCurrentMusic,false);
                        } else {
                            L.e("当前不存在时添加到Next","当前不存在时添加到Next");
                            // The new item goes after the current one, so mCurrentIndex still
                            // points at the current item and needs no update.
                            mPlayList.add(current + 1, musicItem);
                        }

                    } else {
                        // The current item is no longer in the list, so there is no position to
                        // insert after and the item is appended.
                        mPlayList.add(musicItem);
                    }
                } else {
                    // With no current item, the item is appended only if its id is not already
                    // present.
                    if (getIndex(musicItem,false) == -1) {
                        mPlayList.add(musicItem);
                    }
                }
            }
        } else {
            mPlayList.add(musicItem);
        }

        if (playImmediatly) {
            if (mCurrentMusic != null) {
                // Switching to a different fileId clears the player's cache flag so the new item
                // is not handed the old item's cached state.
                if (mCurrentMusic.getFileId()!=musicItem.getFileId()) {
                    //换首歌曲需关闭...
                    mMusicPlayer.setCache(false);
                }
            }
            mCurrentMusic = musicItem;
            // Index is looked up by fileId here, not by id as elsewhere in this method.
            mCurrentIndex = getIndex(mCurrentMusic,true);
            // Stops whatever is playing before play(), which also marks the player as not
            // initialised.
            stopMusic();
            play(mCurrentMusic);
        }
    }

    /**
     * 下一首播放
     *
     * @param musicItem
     */
    public void addToNextPlay(MusicContent.MusicItem musicItem) {
        // Same id check as addMusic; the difference is that nothing is played unless the list ends
        // up with one item.
        if (mPlayList.size() > 0) {
            boolean has = false;
            for (int i = 0; i < mPlayList.size(); i++) {
                if (mPlayList.get(i).getId() == musicItem.getId()) {
                    has = true;
                    break;
                }
            }
            if (mCurrentMusic != null) {
                int current = getIndex(mCurrentMusic,false);
                if (current!=-1){
                    if (has){
                        // Inserting the current item after itself is a no-op, so the list is left
                        // unchanged and listeners are not notified.
                        if (musicItem.getFileId()==mCurrentMusic.getFileId()){
                            return;
                        }
                        int index = getIndex(musicItem,false);
                        if (index>-1){
                            mPlayList.remove(index);
                        }
                        // Removing the old copy can move the current item down by one, so its
                        // index is found again. Example: [A,B,C,D] with C current, moving A gives
                        // [B,C,D], current 1, then [B,C,A,D].
                        current = getIndex(mCurrentMusic,false);
                        mCurrentIndex = current;
                        mPlayList.add(current + 1, musicItem);
                    }else {
                        mPlayList.add(current + 1, musicItem);

                    }

                    // subList is a view of mPlayList holding every item after the current one, the
                    // new item first, and it is handed to the player with a date.
                    List<MusicContent.MusicItem> list=mPlayList.subList(current + 1, mPlayList.size());
                    // A date of 0 on the current item is replaced by the current time before
                    // notifying the player.
                    long date=(mCurrentMusic.getDate()==0)?System.currentTimeMillis():mCurrentMusic.getDate();
                    mMusicPlayer.onPlayInsert(date,list);
                }else {
                    mPlayList.add(musicItem);
                }
            } else {
                if (getIndex(musicItem,false)==-1){
                    mPlayList.add(musicItem);
                }
            }
        } else {
            mPlayList.add(musicItem);
        }

        // A list of exactly one item means the queue was just started, so that item is played at
        // once.
        if (mPlayList.size() == 1) {
            mCurrentMusic = musicItem;
            mCurrentIndex = getIndex(mCurrentMusic,false);
            stopMusic();
            play(mCurrentMusic);
        }

    }

    /**
     * 删除音乐
     *
     * @param id id|fileId
     * @param isFileId
     */
    public void removeMusic(int id,boolean isFileId,boolean hasInit) {
        // Looks the item up by fileId or id as isFileId says; an unknown item leaves everything
        // unchanged.
        int delete_index=getIndex(id,isFileId);
        if (delete_index==-1){
            return;
        }

        // Deleting the current item clears the saved current entry and picks a replacement at the
        // same index. Example: [A,B,C] with B current, deleting B gives [A,C] and C plays; with C
        // current, index 2 is past the end and steps back to B.
        if (delete_index==mCurrentIndex){
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
            mCurrentMusic=null;
            removeItem(id,isFileId);
            // If the player was initialised the replacement starts playing; otherwise the player
            // is only told its fileId and it is saved with position 0.
            if (hasInit()){
                stopMusic();
                if (mPlayList.size()>0){
                    if (mCurrentIndex<=0){
                        mCurrentIndex=0;
                    }else if (mCurrentIndex<=mPlayList.size()-1){
                        //不移动
                        mCurrentIndex=mCurrentIndex;
                    }else {
                        //删除最后一首时
                        mCurrentIndex=mCurrentIndex-1;
                    }

                    mCurrentMusic =mPlayList.get(mCurrentIndex);
                    if (mCurrentMusic !=null){
                        hasInit(true);
                        mMusicPlayer.onInit(mCurrentMusic.getFileId());
                        play(mCurrentMusic);
                        setCurrentCache(mCurrentMusic,0);
                    }
                }
            }else {
                if (mPlayList.size()>0){
                    if (mCurrentIndex<=0){
                        mCurrentIndex=0;
                    }else if (mCurrentIndex<=mPlayList.size()-1){
                        //不移动
                        mCurrentIndex=mCurrentIndex;
                    }else {
                        //删除最后一首时
                        mCurrentIndex=mCurrentIndex-1;
                    }
                    mCurrentMusic =mPlayList.get(mCurrentIndex);
                    if (mCurrentMusic !=null){
                        mMusicPlayer.onInit(mCurrentMusic.getFileId());
                        setCurrentCache(mCurrentMusic,0);
                    }
                }
            }
        }else {
            // An earlier deletion shifts the current item down one place, so the index is
            // decremented; a later deletion leaves it in place.
            if (delete_index<mCurrentIndex){//当前大于delete_index时
                removeAndDecrease(delete_index);
            }else {
                mPlayList.remove(delete_index);
            }
        }

        // An empty list resets the index to -1 and clears the saved current item.
        if (mPlayList.size()<=0){
            mCurrentIndex=-1;
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
        }

        // Notifies the callback, if one is set, after every successful deletion.
        if (callBack!=null){
            callBack.musicDelete();
        }

    }


    /**
     * 删除音乐
     *
     * @param id id|fileId
     * @param isFileId
     */
    public void removeMusic(boolean isStop,int id,boolean isFileId) {
        // Same bookkeeping as the other removeMusic, but it never starts playback: the player is
        // stopped only when it was initialised and isStop is true, and the replacement is neither
        // saved nor reported to the player.
        int delete_index=getIndex(id,isFileId);
        if (delete_index==-1){
            return;
        }

        if(delete_index==mCurrentIndex){
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
            mCurrentMusic=null;
            removeItem(id,isFileId);
            if (hasInit()&&isStop){
                stopMusic();
            }

            if (mPlayList.size()>0){
                if (mCurrentIndex<=0){
                    mCurrentIndex=0;
                }else if (mCurrentIndex<=mPlayList.size()-1){
                    //不移动
                    mCurrentIndex=mCurrentIndex;
                }else {
                    //删除最后一首时
                    mCurrentIndex=mCurrentIndex-1;
                }
                mCurrentMusic =mPlayList.get(mCurrentIndex);
            }
        }else {
            if (delete_index<mCurrentIndex){//当前大于delete_index时
                removeAndDecrease(delete_index);
            }else {
                mPlayList.remove(delete_index);
            }
        }

        if (mPlayList.size()<=0){
            mCurrentIndex=-1;
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
        }
        if (callBack!=null){
            callBack.musicDelete();
        }
    }


    /**
     * 移除并将当前位置前移一位
     *
     * @param index 移除的参数的index
     */
    public void removeAndDecrease(int index) {
        //将当前位置指定前一位
        mCurrentIndex = mCurrentIndex-1;
        // mCurrentIndex is decremented without checks, so callers must pass an index below the
        // current one, as both removeMusic variants do.
        mPlayList.remove(index);
    }

    /**
     * Removes only the first match; if that match is the current item, the player's cache flag is
     * cleared too.
     */
    public void removeItem(int id,boolean isFileId){
        for (int i=0;i<mPlayList.size();i++){
            MusicContent.MusicItem musicItem=mPlayList.get(i);
            if (isFileId){
                if (musicItem.getFileId()==id){
                    if (mCurrentMusic!=null){
                        if (mCurrentMusic.getFileId()==id){
                            mMusicPlayer.setCache(false);
                        }
                    }
                    mPlayList.remove(i);

                    L.e("removeItem",musicItem.getTitle());

                    return;
                }

            }else {
                if (musicItem.getId()==id){

                    if (mCurrentMusic!=null) {
                        if (mCurrentMusic.getId() == id) {
                            mMusicPlayer.setCache(false);
                        }
                    }

                    mPlayList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 清空全部音乐
     */
    public void clearAllMusic() {
        // Playback is stopped before the list is emptied, and the random history, init flag, cache
        // flag and saved current item are all reset.
        stopMusic();
        mPlayList.clear();
        mRandomList.clear();
        mMusicPlayer.hasInit(false);
        mCurrentMusic = null;
        mCurrentIndex = -1;
        mMusicPlayer.setCache(false);
        SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
    }

    /**
     * Linear scan returning the first matching position, or -1; isFileId picks fileId or id
     * comparison.
     */
    public int getIndex(int id,boolean isFileId){
        int index=-1;
        for (int i = 0; i < mPlayList.size(); i++) {
            if (isFileId){
                if (mPlayList.get(i).getFileId() == id) {
                    index = i;
                    break;
                }
            }else {
                if (mPlayList.get(i).getId() == id) {
                    index = i;
                    break;
                }
            }
        }
        return  index;
    }

    /**
     * Same scan as getIndex(int, boolean), with the key taken from the given item.
     */
    public int getIndex(MusicContent.MusicItem musicItem,boolean isFileId){
        int index=-1;
        for (int i = 0; i < mPlayList.size(); i++) {
            if (isFileId){
                if (mPlayList.get(i).getFileId() == musicItem.getFileId()) {
                    index = i;
                    break;
                }
            }else {
                if (mPlayList.get(i).getId() == musicItem.getId()) {
                    index = i;
                    break;
                }
            }
        }
        return  index;
    }

    /**
     * 初始化列表
     */
    public void getPlayCache() {
        //播放器模式
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(mContext, "PLAY_MODE"))) {
            // "0", "1" and "2" map to the enum in declaration order; any other saved value keeps
            // the current mode.
            switch (SharedPreferencesUtils.getKey(mContext, "PLAY_MODE")) {
                case "0":
                    mMode= Mode.MODE_REPEAT;
                    break;
                case "1":
                    mMode= Mode.MODE_RANDOM;
                    break;
                case "2":
                    mMode= Mode.MODE_SINGLE;
                    break;
            }
        }
        //当前播放音乐
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"))) {
            try {
                // Restores the last item and its position; mCurrentIndex is found by id and stays
                // -1 if the list lacks it. Any parse failure is printed and ignored.
                Object object=GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"),MusicContent.MusicItem.class);
                if (object instanceof MusicContent.MusicItem){
                    mCurrentMusic = (MusicContent.MusicItem)object;

                    mCurrentIndex = getIndex(mCurrentMusic,false);
                    setCache(true);
                    mMusicPlayer.setCachePosition(mCurrentMusic.getCurrentPosition());//记录最后一次播放的位置
                    L.e("setCurrentCache",GsonUtils.jsonToString(mCurrentMusic));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 播放音乐
     *
     * @param id 该歌曲的id
     */
    public void play(int id) {
        // Marks the player initialised and plays mCurrentMusic's path under the given id, so
        // mCurrentMusic must already be set.
        prepareOk();
        mMusicPlayer.play(id,mCurrentMusic.getFilePath());
    }

    /**
     * 播放音乐
     *
     * @param musicItem :音乐实体
     */
    public void play(final MusicContent.MusicItem musicItem) {
        // Sets the current item and index by id, and prepareMusic saves it with position 0 before
        // the file checks run.
        this.mCurrentMusic = musicItem;
        mCurrentIndex = getIndex(mCurrentMusic,false);
        setVideo(false);
        prepareMusic(musicItem);

        // A path that exists but is not a file does nothing; a missing or empty file shows a toast
        // and moves on through playNext unless allFileDelete finds no playable item, which ends
        // the chain of skips.
        if (FileUtils.exists(mCurrentMusic.getFilePath())){
            if (FileUtils.isFile(mCurrentMusic.getFilePath())){
                if (FileUtils.getFileSize(new File(mCurrentMusic.getFilePath()))>0){
                    mMusicPlayer.play(musicItem.getFileId(),mCurrentMusic.getFilePath());
                }else {
                    //文件已经被删除
                    toastFileDelete();
                    //所有都被删除时
                    if (!allFileDelete()){
                        playNext();
                    }
                }
            }
        }else {
            //文件已经被删除
            toastFileDelete();
            //所有都被删除时
            if (!allFileDelete()){
                playNext();
            }
        }

    }

    /**
     * 播放当前指向音乐
     */
    public void playCurrent() {
        // Same checks and skipping as play(item), but the index is found by fileId and the item is
        // not replaced.
        if (mCurrentMusic == null) {
            return;
        }
        mCurrentIndex = getIndex(mCurrentMusic,true);
        setVideo(false);
        prepareMusic(mCurrentMusic);

        if (FileUtils.exists(mCurrentMusic.getFilePath())){
            if (FileUtils.isFile(mCurrentMusic.getFilePath())){
                if (FileUtils.getFileSize(new File(mCurrentMusic.getFilePath()))>0){
                    mMusicPlayer.play(mCurrentMusic.getFileId(),mCurrentMusic.getFilePath());
                }else {
                    //文件已经被删除
                    toastFileDelete();
                    //所有都被删除时
                    if (!allFileDelete()){
                        playNext();
                    }
                }
            }
        }else {
            //文件已经被删除
            toastFileDelete();
            //所有都被删除时
            if (!allFileDelete()){
                playNext();
            }
        }

    }

    private void toastFileDelete(){
        // runOnUiThread posts the toast to the Activity's UI thread, so this can be called from
        // any thread.
        if (mContext instanceof Activity){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showToast(mContext,
                            mContext.getResources().getString(R.string.file_has_deleted),
                            R.drawable.ic_toast_success);
                }

            });
        }
    }

    /**
     * 根据fileId播放
     *
     * @param fileId
     */
    public void playByFildId(int fileId) {
        // The index is assigned before the -1 check, so an unknown fileId leaves mCurrentIndex at
        // -1 while mCurrentMusic keeps its old value.
        mCurrentIndex = getIndex(fileId,true);
        if (mCurrentIndex == -1) {
            return;
        }
        final MusicContent.MusicItem musicItem = mPlayList.get(mCurrentIndex);
        mCurrentMusic = musicItem;

        L.e("当前实体文件路径",musicItem.getFilePath());
        prepareMusic(musicItem);
        if (FileUtils.exists(musicItem.getFilePath())){
            if (FileUtils.isFile(musicItem.getFilePath())){
                if (FileUtils.getFileSize(new File(musicItem.getFilePath()))>0){
                    mMusicPlayer.play(musicItem.getFileId(),musicItem.getFilePath());
                }else {
                    //文件已经被删除
                    toastFileDelete();
                    //所有都被删除时
                    if (!allFileDelete()){
                        playNext();
                    }
                }
            }
        }else {
            //文件已经被删除
            toastFileDelete();
            //所有都被删除时
            if (!allFileDelete()){
                playNext();
            }
        }
    }

    /**
     * 播放音乐前的准备
     *
     * @param musicItem
     */
    private void prepareMusic(MusicContent.MusicItem musicItem) {
        // Saves the item with position 0 and clears stop_all, so errors are acted on again, before
        // the player is told to prepare.
        setCurrentCache(musicItem, 0);
        stop_all=false;
        mMusicPlayer.onPrepare();
    }

    /**
     * 标记播放器已初始化
     */
    private void prepareOk() {
        // Only sets the flag when it is not already set.
        if (!mMusicPlayer.hasInit()) {
            mMusicPlayer.hasInit(true);
        }
    }

    /**
     * 定位播放位置
     *
     * @param position
     */
    public void seekTo(int position) {
        mMusicPlayer.seekTo(position);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        mMusicPlayer.pause();
    }

    /**
     * 继续播放
     */
    public void restart() {
        setVideo(false);
        mMusicPlayer.restart();
    }

    /**
     * 停止播放
     */
    public void stopMusic() {
        L.e("stop", "stop");
        // Clears the init flag before releasing, so hasInit() reports false once the track is
        // stopped.
        mMusicPlayer.hasInit(false);
        release();
    }

    /**
     * 停止全部
     */
    public synchronized void stopAll(){
        // Besides releasing, stop_all makes onError ignore later errors until prepareMusic runs
        // again.
        release();
        mMusicPlayer.onCancelAll();
        stop_all=true;
    }

    /**
     * 停止播放
     */
    public synchronized void release() {
        mMusicPlayer.release();
    }

    public synchronized void setCache(boolean hasCache) {
        mMusicPlayer.setCache(hasCache);
    }

    public void setVideo(boolean video){
        this.video=video;
    }

    public boolean isVideo(){
        return video;
    }

    /**
     * Writes the given position into the item itself before saving it as JSON; a null item is
     * ignored.
     */
    public synchronized void setCurrentCache(MusicContent.MusicItem musicItem,int position) {
        if (musicItem != null) {
            musicItem.setCurrentPosition(position);
            musicItem.setDuration(musicItem.getDuration());
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", GsonUtils.jsonToString(musicItem));
        }
    }

    public synchronized void renameMusic(int fileId, String title, String filePath){
        // Looks the entry up by fileId and updates its title and path in the list, in the current
        // item, and in the saved JSON.
        int index=getIndex(fileId,true);
        if (index==-1){
            return;
        }
        mPlayList.get(index).setTitle(title);
        mPlayList.get(index).setFilePath(filePath);

        if (mCurrentMusic!=null){
            if (mCurrentMusic.getFileId()==fileId){
                mCurrentMusic.setTitle(title);
                mCurrentMusic.setFilePath(filePath);
                try {
                    // Works on the stored copy; if it is missing or cannot be parsed, the
                    // exception is printed and the preference is left as it was.
                    MusicContent.MusicItem musicItem=GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"),MusicContent.MusicItem.class);
                    musicItem.setTitle(title);
                    musicItem.setFilePath(filePath);
                    SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", GsonUtils.jsonToString(musicItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 获取当前音乐
     */
    public MusicContent.MusicItem getCurrentMusic() {
        return mCurrentMusic;
    }

    /**
     * 获取初始化状态
     */
    public boolean hasInit() {
        return mMusicPlayer.hasInit();
    }

    /**
     * 设置初始化状态
     */
    public void hasInit(boolean b) {
        mMusicPlayer.hasInit(b);
    }

    public Mode getMode() {
        return mMode;
    }

    public MusicPlayerList setMode(Mode mode) {
        mMode = mode;
        return this;
    }

    public List<MusicContent.MusicItem> getPlayList() {
        // Returns the live list, so changes made by the caller bypass the index bookkeeping in
        // this class.
        return mPlayList;
    }

    /**
     * 根据当前时间生成范围内的伪随机数
     *
     * @param min 最小数
     * @param max 最大数
     * @return 最小数与最大数范围内的伪随机数
     */
    public int getRandomIndex(int min, int max) {
        // Uses the clock modulo the range, so max itself is never returned; for min 0 and max 5
        // the result is 0 to 4, and min equal to max divides by zero and throws
        // ArithmeticException.
        return (int) (System.currentTimeMillis() % (max - min) + min);
    }

    /**
     * 生成从最小数到最大数范围内的随机数
     *
     * @param min 最小数
     * @param max 最大数
     * @return 最小数与最大数范围内的伪随机数
     */
    public int getRandomNum(int min, int max) {
        // Both ends are included: for min 0 and max 4, Math.random() times 5 lies in 0 to 4.999
        // and the cast gives 0 to 4.
        return (int) (min + (Math.random() * (max - min + 1)));
    }

    /**
     * 生成从最小数到最大数范围内的随机数,且保证当前位置与所选数值不同
     *
     * @param min 最小数
     * @param max 最大数
     * @return 最小数与最大数范围内的伪随机数
     */
    public int getRandomNum(int min, int max, int currentIndex) {
        int index = (int) (min + (Math.random() * (max - min + 1)));
        // Draws again by recursion until the result differs from currentIndex, but only when the
        // list has more than two items.
        if (mPlayList.size() > 2) {
            if (index==currentIndex){
                return getRandomNum(min,max,currentIndex);
            }
        }
        return index;
    }

    /***
     * 生成从最小数到最大数范围内的随机数，且保证该数值不与旧数值相同
     */
    public int getNoSampleRandom(int min, int max) {
        // Draws again until it gets an index not yet in mRandomList, then records it there.
        int index = getRandomNum(min,max);
        if (!mRandomList.contains(index)){
            mRandomList.add(index);
        }else {
            return getNoSampleRandom(min,max);
        }
        return index;
    }

    public void setPlayList(List<MusicContent.MusicItem> playList) {
        // Replaces the list reference only; mCurrentIndex and mCurrentMusic are not adjusted to
        // the new list.
        mPlayList = playList;
    }

    /**
     * Lifecycle and insert listeners are kept by the player, so they hear its events directly.
     */
    public void setLifeCycle(PlayLifeCycle l){
        mMusicPlayer.setLifeCycle(l);
    }

    public void removeLifeCycle(PlayLifeCycle l){
        mMusicPlayer.removeLifeCycle(l);
    }

    public void setPlayInsertListener(PlayInsertListener l){
        mMusicPlayer.setPlayInsertListener(l);
    }

    /***
     * 判断音乐是否正在播放
     * */
    public boolean isPlaying(){
        return mMusicPlayer.isPlaying();
    }


    private MusicCallBack callBack;

    public interface MusicCallBack{
        void musicDelete();
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An error with an empty list, or after stopAll, is only reported back to MediaPlayer as
        // unhandled.
        if (mPlayList.size() == 0) {
            return  false;
        }
        if (!stop_all){
            // In repeat or single mode with items left after the current one it skips ahead; with
            // one item, in random mode, or at the last item it stops.
            if (mPlayList.size()>1){
                if (getMode()!= Mode.MODE_RANDOM){
                    if (mCurrentIndex<mPlayList.size()-1){
                        playNext();
                    }else {
                        stopMusic();
                    }
                }else {
                    stopMusic();
                }
            }else {
                stopMusic();
            }
            // The player is told about the error after the skip or stop above.
            mMusicPlayer.onError(new Exception());
            L.e("PlayerOnError", "PlayerOnError");
        }

        return  false;
    }

    @Override
    public void onMusicCache(int duration, int progress) {
        if(mCurrentMusic !=null){
            // DateUtils.formatElapsedTime takes seconds: 185 becomes "03:05"; progress is stored
            // in the item and saved with it.
            mCurrentMusic.setDuration(DateUtils.formatElapsedTime(duration));
            mCurrentMusic.setCurrentPosition(progress);
            setCurrentCache(mCurrentMusic,progress);
        }
    }

    /**
     * Counts existence, file type and size, as play does: an empty file counts as deleted. An
     * empty list also returns true.
     */
    private boolean allFileDelete(){
        boolean isAll=true;
        for (MusicContent.MusicItem item:mPlayList){
            if (FileUtils.exists(item.getFilePath())&&FileUtils.isFile(item.getFilePath())
                    &&FileUtils.getFileSize(new File(item.getFilePath()))>0){
                isAll=false;
                break;
            }
        }
        return isAll;
    }


    public interface CacheListener {
        void onCache(String url, int percentsAvailable, int cacheAvailable);
    }




}

/*
 * Drives a chat screen: it builds a bottom-stacked message list that loads older history when
 * pulled from the top, wires the input box's send, more and voice-record callbacks, and turns item
 * clicks and chat-manager events into updates on one shared ChatDetailViewAdapter. Subclasses
 * supply loadHistory and the four onSend methods. onCreateView triggers loadHistory(true) once,
 * and later top-of-list loads call loadHistory(false); each load must report back through
 * setHasLoadingFinish, which sets the hasMore flag that gates the next load. Manager callbacks and
 * download results are posted to the UI thread before they touch the adapter or views. One
 * VoicePlayer lives from onCreate to onDestroy and serves every voice item.
 */
package com.zenvetix.tonglou.module.chat.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.VoicePlayer;
import com.zenvetix.tonglou.app.VoiceRecorder;
import com.zenvetix.tonglou.business.AbstractManager.INetworkDataListener;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.data.AssetInfo;
import com.zenvetix.tonglou.data.AudioInfo;
import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.data.FaceHtmlInfo;
import com.zenvetix.tonglou.data.LinkInfo;
import com.zenvetix.tonglou.module.CommonPickPhotoFragment;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.KeyboardInputBoxView;
import com.zenvetix.tonglou.ui.LoadingOnTopListView;
import com.zenvetix.tonglou.ui.LoadingOnTopListView.ILoadingOnTopCallback;
import com.zenvetix.tonglou.ui.MicphoneView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.Arrays;

public abstract class BaseChatFragment extends CommonPickPhotoFragment implements
        ChatDetailViewAdapter.IChatDetailEventListener, ChatManager.IChatMessageListener,
        KeyboardInputBoxView.IKeyboardViewOnSendButtonClickedListener,
        KeyboardInputBoxView.IKeyboardViewOnMoreButtonClickedListener,
        KeyboardInputBoxView.IKeyboardViewOnRecordVoiceListener {

    /**
     * Page size for history searches; subclasses compare the size of a result to it to decide
     * whether more history exists.
     */
    protected static final int MESSAGE_SEARCH_COUNT = 20;
    protected KeyboardInputBoxView keyboardInputBoxView;
    private ChatDetailViewAdapter viewAdapter;
    private LoadingOnTopListView listView;
    private MicphoneView micphoneView;
    private View newMessagePromptButton;
    /**
     * Written only by setHasLoadingFinish and read by shouldStartLoading; it starts false, so no
     * top-loading can begin before the first load reports.
     */
    private boolean hasMore;
    /**
     * Single player for all voice items; its tag holds the audio id of the most recent play
     * request.
     */
    private VoicePlayer voicePlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voicePlayer = new VoicePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    /**
     * Creates the adapter with this fragment as its event listener and finds the views before
     * initUi and initLoadingAction run, because both use these fields; initLoadingAction then
     * starts the first history load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_chat_content, container, false);
        viewAdapter = new ChatDetailViewAdapter();
        viewAdapter.setEventListener(this);
        listView = (LoadingOnTopListView) view.findViewById(R.id.loadingOnTopListView);
        listView.setAdapter(viewAdapter);
        micphoneView = (MicphoneView) view.findViewById(R.id.micphone);
        keyboardInputBoxView = (KeyboardInputBoxView) view.findViewById(R.id.im_chat_input_box);
        newMessagePromptButton = view.findViewById(R.id.new_message_prompt_button);
        initUi(view);
        initLoadingAction();
        return view;
    }

    private void initUi(View view) {
        // Stacking from the bottom with always-scroll transcript mode keeps the newest message in
        // view as rows are added.
        listView.getInnerListView().setStackFromBottom(true);
        listView.getInnerListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops on the last row, auto-scroll is turned back on;
                        // otherwise it is turned off so incoming messages do not pull the reader
                        // away from older history. For example, with 40 rows a last visible
                        // position of 39 gives ALWAYS_SCROLL and 30 gives DISABLED.
                        if (view.getLastVisiblePosition() >= (view.getCount() - 1)) {
                            listView.getInnerListView().setTranscriptMode(
                                ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        } else {
                            listView.getInnerListView().setTranscriptMode(
                                ListView.TRANSCRIPT_MODE_DISABLED);
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Hides the new-message prompt once the bottom row is on screen. For example,
                // first item 25 plus 15 visible reaches a total of 40.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    newMessagePromptButton.setVisibility(View.GONE);
                }
            }
        });
        listView.getInnerListView().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list collapses the input panels; returning false still lets the
                // list scroll and handle clicks.
                keyboardInputBoxView.hideAllKeyboardView();
                return false;
            }
        });
        keyboardInputBoxView.setOnSendButtonClickedListener(this);
        keyboardInputBoxView.setOnMoreButtonClickedListener(this);
        keyboardInputBoxView.setOnRecordVoiceListener(this);
        newMessagePromptButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls to the last adapter row over 150 ms; the onScroll check above then hides
                // the button.
                listView.getInnerListView().smoothScrollToPositionFromTop(
                    viewAdapter.getCount() - 1, 0, 150);
            }
        });
    }

    /**
     * Waits 500 ms so the list can lay out the new rows, then shows the prompt if the last row is
     * not the last visible one. For example, 30 rows with last visible 25 shows it; when
     * transcript mode has already scrolled to the bottom, the two match and the button stays
     * hidden.
     */
    private void checkShowNewMessagePrompt() {
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listView.getInnerListView().getLastVisiblePosition() != viewAdapter.getCount() - 1) {
                    newMessagePromptButton.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }


    private void showPickImagePopup() {
        ViewUtil.showPopupMenu(getActivity(), Arrays.asList(
            getString(R.string.pick_from_album), getString(R.string.pick_from_camera)),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the album entry and index 1 the camera entry, matching the list
                    // order above. Both pass flag 0, which onPickPhotoFinish does not read.
                    switch (which) {
                        case 0:
                            startPickAlbum(0);
                            break;
                        case 1:
                            startCameraCapture(0, false);
                            break;
                    }
                }
            });
    }


    protected ChatDetailViewAdapter getAdapter() {
        return viewAdapter;
    }

    protected LoadingOnTopListView getListView() {
        return listView;
    }

    /**
     * The list calls shouldStartLoading first, so top-loading runs only while hasMore is true;
     * startLoading waits 500 ms and then calls loadHistory(false). The initial loadHistory(true)
     * call runs right away.
     */
    private void initLoadingAction() {
        listView.setLoadingOnTopCallback(new ILoadingOnTopCallback() {

            @Override
            public void startLoading() {
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadHistory(false);
                    }
                }, 500);
            }

            @Override
            public boolean shouldStartLoading() {
                return hasMore;
            }
        });
        loadHistory(true);
    }

    protected abstract void loadHistory(boolean isInit);

    /**
     * Subclasses call this when a history fetch ends. It posts to the UI thread, stores hasMore
     * for the next shouldStartLoading check, and, only for loads that are not the initial one,
     * passes the added row count so the list can end its top-loading state.
     */
    protected void setHasLoadingFinish(final boolean isInit, final int addedCount,
            final boolean hasMore) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BaseChatFragment.this.hasMore = hasMore;
                if (!isInit) {
                    listView.onLoadingFinished(addedCount);
                }
            }
        });
    }

    @Override
    protected void onPickPhotoFinish(int flag, int resultCode, String localImageName) {
        // A cancelled or failed pick sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            onSendImageMessage(localImageName);
        }
    }

    /**
     * Returns false, so no compression loading indicator is shown while the picked image is
     * prepared.
     */
    @Override
    protected boolean shouldShowImageCompressLoading() {
        return false;
    }

    @Override
    public void onChatItemContentClicked(int position, final ChatMessage chatMessage) {
        // Dispatches on content type: 1 toggles voice playback, 5 opens the image gallery, and
        // 100001 opens a web view for link content. Other types are ignored.
        switch (ChatMessage.getContentType(chatMessage)) {
            case 1:
                // Clears the playing marker on the adapter, stops the player and refreshes the
                // rows. It runs on a tap while a clip is playing, on a failed download and when
                // playback completes.
                final Runnable stopPlay = new Runnable() {

                    @Override
                    public void run() {
                        getAdapter().setCurrentplayingVoiceId(null);
                        voicePlayer.stop();
                        getAdapter().notifyDataSetChanged();
                    }
                };
                // Tags the player with this message's audio id and downloads the voice file. On
                // success it marks the message read, highlights the item and starts playback, each
                // on the UI thread.
                Runnable startPlay = new Runnable() {

                    @Override
                    public void run() {
                        AudioInfo audioInfo = ChatMessage.contentOfAudioInfo(chatMessage);
                        final String audioId = audioInfo.getAudioId();
                        voicePlayer.setTag(audioId);
                        ChatManager.getInstance().requestDownloadVoice(getActivity(),
                            audioInfo.getAudioId(), new INetworkDataListener<String>() {

                                @Override
                                public void actionFinish(boolean flag, final String filePath,
                                        HttpResponse response) {
                                    if (flag) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                ChatManager.getInstance().setChatMessageContentRead(
                                                    chatMessage, true);
                                                getAdapter().setCurrentplayingVoiceId(audioId);
                                                getAdapter().notifyDataSetChanged();
                                            }
                                        });
                                        // Plays only if the tag is still the same id object set
                                        // for this request. A later tap on another voice item
                                        // retags the player first, so a slow earlier download then
                                        // does not start playing.
                                        if (voicePlayer.getTag() == audioId) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    voicePlayer.startPlay(getActivity(), filePath,
                                                        new OnCompletionListener() {

                                                            @Override
                                                            public void onCompletion(
                                                                    MediaPlayer mp) {
                                                                // Completion goes back to the UI thread to reset the
                                                                // adapter marker and the player.
                                                                runOnUiThread(stopPlay);
                                                            }
                                                        });
                                                }
                                            });
                                        }

                                    } else {
                                        runOnUiThread(stopPlay);
                                    }
                                }
                            });
                    }
                };
                // A tap while any clip is playing only stops it; it does not switch to the tapped
                // item.
                if (voicePlayer.isPlaying()) {
                    stopPlay.run();
                } else {
                    startPlay.run();
                }
                break;
            case 5:
                AssetInfo assetInfo = ChatMessage.contentOfAssetInfo(chatMessage);
                // Opens the gallery with this single asset at index 0.
                FlowUtil.startImageGallery(getActivity(), 0,
                    Arrays.asList(assetInfo.getAssetId()), 0, true);
                break;
            case 100001:
                // Opens only when the content type is "link" and it parses to a LinkInfo; the
                // share item travels as JSON in the shareObject extra.
                if ("link".equals(chatMessage.getContent().getType())) {
                    LinkInfo linkInfo = ChatMessage.contentOfLinkInfo(chatMessage);
                    if (linkInfo != null) {
                        Intent extras = new Intent();
                        extras.putExtra("shareObject",
                            JsonUtil.toJsonString(linkInfo.getShareItem()));
                        FlowUtil.startWebView(getActivity(), linkInfo.getUrl(), null, extras);
                    }
                }
                break;
        }
    }

    @Override
    public void onChatItemContentLongClicked(final int itemPosition, final ChatMessage chatMessage) {
        // Status 1 gets no menu, status 4 offers retry or delete, and every other status offers
        // delete only.
        switch (chatMessage.getStatus()) {
            case 1:
                break;
            case 4:
                ViewUtil.showPopupMenu(getActivity(), Arrays.asList(getString(R.string.retry),
                    getString(R.string.delete)), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Retry removes the old row, then adds the message that
                            // resendChatMessage returns.
                            viewAdapter.removeItem(itemPosition);
                            viewAdapter.addChatMessageIfNotExist(ChatManager.getInstance()
                                    .resendChatMessage(getActivity(), chatMessage));
                            viewAdapter.notifyDataSetChanged();
                        } else if (which == 1) {
                            // Delete calls the manager with a null callback and removes the row at
                            // once, without waiting for a result.
                            ChatManager.getInstance().deleteChatMessage(getActivity(), chatMessage,
                                null);
                            viewAdapter.removeItem(itemPosition);
                            viewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            default:
                ViewUtil.showPopupMenu(getActivity(), Arrays.asList(getString(R.string.delete)),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChatManager.getInstance().deleteChatMessage(getActivity(), chatMessage,
                                null);
                            viewAdapter.removeItem(itemPosition);
                            viewAdapter.notifyDataSetChanged();
                        }
                    });
                break;
        }
    }

    @Override
    public void onChatItemUserPhotoClicked(long userId, ChatMessage chatMessage) {
        FlowUtil.startUserProfile(getActivity(), userId);
    }

    @Override
    public void onChatItemErrorIconClicked(int position, ChatMessage chatMessage) {
        // Follows the same resend path as the retry menu entry.
        viewAdapter.removeItem(position);
        viewAdapter.addChatMessageIfNotExist(ChatManager.getInstance().resendChatMessage(
            getActivity(), chatMessage));
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onKeyboardInputBoxViewSendButtonClicked(KeyboardInputBoxView keyboardView,
            String content, FaceHtmlInfo faceInfo) {
        // A face selection takes priority over typed text. Text is trimmed and blank input is not
        // sent; for example, "  " becomes empty and is dropped.
        if (faceInfo != null) {
            onSendFaceMessage(faceInfo);
        } else {
            content = content.trim();
            if (content.length() > 0) {
                onSendTextMessage(content);
            }
        }
    }


    @Override
    public void onKeyboardInputBoxViewMoreButtonClicked(KeyboardInputBoxView keyboardView) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showPickImagePopup();
            }
        });
    }

    @Override
    public void onKeyboardInputBoxViewStartRecord(KeyboardInputBoxView keyboardView) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the microphone overlay by posting to the UI thread.
                micphoneView.setVisibility(View.VISIBLE);
            }
        });
        Logger.logEvent("WZ_E20_CLICK_CHAT_VOICE", getActivity());
    }

    @Override
    public void onKeyboardInputBoxViewRecordGestureChanged(KeyboardInputBoxView keyboardView,
            final boolean expectCancel) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Puts the overlay into its cancel appearance while expectCancel is true.
                micphoneView.setDisplayCanceled(expectCancel);
            }
        });
    }

    @Override
    public void onKeyboardInputBoxViewStopRecord(KeyboardInputBoxView keyboardView,
            boolean isCanceled, String filePath, long timeMills) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                micphoneView.setVisibility(View.GONE);
            }
        });
        // The overlay is hidden either way; only a recording that was not cancelled is sent, with
        // its duration in milliseconds for the subclass to check.
        if (!isCanceled) {
            onSendVoiceMessage(filePath, timeMills);
        }

    }

    @Override
    public void onKeyboardInputBoxRecorderMaxAmplitudeChange(VoiceRecorder recorder,
            int newAmplitude) {
        // Updates the overlay level directly, without posting to the UI thread.
        micphoneView.setNewAmplitude(newAmplitude);
    }

    @Override
    public void onChatMessageReceivedNew(final ChatMessage... chatMessages) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Adds each new message unless it is already present, refreshes once, then
                // schedules the new-message prompt check.
                for (ChatMessage chatMessage : chatMessages) {
                    getAdapter().addChatMessageIfNotExist(chatMessage);
                }
                getAdapter().notifyDataSetChanged();
                checkShowNewMessagePrompt();
            }
        });
    }

    @Override
    public void onChatMessageSendPrepare(final ChatMessage imBean) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the pending message as soon as the manager prepares it; the add-if-absent
                // check prevents a duplicate when the send method's return value was already
                // added.
                getAdapter().addChatMessageIfNotExist(imBean);
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChatMessageSendSuccess(final ChatMessage chatMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Replaces the matching row with the manager's updated message so its new state
                // shows.
                getAdapter().replaceItem(chatMessage);
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChatMessageSendFail(final ChatMessage chatMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getAdapter().replaceItem(chatMessage);
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Subclasses implement one hook per send path; the input box and photo picker callbacks above
     * call them.
     */
    public abstract void onSendTextMessage(String content);

    public abstract void onSendFaceMessage(FaceHtmlInfo face);

    public abstract void onSendImageMessage(String localImageName);

    public abstract void onSendVoiceMessage(String path, long duration);
}

/*
 * Runs a one-to-one chat with the partner named by the launching intent's hash, nickname, age and
 * request_id extras. onCreate starts a thread that fetches GetChatMessages about once a second and
 * merges new ones into chatMessageList on the UI thread, while sendMessage posts text with
 * SendMessage and appends the sent message locally. ShowMessages pushes a copy of that list into a
 * ChatAdapter after each change. The isRunning flag ties the poll loop to exitChat and onDestroy,
 * and LocalStorage holds the active partner hash from onCreate or onNewIntent until onDestroy
 * clears it.
 */
package app.zaldatec.com.drinkpick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.API;
import app.zaldatec.com.drinkpick.api.ChatDBHandler;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;
import app.zaldatec.com.drinkpick.list_adapters.ChatAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityChat extends AppCompatActivity{

    ListView lvChat;
    ImageView btnBack, btnClose;
    EditText etMessage;
    Button btnSend;
    /**
     * Master message list; every write to it (poll merge, local send, clear on a new intent)
     * happens on the UI thread, and the adapter only ever gets copies.
     */
    public List<Classes.ChatMessage> chatMessageList = new ArrayList<>();
    /**
     * Assigned on the poll thread and read inside the runnable it posts to the UI thread.
     */
    Classes.ChatMessageResponse chatMessageResponse;
    SimpleResponse chatSendResponse, exitchatResponse;

    GlobalAppClass globalAppClass;
    Handler mHandler;
    RelativeLayout layoutNewMessage;
    ChatAdapter chatAdapter;

    private InputMethodManager imm;
    private String to_hash = "";
    private String to_username = "";
    private String to_age = "";
    /**
     * Stays 0 when no request_id extra is given, and exitChat then does nothing.
     */
    private int request_id = 0;
    /**
     * Cleared by onDestroy and by a successful exitChat; the poll loop checks it once per round,
     * so it stops after the current fetch and sleep.
     */
    private boolean isRunning = true;
    private boolean isBooted = false;
    private ChatDBHandler chatDBHandler;
    private Thread thread;
    private LocalStorage localStorage;
    Thread keepAliveThread;
    /**
     * Set to false after the first jump, and nothing shown resets it, so moveToLastMessage scrolls
     * at most once per activity instance, even after onNewIntent.
     */
    boolean scrollToBottom =true;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mHandler = new Handler();
        globalAppClass = (GlobalAppClass)getApplication();

        btnBack = findViewById(R.id.titleBarBack);
        lvChat = findViewById(R.id.lvChat);
        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        btnClose = findViewById(R.id.titleBarClose);
        layoutNewMessage = findViewById(R.id.relativeLayout);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        localStorage = new LocalStorage(this);

        // Normal transcript mode with stacking from the bottom keeps the newest message at the
        // bottom and follows new items only while the user is already at the end.
        lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        lvChat.setStackFromBottom(true);
        API.debugIntent(getIntent());

        if (getIntent().getExtras() != null) {
            to_age = getIntent().getExtras().getString("age", "");
            to_hash = getIntent().getExtras().getString("hash", "");
            to_username = getIntent().getExtras().getString("nickname", "");
            request_id = getIntent().getExtras().getInt("request_id", 0);
            // The active partner is recorded only when extras exist; onDestroy clears it again.
            localStorage.setActiveChatUser(to_hash);
        }

        if (thread == null) {
            // Polls the server every second and appends messages not yet in the list
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        try {
                            // The catch below covers only this fetch and the posting; an exception
                            // inside the posted runnable is thrown on the UI thread, not here. A
                            // failing fetch also skips the sleep, so the next attempt starts at
                            // once.
                            chatMessageResponse = globalAppClass.api.GetChatMessages(globalAppClass.userResponse.userData.hash, to_hash, globalAppClass.api_token);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chatMessageResponse.data.size() != 0) {
                                        for (int i = 0; i <= chatMessageResponse.data.size() - 1; i++) {
                                            boolean found = false;
                                            // Incoming is derived from the sender, not stored: a
                                            // message whose user_from_hash differs from the
                                            // signed-in user's hash is marked incoming.
                                            chatMessageResponse.data.get(i).incoming = (!chatMessageResponse.data.get(i).user_from_hash.equals(globalAppClass.userResponse.userData.hash));
                                            // Messages are deduplicated by id. A message already
                                            // added by sendMessage with the id from the server is
                                            // skipped when the poll returns it, and so is one of
                                            // a partner polled before onNewIntent.
                                            for (int j = 0; j <= chatMessageList.size() - 1; j++) {
                                                if (chatMessageList.get(j).id == chatMessageResponse.data.get(i).id) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            // The partner check discards a response fetched for
                                            // the previous partner. For example, if onNewIntent
                                            // switched to_hash to B while a fetch for A was in
                                            // flight, A's messages match neither field and are
                                            // dropped. Each new message is scanned against the
                                            // whole list, so 50 new messages against 200 stored
                                            // cost 10,000 id comparisons.
                                            if (!found && (to_hash.equals(chatMessageResponse.data.get(i).user_from_hash) || to_hash.equals(chatMessageResponse.data.get(i).user_to_hash))) chatMessageList.add(chatMessageResponse.data.get(i));
                                        }
                                    }
                                    // Runs every round, even when nothing was added, so the
                                    // adapter is refilled about once a second.
                                    ShowMessages();
                                }
                            });
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            Log.e("DIP-API-CHAT-THREAD", String.valueOf(ex.getMessage()));
                        }
                    }
                }
            });
            thread.start();
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        TextView title = (TextView) findViewById(R.id.titleBarTitle);
        // The chat title string carries a [first_name] placeholder that is replaced with the
        // partner's nickname.
        title.setText(getString(R.string.title_chat).replace("[first_name]", to_username));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter sends; returning true consumes it, so no newline
                // reaches the field.
                if((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)){
                    sendMessage();
                    return true;
                }
                return false;
            }
        });


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exitChat is the confirm action; the cancel action is null.
                new DialogYesNo(ActivityChat.this, getString(R.string.dialog_chat_exit_title), getString(R.string.dialog_chat_exit_message), new Runnable() {
                    @Override
                    public void run() {
                        exitChat();
                    }
                }, null, true);

            }
        });
    }

    private void exitChat(){
        if(request_id!=0){
            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    // A failure here is swallowed and exitchatResponse keeps its old value; on a
                    // first attempt that is null, so the check below throws and its catch shows
                    // the communication-error toast.
                    try {
                        exitchatResponse = globalAppClass.api.ExitChat(request_id, globalAppClass.api_token);
                    }catch (Exception ex){

                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (exitchatResponse.error) {
                            Tools.ToastError(ActivityChat.this, exitchatResponse.message);
                        } else {
                            // The poll loop is stopped before finishing, so no further fetch
                            // starts for a closed chat.
                            isRunning = false;
                            finish();
                        }
                    }catch (Exception ex){
                        Tools.ToastError(ActivityChat.this, getString(R.string.toast_server_communication_error));
                    }
                }
            }, this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below and any later ones see the new extras instead
        // of the original ones.
        setIntent(intent);
        API.debugIntent(getIntent());
        // The partner fields and request_id change here, and the earlier partner's messages are
        // dropped. The poll thread uses the new to_hash on its next round.
        if (intent.getExtras() != null) {
            to_age = getIntent().getExtras().getString("age", "");
            to_hash = getIntent().getExtras().getString("hash", "");
            to_username = getIntent().getExtras().getString("nickname", "");
            request_id = getIntent().getExtras().getInt("request_id", 0);
            localStorage.setActiveChatUser(to_hash);
            chatMessageList.clear();
            // Dropping the adapter forces ShowMessages to build a new one, because the partner
            // nickname is given to the ChatAdapter only in its constructor; refill alone would
            // keep the old name.
            chatAdapter = null;
            ((TextView) findViewById(R.id.titleBarTitle)).setText(getString(R.string.title_chat).replace("[first_name]", to_username));
        }
    }

    private void ShowMessages(){
        if(chatAdapter==null) {
            // The adapter gets a snapshot copy, so later additions to chatMessageList appear only
            // after the next ShowMessages call.
            chatAdapter = new ChatAdapter(this, R.layout.layout_chat_item, new ArrayList<>(chatMessageList), globalAppClass.userResponse.userData.nickname, to_username, globalAppClass.userResponse.userData.hash);
            lvChat.setAdapter(chatAdapter);
        }else{
            chatAdapter.refill(new ArrayList<>(chatMessageList));
            lvChat.invalidate();
        }
    }

    private void moveToLastMessage(){
        // Called only right after ShowMessages, so chatAdapter is already set here.
        if(chatAdapter.getCount() !=0 && scrollToBottom==true) {
            scrollToBottom = false;
            lvChat.setSelection(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Ends the poll loop after its current round; a round already sleeping finishes its second
        // first.
        isRunning = false;
        if (localStorage != null) {
            localStorage = new LocalStorage(ActivityChat.this);
        }
        // Clears the active partner hash recorded when the chat was opened or switched.
        localStorage.setActiveChatUser("");
        if (keepAliveThread != null) {
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }
    }


    private void sendMessage(){
        // TextUtils.isEmpty checks only length, so whitespace-only text is still sent.
        if(!TextUtils.isEmpty(etMessage.getText().toString())){
            // The button stays disabled until the response is handled; both the success path and
            // the error path enable it again.
            btnSend.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The message text is read from the EditText on this worker thread.
                        chatSendResponse = globalAppClass.api.SendMessage(globalAppClass.userResponse.userData.hash, to_hash, etMessage.getText().toString(), globalAppClass.api_token);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (chatSendResponse.error) {
                                    Tools.ToastError(ActivityChat.this, chatSendResponse.message);
                                } else {
                                    // The local copy uses the server's id and created time, and
                                    // the text is read from etMessage again before the field is
                                    // cleared.
                                    Classes.ChatMessage currentMessage = new Classes.ChatMessage().Create(chatSendResponse.id, globalAppClass.userResponse.userData.hash, to_hash, etMessage.getText().toString(), chatSendResponse.created, false);
                                    chatMessageList.add(currentMessage);
                                    etMessage.setText("");
                                    ShowMessages();
                                    // Because scrollToBottom is cleared on the first use, only the
                                    // first successful send forces a jump; later ones rely on
                                    // transcript mode.
                                    moveToLastMessage();
                                }
                                btnSend.setEnabled(true);
                            }
                        });
                    }catch (Exception ex){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tools.ToastError(ActivityChat.this, getString(R.string.toast_server_communication_error));
                                btnSend.setEnabled(true);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}

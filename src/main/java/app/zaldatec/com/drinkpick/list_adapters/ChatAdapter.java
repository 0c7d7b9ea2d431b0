/*
 * Shows a conversation as list rows. Each row holds both an incoming and an outgoing bubble, and
 * the message's incoming flag decides which one is shown. The adapter works directly on the list
 * passed in, so addItem and refill change that list and then notify the view. The context must be
 * an Activity for its layout inflater.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    List<ChatMessage> data;
    Context context;
    int layoutResourceId;
    String this_user,remote_user,user_hash;


    public ChatAdapter(Context context, int layoutResourceId, List<ChatMessage> data,String this_user,String remote_user,String user_hash) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.this_user = this_user;
        this.remote_user = remote_user;
        this.user_hash = user_hash;


        this.context = context;
        this.data = new ArrayList<ChatMessage>();
        // The adapter keeps the caller's list object itself. Changes made through addItem and
        // refill are therefore seen by the caller, and the caller's changes are seen here.
        this.data = data;

    }


    public void addItem(ChatMessage chatMessage){
        // Appends at the end, so messages show in the order they were added.
        data.add(chatMessage);
        notifyDataSetChanged();
    }

    public void refill(List<ChatMessage> chat){
        // Clears and then copies, so the adapter keeps the same list object the caller passed in.
        data.clear();
        data.addAll(chat);
        notifyDataSetChanged();
    }

    @Override
    public ChatMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        try {
            return data.size();
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The message id serves as the row id, so the id follows the message rather than its
        // position.
        return data.get(position).id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.tvThisMessage = (TextView) convertView.findViewById(R.id.tvThisMessage);
            holder.tvRemoteMessage = (TextView) convertView.findViewById(R.id.tvRemoteMessage);
            holder.tvThisNickname = (TextView) convertView.findViewById(R.id.tvThisNickname);
            holder.tvRemoteNickname = (TextView) convertView.findViewById(R.id.tvRemoteNickname);
            holder.layoutRemote =(LinearLayout) convertView.findViewById(R.id.chatRemote);
            holder.layoutThis =(LinearLayout) convertView.findViewById(R.id.chatThis);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Both branches set the visibility of both layouts and fill in the matching text, because
        // a recycled row may last have shown the other side.
        if(data.get(position).incoming){
            holder.tvRemoteMessage.setText(data.get(position).message);
            holder.layoutRemote.setVisibility(View.VISIBLE);
            holder.layoutThis.setVisibility(View.GONE);
            // Nicknames come from the constructor values, not from the message.
            holder.tvRemoteNickname.setText(remote_user);
        }else{
            holder.tvThisMessage.setText(data.get(position).message);
            holder.layoutRemote.setVisibility(View.GONE);
            holder.layoutThis.setVisibility(View.VISIBLE);
            holder.tvThisNickname.setText(this_user);
        }

        return convertView;
    }

    static class Holder {
        TextView tvThisMessage,tvRemoteMessage;
        TextView tvThisNickname,tvRemoteNickname;
        LinearLayout layoutRemote,layoutThis;
    }
}

/*
 * Shows people as an expandable list where each user is one group with exactly one child. The
 * group row carries avatar, nickname, age, drinks and profile percentage, and the child holds a
 * tag line and a contact button. The tag line turns profile fields and option codes into hashtags
 * by looking codes up in the shared key-value response. The button works only when the viewer is
 * in the same place: it records the chosen user on the global app object, then either opens a chat
 * after a server call or opens the selfie screen, depending on app_type.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.ActivityChat;
import app.zaldatec.com.drinkpick.ActivitySelfie;
import app.zaldatec.com.drinkpick.BackgroundWorker;
import app.zaldatec.com.drinkpick.GlobalAppClass;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.custom.ImageLoader;
import app.zaldatec.com.drinkpick.custom.RoundedImageView;

import java.util.List;

public class PeopleExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Must be an Activity, because its layout inflater is used and it starts the chat and selfie
     * activities.
     */
    private Activity context;
    private List<Classes.UserData> users;

    GlobalAppClass globalAppClass;
    Classes.KeyValuesResponse valuePairs;

    /**
     * Holds the chat request result so the second Runnable passed to BackgroundWorker can read
     * what the first one stored.
     */
    private SimpleResponse initChatResponse;
    private boolean in_same_place;

    int app_type;

    public PeopleExpandableAdapter(Activity context, List<Classes.UserData> users, GlobalAppClass globalAppClass, Classes.KeyValuesResponse valuePairs, boolean in_same_place,int app_type) {
        this.context = context;
        this.users = users;
        this.globalAppClass = globalAppClass;
        this.valuePairs = valuePairs;
        this.in_same_place = in_same_place;
        this.app_type = app_type;
    }

    /**
     * Every child returns the group's user, whatever childPosition is, since each group has one
     * child.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return users.get(groupPosition);
    }

    /**
     * Child ids are the child position, so with one child per group each child id is 0; group ids
     * are the group position.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        LayoutInflater inflater = context.getLayoutInflater();
        if(convertView == null)
            convertView = inflater.inflate(R.layout.layout_people_details, null);

        Button btnDrinkWithMe = convertView.findViewById(R.id.btnDrinkWithMe);
        TextView tvTags = convertView.findViewById(R.id.peopleDetailsTags);


        // app type 1 uses chat instead of selfie
        if(app_type == 1)
            btnDrinkWithMe.setText(context.getString(R.string.btn_chat_with_me));


        btnDrinkWithMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the viewer's current place the button only shows a toast; no user is
                // recorded and nothing is started.
                if(in_same_place)
                {
                    // Recorded on the global app object before the chat request is sent or either
                    // screen is started.
                    globalAppClass.selected_want_to_contact_user = users.get(groupPosition);
                    if(app_type == 1) {
                        // The first Runnable asks the server to open a chat between the signed-in
                        // user's hash and this user's hash, using the API token. The second reads
                        // initChatResponse, so it relies on the first having assigned it, and
                        // either toasts the server message on error or opens the chat with the
                        // user's hash, age and nickname as extras.
                        new BackgroundWorker(new Runnable() {
                            @Override
                            public void run() {
                                initChatResponse = globalAppClass.api.InitiateChat(globalAppClass.userResponse.userData.hash,users.get(groupPosition).hash,globalAppClass.api_token);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if(initChatResponse.error)
                                    Tools.ToastError(context,initChatResponse.message);
                                else{
                                    context.startActivity(new Intent(context, ActivityChat.class).putExtra("hash",users.get(groupPosition).hash)
                                            .putExtra("age",users.get(groupPosition).age).putExtra("nickname",users.get(groupPosition).nickname));
                                }
                            }
                        },context);

                    }else
                        context.startActivity(new Intent(context, ActivitySelfie.class));
                }else
                {
                    Tools.Toast(context,context.getString(R.string.toast_not_logged_into_place_to_pick));
                }

            }
        });


        Classes.UserData data = users.get(groupPosition);

        // Every tag but the first starts with " #", e.g. age 25, weight 70 and height 180 give
        // "#25" plus the year string, then " #70kg #180cm"; weight and height are added
        // unconditionally.
        String tags = "";

        // The age is skipped when null or when it is the text "null", so such profiles get no age
        // tag.
        if ( data.age != null && !data.age.equals("null"))
            tags += "#" + data.age + context.getString(R.string.year);

        if (data.gender != null)
            tags += " #" + data.gender.value;

        tags += " #" + String.valueOf(data.weight) + "kg";

        tags += " #" + String.valueOf(data.height) + "cm";

        // Eye and hair values get a localized suffix appended, and hair color and hair length
        // share the same hair suffix.
        if (data.eye_color != null)
            tags += " #" + data.eye_color.value + context.getString(R.string.eyes);

        if (data.hair_color != null)
            tags += " #" + data.hair_color.value + context.getString(R.string.hair);

        if ( data.hair_length != null )
            tags += " #" + data.hair_length.value + context.getString(R.string.hair);


        if ( data.sexual_orientation != null )
            tags += " #" + data.sexual_orientation.value;

        if ( data.total_appearance != null )
            tags += " #" + data.total_appearance.value;

        if ( data.ethnicity != null )
            tags += " #" + data.ethnicity.value;


        // The drink lookup lists are null-checked but the user's own lists are not, so the user's
        // non_alcoholic and alcoholic lists must be non-null whenever the matching lookup list
        // exists.
        if (valuePairs.non_alcoholic != null)
            for (Classes.ValuePair pair : valuePairs.non_alcoholic) {
                for (String s : data.non_alcoholic)
                    if (String.valueOf(pair.option).equals(s)) {
                        tags += " #" + pair.value;
                    }
            }

        if (valuePairs.alcoholic != null)
            for (Classes.ValuePair pair : valuePairs.alcoholic) {
                for (String s : data.alcoholic)
                    if (String.valueOf(pair.option).equals(s)) {
                        tags += " #" + pair.value;
                    }
            }


        // Body type options are ints compared numerically, unlike the other multi-choice fields
        // whose string options are compared with the pair's option as text. Here the user's field
        // is null-checked, but valuePairs.body_type must be non-null.
        if( data.body_type != null)
            for( Classes.ValuePair pair : valuePairs.body_type )
                for ( int s : data.body_type )
                    if ( s == pair.option )
                        tags += " #"+pair.value;

        if( data.relationship_status != null )
            tags += " #"+data.relationship_status.value;

        if( data.education != null )
            tags += " #"+data.education.value;

        if( data.profession != null )
            tags += " #"+data.profession.value;

        if ( data.exercise != null )
            tags += " #"+data.exercise.value;

        if ( data.smoking != null )
            tags += " #"+data.smoking.value;

        // Music, fashion, food, art, sport and movies follow one pattern. Each lookup pair is
        // checked against every chosen option string, and matches are appended in lookup-list
        // order, e.g. pairs 2 and 5 with choices ["5","2"] give the value for 2 first. The
        // matching valuePairs list must be non-null when the user's list is.
        if ( data.music != null )
            for ( Classes.ValuePair p : valuePairs.music )
                for ( String s : data.music )
                    if ( String.valueOf(p.option).equals(s) )
                        tags += " #"+p.value;

        if ( data.fashion != null )
            for ( Classes.ValuePair p : valuePairs.fashion )
                for ( String s : data.fashion )
                    if ( String.valueOf(p.option).equals(s) )
                        tags += " #"+p.value;


        if ( data.food != null )
            for ( Classes.ValuePair p : valuePairs.food )
                for ( String s : data.food )
                    if ( String.valueOf(p.option).equals(s) )
                        tags += " #"+p.value;


        if ( data.art != null )
            for ( Classes.ValuePair p : valuePairs.art )
                for ( String s : data.art )
                    if ( String.valueOf(p.option).equals(s) )
                        tags += " #"+p.value;


        if ( data.sport != null )
            for ( Classes.ValuePair p : valuePairs.sport )
                for ( String s : data.sport )
                    if ( String.valueOf(p.option).equals(s) )
                        tags += " #"+p.value;


        if ( data.movies != null )
            for ( Classes.ValuePair p : valuePairs.movies )
                for ( String s : data.movies )
                    if ( String.valueOf(p.option).equals(s) )
                        tags += " #"+p.value;


        tvTags.setText(tags);

        return convertView;
    }

    /**
     * Exactly one child per group, holding the detail view for that user.
     */
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * The group object is a constant; both views take their user from the list by position
     * instead.
     */
    public Object getGroup(int groupPosition) {
        return 1;
    }

    public int getGroupCount() {
        return users.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if(convertView == null)
        {
            // Inflated with a null parent, so layout attributes on the layout's root element are
            // not applied.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.layout_people_item, null);
        }

        Classes.UserData user = users.get(groupPosition);

        RoundedImageView imgAvatar = convertView.findViewById(R.id.imgAvatar);
        TextView tvName = convertView.findViewById(R.id.tvNickName);
        TextView tvAge = convertView.findViewById(R.id.tvAge);
        TextView tvPercentage = convertView.findViewById(R.id.tvPercentage);
        TextView tvDrinks = convertView.findViewById(R.id.tvDrinks);

        tvName.setText(user.nickname);

        tvDrinks.setText(user.drinks);

        // The else branch clears age text left on a reused group row; an age that is null or the
        // text "null" shows nothing.
        if (user.age != null && !user.age.equals("null"))
            tvAge.setText("(" + user.age + ")");
        else
            tvAge.setText("");


        tvPercentage.setText(String.valueOf(user.profile_percentage) + "%");



            // Same avatar rule as the child list: -1 with a non-empty photo loads it, otherwise
            // the built-in avatar by id. Without a gender the woman placeholder is used.
            if (user.avatar == -1 && !user.user_photo.equals("")) {
                new ImageLoader(context,user.user_photo,imgAvatar,user.gender != null && user.gender.option == 1 ? R.drawable.avatar_man1 : R.drawable.avatar_woman1);
            } else imgAvatar.setImageResource(Tools.GetEvatarById(user.avatar));


        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }




}

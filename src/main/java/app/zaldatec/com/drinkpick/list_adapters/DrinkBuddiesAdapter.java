/*
 * Shows users in an expandable list. Each user is one group whose row holds the avatar, nickname,
 * age, date, drinks and a chat icon. Its single child holds accept, deny, send-request and
 * unfriend buttons, plus a line of hashtag-style tags built from the profile. Constructor flags
 * decide which buttons appear. Each button press, chat included, is passed with the button's view
 * id and the user to the listener set through setOnButtonClicked. Option codes in the profile are
 * turned into labels through the KeyValuesResponse option lists. The context must be an Activity
 * for its layout inflater.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.GlobalAppClass;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes.KeyValuesResponse;
import app.zaldatec.com.drinkpick.api.Classes.UserData;
import app.zaldatec.com.drinkpick.api.Classes.ValuePair;
import app.zaldatec.com.drinkpick.custom.ImageLoader;
import app.zaldatec.com.drinkpick.custom.RoundedImageView;
import app.zaldatec.com.drinkpick.dialogs.DialogImage;

import java.util.List;

public class DrinkBuddiesAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * This is the caller's list; Clear empties it in place.
     */
    private List<UserData> users;

    GlobalAppClass globalAppClass;
    /**
     * Option lists that turn a user's selected option codes into label text for the tags.
     */
    KeyValuesResponse valuePairs;
    boolean show_accept_deny_buttons;
    boolean show_send_request_button;
    boolean show_unfriend;
    boolean show_chat;

    private OnButtonClicked mOnButtonClicked;

    public DrinkBuddiesAdapter(Activity context, List<UserData> users, GlobalAppClass globalAppClass, KeyValuesResponse valuePairs, boolean show_accept_deny_buttons, boolean show_send_request_button, boolean show_unfriend, boolean show_chat) {
        this.context = context;
        this.users = users;
        this.globalAppClass = globalAppClass;
        this.valuePairs = valuePairs;
        this.show_accept_deny_buttons = show_accept_deny_buttons;
        this.show_send_request_button = show_send_request_button;
        this.show_unfriend = show_unfriend;
        this.show_chat = show_chat;
        
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has exactly one child, so the child is the group's user whatever
        // childPosition is.
        return users.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public void Clear() {
        users.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Declared final so the click listeners below capture this user.
        final UserData user = users.get(groupPosition);

        LayoutInflater inflater = this.context.getLayoutInflater();
        // A recycled view is reused as it is, so every button has its visibility set again below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.layout_drinking_buddy_details, null);


        TextView tags = (TextView) convertView.findViewById(R.id.peopleDetailsTags);


        //Buttons
        Button btnDeny = (Button) convertView.findViewById(R.id.btnDeny);
        Button btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
        Button btnSendRequest = (Button) convertView.findViewById(R.id.btnSendRequest);
        Button btnUnfriend = (Button) convertView.findViewById(R.id.btnUnfriend);


        //Hide send request and unfriend
        btnSendRequest.setVisibility(View.GONE);
        // Both buttons start hidden on each bind, so a recycled row never keeps a button shown for
        // another user.
        btnUnfriend.setVisibility(View.GONE);

        //Show accept and deny
        if (show_accept_deny_buttons) {


            

            // Accept and deny appear only for users who are not yet drinking buddies.
            if (user.is_drinking_buddy) {
                btnAccept.setVisibility(View.GONE);
                btnDeny.setVisibility(View.GONE);
            } else {
                btnAccept.setVisibility(View.VISIBLE);
                btnDeny.setVisibility(View.VISIBLE);
            }

        } else {
            btnAccept.setVisibility(View.GONE);
            btnDeny.setVisibility(View.GONE);
        }


        //Show send request
        if (show_send_request_button) {
            // Later flags override earlier ones: send request hides accept and deny, and unfriend
            // hides those and send request as well. For example, with all three flags on and a
            // user who is not a buddy, only Unfriend is visible.
            btnSendRequest.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.GONE);
            btnDeny.setVisibility(View.GONE);
        }

        //Show unfriend
        if (show_unfriend) {
            btnUnfriend.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.GONE);
            btnDeny.setVisibility(View.GONE);
            btnSendRequest.setVisibility(View.GONE);
        }


        // Listeners are set on all four buttons even when they are hidden, and the view id tells
        // the listener which one was pressed.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnAccept, user);
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnDeny, user);
            }
        });

        btnUnfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnUnfriend, user);
            }
        });

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnSendRequest, user);
            }
        });




        // Every tag after the age is appended with a leading " #". Without an age tag, the line
        // therefore starts with a space.
        String tagLine = "";

        // The age is skipped when it is missing or holds the text "null"; a year label from
        // resources follows the number.
        if (user.age != null && !user.age.equals("null")) {
            tagLine += "#" + user.age + context.getString(R.string.year);
        }


        if (user.gender != null) {
            tagLine += " #" + user.gender.value;
        }

        // Weight and height are always added, with "kg" and "cm" after the number, even when no
        // other tag is.
        tagLine += " #" + String.valueOf(user.weight) + "kg";
        tagLine += " #" + String.valueOf(user.height) + "cm";

        if (user.eye_color != null) {
            // Eye and hair tags put a resource label after the value, and both hair tags use the
            // same label.
            tagLine += " #" + user.eye_color.value + context.getString(R.string.eyes);
        }
        if (user.hair_color != null) {
            tagLine += " #" + user.hair_color.value + context.getString(R.string.hair);
        }
        if (user.hair_length != null) {
            tagLine += " #" + user.hair_length.value + context.getString(R.string.hair);
        }
        if (user.sexual_orientation != null) {
            tagLine += " #" + user.sexual_orientation.value;
        }
        if (user.total_appearance != null) {
            tagLine += " #" + user.total_appearance.value;
        }
        if (user.ethnicity != null) {
            tagLine += " #" + user.ethnicity.value;
        }

        // Tags follow the order of the option list, not the user's selection. Options are matched
        // as strings, so option 3 matches "3". Here user.non_alcoholic must be non-null; only the
        // option list is checked.
        if (valuePairs.non_alcoholic != null) {
            // Every value the user picked is compared against each option, so a code the user
            // holds twice adds its label twice.
            for (ValuePair valuePair : valuePairs.non_alcoholic) {
                for (String item : user.non_alcoholic) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }

        // Same rule as above: user.alcoholic must be non-null here.
        if (valuePairs.alcoholic != null) {
            for (ValuePair valuePair : valuePairs.alcoholic) {
                for (String item : user.alcoholic) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }

        // Unlike the lists above, body type codes are ints and are compared as numbers. Here
        // valuePairs.body_type must be non-null whenever the user has body types.
        if (user.body_type != null) {
            for (ValuePair valuePair : valuePairs.body_type) {
                for (int item : user.body_type) {
                    if (item == valuePair.option) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }

        if (user.relationship_status != null) {
            tagLine += " #" + user.relationship_status.value;
        }

        if (user.education != null) {
            tagLine += " #" + user.education.value;
        }

        if (user.profession != null) {
            tagLine += " #" + user.profession.value;
        }

        if (user.exercise != null) {
            tagLine += " #" + user.exercise.value;
        }

        if (user.smoking != null) {
            tagLine += " #" + user.smoking.value;
        }
        // For music, fashion, food, art, sport and movies only the user's list is null-checked.
        // The matching option list must therefore be non-null whenever the user's list is.
        if (user.music != null) {
            for (ValuePair valuePair : valuePairs.music) {
                for (String item : user.music) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }
        if (user.fashion != null) {
            for (ValuePair valuePair : valuePairs.fashion) {
                for (String item : user.fashion) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }
        if (user.food != null) {
            for (ValuePair valuePair : valuePairs.food) {
                for (String item : user.food) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }
        if (user.art != null) {
            for (ValuePair valuePair : valuePairs.art) {
                for (String item : user.art) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }

        if (user.sport != null) {
            for (ValuePair valuePair : valuePairs.sport) {
                for (String item : user.sport) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }

        if (user.movies != null) {
            for (ValuePair valuePair : valuePairs.movies) {
                for (String item : user.movies) {
                    if (String.valueOf(valuePair.option).equals(item)) {
                        tagLine += " #" + valuePair.value;
                    }
                }
            }
        }


        tags.setText(tagLine);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one detail row per user.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return 1;
    }

    @Override
    public int getGroupCount() {
        // One group per user, so the list grows and shrinks with the caller's list.
        return users.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        final UserData user = users.get(groupPosition);
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view keeps its old listeners until they are set again below.
            v = vi.inflate(R.layout.layout_drinking_buddy_item, null);
        }

        //Image
        RoundedImageView imageView = (RoundedImageView) v.findViewById(R.id.imgAvatar);

        // The listener captures this bind's user, so a recycled row opens the photo of the user it
        // currently shows.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The full-size photo opens only for users with an uploaded photo (avatar -1).
                // user_photo must be non-null here and in the photo check below.
                if (!user.user_photo.equals("") && user.avatar == -1) {
                    new DialogImage(context, user.user_photo);
                }

            }
        });


        TextView nickName = (TextView) v.findViewById(R.id.tvNickName);
        TextView tvAge = (TextView) v.findViewById(R.id.tvAge);
        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
        TextView drinks = (TextView) v.findViewById(R.id.tvDrinks);
        ImageView btnChat = (ImageView) v.findViewById(R.id.btnChat);
        // INVISIBLE rather than GONE keeps the chat icon's space, so rows line up whether or not
        // chat is shown.
        btnChat.setVisibility(show_chat ? View.VISIBLE : View.INVISIBLE);


        // Sets the built-in avatar first; for users with an uploaded photo, the branch below
        // replaces it.
        imageView.setImageResource(Tools.GetEvatarById(user.avatar));

        nickName.setText(user.nickname);
        drinks.setText(user.drinks);


        // Clears the date on a recycled row when this user has none.
        if (user.request_date != null) {
            tvDate.setText(user.request_date);
        } else {
            tvDate.setText("");
        }

        // Follows the same rule as the age tag, so a missing age or the text "null" shows nothing.
        if (user.age != null && !user.age.equals("null")) {
            tvAge.setText("(" + user.age + ")");
        } else {
            tvAge.setText("");
        }

        // Option 1 picks the man placeholder; any other value, or no gender, picks the woman
        // placeholder.
        if (user.avatar == -1 && !user.user_photo.equals("")) {
            // Loads the uploaded photo into the avatar view and passes the gender placeholder as
            // the last argument.
            new ImageLoader(
                    this.context,
                    user.user_photo,
                    imageView,
                    (user.gender != null && user.gender.option == 1) ? R.drawable.avatar_man1 : R.drawable.avatar_woman1
            );
        } else {
            imageView.setImageResource(Tools.GetEvatarById(user.avatar));
        }


        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes btnChat's id so the listener can tell a chat press apart from the detail
                // buttons.
                ButtonClicked(R.id.btnChat, user);
            }
        });

       

        return v;
        
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnButtonClicked(OnButtonClicked listener) {
        this.mOnButtonClicked = listener;
    }

    /**
     * Forwards the press only when a listener is set; otherwise it is ignored.
     */
    public void ButtonClicked(int id, UserData data) {
        if (mOnButtonClicked != null) {
            mOnButtonClicked.onButtonClicked(id, data);
        }
    }

    public interface OnButtonClicked {
        public void onButtonClicked(int id, UserData data);

    }
}

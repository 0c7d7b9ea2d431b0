/*
 * Renders user cards with nickname, age, match percentage, an avatar and one string of hashtags
 * built from the profile and the drink choices. The two drink lookup lists map option numbers to
 * display values, and these are matched against the option strings stored on each user. Each
 * getView call also stores the current row and its holder in adapter fields, so those fields refer
 * to the most recently bound row.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.custom.ImageLoader;
import app.zaldatec.com.drinkpick.custom.RoundedImageView;
import app.zaldatec.com.drinkpick.dialogs.DialogImage;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends ArrayAdapter<Classes.UserData> {

    int layoutResourceId;
    public Classes.UserData data[] = null;
    Context context;
    List<Classes.ValuePair> alcoholic = new ArrayList<>();
    View row;
    Holder holder;
    List<Classes.ValuePair> non_alcoholic;


    public PeopleAdapter(Context context, int layoutResourceId, Classes.UserData[] data, List<Classes.ValuePair> alcoholic, List<Classes.ValuePair> non_alcoholic) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.alcoholic = alcoholic;
        this.non_alcoholic = non_alcoholic;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // row and holder are adapter fields overwritten on every bind, not per-row state; they are
        // only read back within the same call.
        this.row = row;
        this.holder = null;

        if (this.row == null) {
            //Get Layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            this.row = inflater.inflate(layoutResourceId, parent, false);

            this.holder = new Holder();

            this.holder.imgAvatar = this.row.findViewById(R.id.imgAvatar);
            this.holder.tvName = this.row.findViewById(R.id.tvNickName);
            this.holder.tvAge = this.row.findViewById(R.id.tvAge);
            this.holder.tvPercentage = this.row.findViewById(R.id.tvPercentage);
            this.holder.tvDrinks = this.row.findViewById(R.id.tvDrinks);
            this.holder.tvTags = this.row.findViewById(R.id.peopleDetailsTags);
            this.holder.btnDrinkWithMe = this.row.findViewById(R.id.btnDrinkWithMe);

            this.row.setTag(this.holder);
        } else {
            this.holder = (Holder) row.getTag();
        }

        // Declared final so the avatar click listener below captures the user bound to this row at
        // this moment.
        final Classes.UserData user = data[position];
        //Download bitmap (avatar) after user data are loaded


        if (user.avatar == -1 && !user.user_photo.equals("")) {
            // Avatar -1 with a non-empty photo loads the photo, with a man drawable when gender
            // option is 1, otherwise (or with no gender) a woman drawable; user_photo must be
            // non-null here.
            new ImageLoader(context,user.user_photo,holder.imgAvatar,user.gender != null && user.gender.option == 1 ? R.drawable.avatar_man1 : R.drawable.avatar_woman1);
        } else holder.imgAvatar.setImageResource(Tools.GetEvatarById(user.avatar));

        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full photo only for photo avatars, using the same test as the loading
                // branch above; built-in avatars ignore the click. user_photo must be non-null.
                if(!user.user_photo.equals("") && user.avatar == -1){
                    new DialogImage(context,user.user_photo);
                }
            }
        });


        this.holder.tvName.setText(user.nickname);
        this.holder.tvAge.setText("("+user.age+")");
        this.holder.tvPercentage.setText(user.match+"%");

        // Tags are joined with no separator. Weight and height are always added, the other profile
        // fields only when non-null, e.g. a user with only age 25, weight 70 and height 180 set
        // gives "#25year#70kg#180cm".
        String tags = "";

        if(user.age != null)
            tags += "#"+user.age+"year";

        if(user.gender != null)
            tags += "#"+user.gender;

        if(user.nickname != null)
            tags += "#"+user.nickname;

        tags += "#"+user.weight+"kg";

        tags += "#"+user.height+"cm";

        if(user.eye_color != null)
            tags += "#"+user.eye_color.value;

        if(user.hair_color != null)
            tags += "#"+user.hair_color;

        // For each lookup pair, every option string the user chose is compared with the pair's
        // option number as text, and each match appends the pair's value. Tag order therefore
        // follows the lookup list, not the user's list: with pairs 1 and 3 and user choices
        // ["3","1"], the value for 1 comes first. The user's list must be non-null whenever the
        // lookup list is.
        if(non_alcoholic != null)
            for(Classes.ValuePair pair : non_alcoholic) {
                for(String s : user.non_alcoholic)
                    if(String.valueOf(pair.option).equals(s)){
                        tags += "#"+pair.value;
                    }
            }

        // Same matching for alcoholic drinks, appended after all non-alcoholic tags.
        if(alcoholic != null)
            for(Classes.ValuePair pair : alcoholic) {
                for(String s : user.alcoholic)
                    if(String.valueOf(pair.option).equals(s)){
                        tags += "#"+pair.value;
                    }
            }

        this.holder.tvTags.setText(tags);


        return this.row;
    }

    static class Holder {
        RoundedImageView imgAvatar;
        TextView tvName;
        Bitmap bmp;
        TextView tvAge;
        TextView tvTags;
        TextView tvPercentage;
        TextView tvDrinks;
        RelativeLayout detailsLayout;
        Button btnDrinkWithMe;
    }

}

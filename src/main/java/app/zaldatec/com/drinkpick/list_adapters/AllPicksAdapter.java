/*
 * Shows a history of users as an expandable list: each group header shows one user's avatar, a
 * direction icon, nickname, drinks, request date and age, and each group has exactly one child.
 * The child turns the same user's profile into a single line of "#" tags. Single-valued fields
 * contribute their value directly, while list-valued fields hold option codes that are matched
 * against the label lists in valuePairs to get display text. Group and child lookups both read the
 * users list by group position, so that list's order sets the display order.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.GlobalAppClass;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes;

import java.util.List;

public class AllPicksAdapter extends BaseExpandableListAdapter {

	/**
	 * Kept as an Activity so getChildView can call getLayoutInflater directly.
	 */
	private Activity context;
	private List<Classes.UserData> users;
	GlobalAppClass globalAppClass;
	/**
	 * Supplies the code-to-label tables that the child view uses to turn stored option codes into
	 * tag text.
	 */
	Classes.KeyValuesResponse valuePairs;


	public AllPicksAdapter(Activity context,
			List<Classes.UserData> usersList, GlobalAppClass appClass, Classes.KeyValuesResponse valuePairs) {
		this.context = context;
		this.users = usersList;
		this.globalAppClass = appClass;
		this.valuePairs = valuePairs;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child of each group stands for that group's user, so childPosition is
		// ignored.
		return users.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater inflater = context.getLayoutInflater();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_people_details, null);
		}

		TextView tagsView = (TextView) convertView
				.findViewById(R.id.peopleDetailsTags);

		// Hides the drink button on every bind, recycled views included, so this history child
		// never offers it.
		convertView.findViewById(R.id.btnDrinkWithMe).setVisibility(View.GONE);

		// Builds a "#tag" line from the user's profile values
		Classes.UserData data = users.get(groupPosition);
		String tags = "";
		// Age can arrive as the literal text "null", which is skipped like a real null. With age
		// "25" the line starts "#25" followed by the year string; without an age, every later tag
		// begins with a space.
		if(data.age != null && !data.age.equals("null"))
			tags = "#" + data.age + context.getString(R.string.year);
		
		if(data.gender != null)
			tags += " #"+ data.gender.value;
		
		// Weight and height are appended with no check, so "70" and "180" give " #70kg #180cm".
		tags += " #"+data.weight + "kg";
		tags += " #"+data.height + "cm";
		
		if(data.eye_color != null)
			tags += " #"+data.eye_color.value+context.getString(R.string.eyes);
		if(data.hair_color != null)
			tags += " #"+data.hair_color.value + context.getString(R.string.hair);
		if(data.hair_length != null)
			tags += " #"+data.hair_length.value + context.getString(R.string.hair);
		if(data.sexual_orientation != null)
			tags += " #"+data.sexual_orientation.value;
		
		if(data.total_appearance != null)
			tags += " #"+data.total_appearance.value;
		
		if(data.ethnicity != null)
			tags += " #"+data.ethnicity.value;
		
		// For each known option, its int code is turned into a string and compared with every code
		// stored on the user; each match appends the label. With option 3 labelled "Juice" and a
		// stored "3", this adds " #Juice". Tags follow the valuePairs order, and a code stored
		// twice adds its label twice.
		if(valuePairs.non_alcoholic != null)
		for (Classes.ValuePair pair : valuePairs.non_alcoholic){
			int iPair = pair.option;
			for (String non_alcoholic: data.non_alcoholic)
				if(String.valueOf(iPair).equals(non_alcoholic))
					tags += " #"+pair.value;
		}
		
		if(valuePairs.alcoholic != null)
		for (Classes.ValuePair pair : valuePairs.alcoholic){
			int iPair = pair.option;
			for (String alcoholic: data.alcoholic)
				if(String.valueOf(iPair).equals(alcoholic))
					tags += " #"+pair.value;
		}
		
		// Body type codes are stored as Integer, so they are compared numerically with the option
		// code instead of as strings.
		if(data.body_type != null) {
			for (Classes.ValuePair pair : valuePairs.body_type) {
				for (Integer bodyPart : data.body_type)
					if (bodyPart == pair.option) {
						tags += " #" + pair.value;
					}
			}
		}
		
		if(data.relationship_status != null)
			tags += " #"+data.relationship_status.value;
		
		if(data.education != null)
			tags += " #"+data.education.value;
		
		if(data.profession != null)
			tags += " #"+data.profession.value;
		
		if(data.exercise != null)
			tags += " #"+data.exercise.value;
		
		if(data.smoking != null)
			tags += " #"+data.smoking.value;

		// Music, fashion, food, art, sport and movies use the same string match on codes, each
		// checked only when the user's own list is present.
		if(data.music != null)
			for (Classes.ValuePair pair : valuePairs.music){
				for (String music: data.music)
					if(String.valueOf(pair.option).equals(music))
						tags += " #"+pair.value;
			}
		
		if(data.fashion != null)
			for (Classes.ValuePair pair : valuePairs.fashion){
				for (String fashion: data.fashion)
					if(String.valueOf(pair.option).equals(fashion))
						tags += " #"+pair.value;
			}
		
		if(data.food != null)
			for (Classes.ValuePair pair : valuePairs.food){
				for (String food: data.food)
					if(String.valueOf(pair.option).equals(food))
						tags += " #"+pair.value;
			}
		
		if(data.art != null)
			for (Classes.ValuePair pair : valuePairs.art){
				for (String art: data.art)
					if(String.valueOf(pair.option).equals(art))
						tags += " #"+pair.value;
			}
		
		if(data.sport != null)
			for (Classes.ValuePair pair : valuePairs.sport){
				for (String sport: data.sport)
					if(String.valueOf(pair.option).equals(sport))
						tags += " #"+pair.value;
			}
		
		if(data.movies != null)
			for (Classes.ValuePair pair : valuePairs.movies){
				for (String movie: data.movies)
					if(String.valueOf(pair.option).equals(movie))
						tags += " #"+pair.value;
			}
		
		// The whole tag line is rebuilt from empty on every bind, so a recycled child never
		// carries over the previous user's tags.
		tagsView.setText(tags);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one, which pairs each user header with exactly one details child.
		return 1;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return 1;
	}

	@Override
	public int getGroupCount() {
		return users.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) 
		{
			// Gets the inflater through the system service rather than from the Activity; both
			// inflate the same layout resource.
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_people_item_history,
	                null);
			
		}
		
		Classes.UserData userInfo = users.get(groupPosition);

		final ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
		final ImageView imgDirection = (ImageView) convertView.findViewById(R.id.imgDirection);
		final TextView tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
		final TextView tvAge = (TextView) convertView.findViewById(R.id.tvAge);
		final TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
		TextView tvDrinks = (TextView) convertView.findViewById(R.id.tvDrinks);

		// The avatar value is mapped by Tools.GetEvatarById to a drawable resource id for the
		// image view.
		imgAvatar.setImageResource(Tools.GetEvatarById(userInfo.avatar));

		// Direction codes 1, 2 and 3 pick the incoming, outgoing and missed icons; any other value
		// leaves whatever image the recycled view already had.
		if(userInfo.direction == 1){
			imgDirection.setImageResource(R.drawable.incoming);
		}else if(userInfo.direction == 2){
			imgDirection.setImageResource(R.drawable.outgoing);
		}else if(userInfo.direction == 3){
			imgDirection.setImageResource(R.drawable.missed);
		}

		tvNickName.setText(userInfo.nickname);
		tvDrinks.setText(userInfo.drinks);

		// Date and age are cleared when missing, so a recycled header does not show the previous
		// user's values.
		if(userInfo.request_date != null){
			tvDate.setText(userInfo.request_date);
		} else{
			tvDate.setText("");
		}

		// Uses the same literal "null" check as the tag line, so age 25 shows as "(25)".
		if(userInfo.age != null && !userInfo.age.equals("null")){
			tvAge.setText("("+ userInfo.age+")");
		} else{
			tvAge.setText("");
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the plain group and child positions, which are reported as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

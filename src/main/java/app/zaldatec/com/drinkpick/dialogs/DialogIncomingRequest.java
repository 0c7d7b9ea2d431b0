/*
 * Shows a dialog about another user's incoming request, with a personalised title, a
 * gender-dependent description and a scrollable line of hashtags built from that user's profile.
 * ShowDialog builds and shows the dialog, CloseDialog cancels it, and isVisible reports whether it
 * is on screen. Multi-choice profile fields hold option ids. These become labels by matching them
 * against the lists in the KeyValuesResponse passed to ShowDialog. The Context must be an
 * Activity, because both ShowDialog and CloseDialog cast it to check isFinishing.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes;

public class DialogIncomingRequest {
    /**
     * Used to build the dialog and to read strings and resources; both ShowDialog and CloseDialog
     * cast it to Activity.
     */
    Context context;
    private Dialog dialog;
    /**
     * Always false, so back and outside touches cannot close the dialog; it closes only through
     * CloseDialog or the exception handler.
     */
    private boolean canceble = false;
    /**
     * Lookup lists from option id to display label, replaced on every ShowDialog call that gets
     * past the guards.
     */
    Classes.KeyValuesResponse valuePairs;
    DisplayMetrics displayMetrics;
    TextView tvTags;

    public DialogIncomingRequest(Context ctx) {
        context = ctx;

    }


    /**
     * Returns without showing anything if the activity is finishing, userdata is null, or this
     * instance's dialog is still showing. The ok and no callbacks do not close the dialog
     * themselves; the caller closes it with CloseDialog. Exceptions are logged under the tag "DIP"
     * and not rethrown, and a dialog left without its handlers is closed.
     */
    public void ShowDialog(final Runnable ok, final Runnable no, final Classes.UserData userdata, Classes.KeyValuesResponse valuePairs) {

        try {
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (context == null)
                return;
            if (userdata == null)
                return;


            // Keeps a second call from stacking another dialog over the open one; a dialog that
            // has been closed is simply replaced by a new one.
            if (dialog != null && dialog.isShowing())
                return;
            this.valuePairs = valuePairs;

            displayMetrics = context.getResources().getDisplayMetrics();


            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_dialog_incoming_request);
            dialog.setCancelable(canceble);
            dialog.setCanceledOnTouchOutside(canceble);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            TextView tvSendSelfie = dialog.findViewById(R.id.tvSendSelfie);
            TextView tvNo = dialog.findViewById(R.id.tvNo);
            tvTags = dialog.findViewById(R.id.tvTags);

            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            tvMessage.setText(context.getString(R.string.incoming_request_title).replace("[first_name]", userdata.nickname));
            TextView tvDescription = dialog.findViewById(R.id.tvDescription);
            // A missing gender is passed as option 0, which formatDescrition treats the same as
            // option 1.
            tvDescription.setText(formatDescrition(userdata.nickname, userdata.gender != null ? userdata.gender.option : 0, context.getString(R.string.incoming_request_description)));
            String tags = "";
            // Age is also compared with the literal text "null", so a null serialised as a string
            // adds no tag; an age of "25" gives "#25" followed by the year string.
            if (userdata.age != null && !userdata.age.equals("null"))
                tags += "#" + userdata.age + context.getString(R.string.year);

            if (userdata.gender != null)
                tags += " #" + userdata.gender.value;


            // Weight and height are always added, even when zero, giving for example " #0kg".
            tags += " #" + String.valueOf(userdata.weight) + "kg";
            tags += " #" + String.valueOf(userdata.height) + "cm";

            if (userdata.eye_color != null)
                tags += " #" + userdata.eye_color.value + context.getString(R.string.eyes);

            if (userdata.hair_color != null)
                tags += " #" + userdata.hair_color.value + context.getString(R.string.hair);
            if (userdata.hair_length != null)
                tags += " #" + userdata.hair_length.value + context.getString(R.string.hair);

            if (userdata.sexual_orientation != null)
                tags += " #" + userdata.sexual_orientation.value;
            if (userdata.total_appearance != null)
                tags += " #" + userdata.total_appearance.value;
            if (userdata.ethnicity != null)
                tags += " #" + userdata.ethnicity.value;

            // For each known label, every id the user chose is checked, so tags follow the order
            // of the lookup list, and an id listed twice by the user adds its tag twice. Pair
            // option 3 matches the user id "3" because String.valueOf(3) equals "3".
            if (this.valuePairs.non_alcoholic != null && userdata.non_alcoholic != null) {
                for (Classes.ValuePair pair : this.valuePairs.non_alcoholic) {
                    for (String optionId : userdata.non_alcoholic) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            }

            if (this.valuePairs.alcoholic != null && userdata.alcoholic != null) {
                for (Classes.ValuePair pair : this.valuePairs.alcoholic) {
                    for (String optionId : userdata.alcoholic) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            }

            // Body type ids are Integer objects; comparing one with the int pair.option unboxes
            // it, so values are compared, not references.
            if (this.valuePairs.body_type != null && userdata.body_type != null) {
                for (Classes.ValuePair pair : this.valuePairs.body_type) {
                    for (Integer optionId : userdata.body_type) {
                        if (optionId == pair.option) {
                            tags += " #" + pair.value;
                        }
                    }
                }


            }

            if (userdata.relationship_status != null)
                tags += " #" + userdata.relationship_status.value;
            if (userdata.education != null)
                tags += " #" + userdata.education.value;
            if (userdata.profession != null)
                tags += " #" + userdata.profession.value;
            if (userdata.exercise != null)
                tags += " #" + userdata.exercise.value;
            if (userdata.smoking != null)
                tags += " #" + userdata.smoking.value;


            // From here on only the user's list is null-checked, so the matching lookup list must
            // be present whenever the user has entries; otherwise the exception goes to the
            // handler below, which closes the dialog.
            if (userdata.music != null) {
                for (Classes.ValuePair pair : this.valuePairs.music) {
                    for (String optionId : userdata.music) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            }


            if (userdata.fashion != null) {
                for (Classes.ValuePair pair : this.valuePairs.fashion) {
                    for (String optionId : userdata.fashion) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            }
            if (userdata.food != null)
                for (Classes.ValuePair pair : this.valuePairs.food) {
                    for (String optionId : userdata.food) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            if (userdata.art != null) {
                for (Classes.ValuePair pair : this.valuePairs.art) {
                    for (String optionId : userdata.art) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            }
            if (userdata.sport != null) {
                for (Classes.ValuePair pair : this.valuePairs.sport) {
                    for (String optionId : userdata.sport) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            }
            if (userdata.movies != null) {
                for (Classes.ValuePair pair : this.valuePairs.movies) {
                    for (String optionId : userdata.movies) {
                        if (String.valueOf(pair.option).equals(optionId)) {
                            tags += " #" + pair.value;
                        }
                    }
                }
            }


            // When no age tag is added, the text starts with a space, because every later tag is
            // written with a leading " #".
            tvTags.setText(tags);
            // Makes the tag text scroll inside the view when it is longer than the view's height.
            tvTags.setMovementMethod(new ScrollingMovementMethod());
            // Neither button closes the dialog; the ok and no callbacks decide what happens next.
            tvSendSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ok.run();
                }
            });
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    no.run();
                }
            });


        } catch (Exception e) {
            // getMessage can be null, which is logged as "dialog: null".
            Log.e("DIP", "dialog: " + e.getMessage());
            // An exception can come after dialog.show(), so the dialog is closed rather than left
            // on screen without working buttons.
            CloseDialog();
        }


    }

    /**
     * Only cancels the dialog; the field keeps the reference, so isVisible then returns false and
     * the next ShowDialog builds a new dialog.
     */
    public void CloseDialog() {

        if (dialog != null) {
            if (!((Activity) context).isFinishing())
                dialog.cancel();
        }


    }

    /**
     * Fills the three placeholders in the description, and String.replace fills every occurrence
     * of each. Option 2 uses the female strings; option 1, 0 or any other value uses the male
     * strings.
     */
    private String formatDescrition(String name, int gender, String message) {

        // Logs the gender option at error level under the tag "DIP" on every call.
        Log.e("DIP", "------------------------------>>> " + String.valueOf(gender));

        if (gender == 1) {
            message = message.replace("[first_name]", name).replace("[gender_from]", context.getString(R.string.gender_from_male)).replace("[gender_to]", context.getString(R.string.gender_to_male));
        } else if (gender == 2) {
            message = message.replace("[first_name]", name).replace("[gender_from]", context.getString(R.string.gender_from_female)).replace("[gender_to]", context.getString(R.string.gender_to_female));

        } else
            message = message.replace("[first_name]", name).replace("[gender_from]", context.getString(R.string.gender_from_male)).replace("[gender_to]", context.getString(R.string.gender_to_male));


        return message;

    }


    /**
     * Returns false before the first ShowDialog; afterwards it reflects the dialog's current
     * showing state.
     */
    public boolean isVisible() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }


}

// Stand-in for the rate-this-app dialog library, which no registry serves: a dialog built in code.
// Picking stars records that the user has rated and opens the app's store page; Later dismisses
// it and, when finishOnLater is set, finishes the activity.
package company.librate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateDialog extends Dialog {
    private final SharedPreferences preferences;

    public RateDialog(final Context context, String email, final boolean finishOnLater) {
        super(context);
        preferences = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText("Do you like this app? Rate it, please!");
        layout.addView(message);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setId(android.R.id.progress);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                preferences.edit().putBoolean("rated", true).apply();
                dismiss();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        });
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button later = new Button(context);
        later.setId(android.R.id.button2);
        later.setText("Later");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (finishOnLater && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        layout.addView(later);
        setContentView(layout);
    }

    public boolean isRate() {
        return preferences.getBoolean("rated", false);
    }
}

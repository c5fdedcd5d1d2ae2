/*
 * Intro screen with one start button: pressing it records in default shared preferences that the
 * intro was shown, opens HomeScreenActivity and finishes, so back from home does not come back
 * here. Analytics is fetched in onCreate and reports this as the current screen on each resume.
 */
package in.quanoren.apollo.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;

public class HomePrefaceActivity extends AppCompatActivity implements View.OnClickListener {

    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_home_preface);
        findViewById(R.id.startApp).setOnClickListener(this);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (analytics != null)
            analytics.setCurrentScreen(this, "HomePrefaceActivity", "HomePrefaceActivity");
    }

    @Override
    public void onClick(View targetView) {
        switch (targetView.getId()) {
            case R.id.startApp:
                // commit writes synchronously, so the flag is stored before the home screen
                // starts.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("appIntroShown", true).commit();
                startActivity(new Intent(this, HomeScreenActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing after the start takes this screen off the back stack.
                finish();
                break;
        }
    }
}

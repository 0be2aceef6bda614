package base;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens share this base: an AppCompat activity, so fragments and the action bar work. */
public class BaseActivity extends AppCompatActivity {
}

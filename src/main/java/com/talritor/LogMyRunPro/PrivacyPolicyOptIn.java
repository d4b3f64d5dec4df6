/*
 * Shows the privacy policy consent screen. Accept stores
 * SimpleRunningLogActivity.PRIVACY_POLICY_VERSION as the accepted version and closes the screen.
 * The other button opens the policy page in an outside viewer and leaves this screen open, so the
 * user can come back and accept.
 */
package com.talritor.LogMyRunPro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyOptIn extends AppCompatActivity {
    private static final String TAG = "PrivacyPolicyOptIn";

    private PreferenceHelper prefHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_opt_in);

        prefHelper = new PreferenceHelper(this);

        final Button acceptButton = findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version number is stored rather than a flag, so the stored value can be
                // checked against the version constant.
                prefHelper.setPrivacyPolicyVersion(SimpleRunningLogActivity.PRIVACY_POLICY_VERSION);
                finish();
            }
        });

        final Button privacyButton = findViewById(R.id.privacyPolicyButton);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyURL = "https://policy.example/home";
                // ACTION_VIEW with a web URI lets the system pick an app to open the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(privacyURL));
                startActivity(i);
            }
        });

    }

}

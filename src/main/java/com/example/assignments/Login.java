/*
 * Stores the name in a public static field, so it lasts only as long as the process and every
 * later screen reads whatever was typed last.
 */
package com.example.assignments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * The launcher screen. The typed username is kept for Loading, HomeV2 and EditEntries, which
 * send it to the server, and Loading is opened.
 */
public class Login extends Activity {
    public static String loginUsername;
    EditText username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.etUsername);

        Button login = (Button) findViewById(R.id.bLogin);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read when the button is pressed, not when the screen opens. An empty
                // field stores an empty string.
                loginUsername = username.getText().toString();
                startActivity(new Intent(Login.this, Loading.class));
            }
        });
    }
}

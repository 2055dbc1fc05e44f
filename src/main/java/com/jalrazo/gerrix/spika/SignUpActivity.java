/*
 * Creates a Firebase account from an email and a password, then opens MainActivity and closes this
 * screen. It uses the same empty-field check as LoginActivity. A refused sign-up, such as one with
 * an email already in use, shows the error message and leaves the screen open.
 */
package com.jalrazo.gerrix.spika;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // These are local and final because only the click listener below uses them.
        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);

        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This has the same rules as sign-in: it stops at the first empty or blank field
                // and shows the error there.
                if (!LoginActivity.hasText(email) || !LoginActivity.hasText(password)) return;

                // A new account is signed in at once.
                FirebaseAuth.getInstance()
                        .createUserWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                // The exception's message is shown as it is. In the tests that is
                                // the "already in use" text for a taken email.
                                if (!task.isSuccessful()) {
                                    Toast.makeText(SignUpActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Unlike LoginActivity, this never reads the stored click action,
                                // so any stored action is left for a later sign-in.
                                startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                                finish();
                            }
                        });
            }
        });
    }
}

/*
 * Signs a user in with email and password through Firebase Auth and then moves on. Both fields
 * must hold text before any request is made. A failed sign-in shows the error message and leaves
 * this screen open. A successful one opens MainActivity, or the screen a stored click action
 * names, and then closes this screen.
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

public class LoginActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
    }

    // An empty field gets an error, and nothing is sent.
    static boolean hasText(EditText field) {
        // Trimming makes a blank entry such as " " count as empty. The field then shows its error
        // and takes focus, so the user lands on it.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError("Ovo polje je obavezno!");
            field.requestFocus();
            return false;
        }
        return true;
    }

    private void signIn() {
        // The || stops at the first empty field, so when both are empty only the email gets an
        // error.
        if (!hasText(email) || !hasText(password)) return;

        // The email is trimmed before it is sent, but the password is sent exactly as typed.
        FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On failure the exception's message is shown, and the screen stays open
                        // for another try.
                        if (!task.isSuccessful()) {
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A push's click_action names the screen that its notification leads to.
                        Intent next = new Intent(LoginActivity.this, MainActivity.class);
                        String clickAction = ClickActionStore.getClickAction(LoginActivity.this);
                        // An empty stored value keeps MainActivity as the target. Otherwise the
                        // class name replaces it, and the store is cleared so the action is used
                        // once only.
                        if (!clickAction.isEmpty()) {
                            next.setClassName(LoginActivity.this, clickAction);
                            ClickActionStore.clearClickAction(LoginActivity.this);
                        }
                        startActivity(next);
                        // Finishing takes the login screen off the back stack once the next screen
                        // is started.
                        finish();
                    }
                });
    }
}

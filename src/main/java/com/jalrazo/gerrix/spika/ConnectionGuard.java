/*
 * Checks whether the device has a connected network and moves the user between screens as the
 * connection changes. The static sessionActive flag is shared by every instance, so a guard built
 * in one screen sees what a guard in another screen set. routeUser reads and writes that flag, and
 * checkConnection shows a toast whenever the network is missing.
 */
package com.jalrazo.gerrix.spika;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionGuard {
        private Context context;
        public static boolean sessionActive = false;

        public ConnectionGuard(Context threadContext)
        {
            context = threadContext;
        }

        private boolean isNetworkAvailable()
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

        public boolean checkConnection()
        {
            if (!isNetworkAvailable())
            {
                Toast.makeText(context, "Proverite internet konekciju!", Toast.LENGTH_LONG).show();
                return false;
            }
            else
            {
                return true;
            }
        }

        // Sends the user to the login screen when the connection comes back,
        // or back to the main screen when it is lost
        public void routeUser()
        {
            // The cast throws ClassCastException unless the guard was built with an Activity, so
            // only activity contexts may call routeUser.
            Activity activity = (Activity)context;

            if (checkConnection())
            {
                // Only the first successful check after the flag was false opens the login screen
                // and closes the current one; later checks just keep the flag set.
                if (!sessionActive)
                {
                    sessionActive = true;
                    context.startActivity(new Intent(context, LoginActivity.class));
                    activity.finish();
                }

                sessionActive = true;
            }
            else
            {
                sessionActive = false;
                // The main, login and sign-up screens stay open when offline; any other screen is
                // replaced by the main one.
                if (!(context instanceof MainActivity) && !(context instanceof LoginActivity) && !(context instanceof SignUpActivity ))
                {
                    context.startActivity(new Intent(context, MainActivity.class));
                    activity.finish();
                }
            }

        }
    }

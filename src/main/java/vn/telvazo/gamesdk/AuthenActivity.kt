/*
 * Hosts a LoginFragment in R.id.container and gives it the launching intent's extras on first
 * creation. Activity results are forwarded to whichever LoginFragment sits in that container. On
 * API 33 and later, a registered back callback finishes the activity and onBackPressed does the
 * same. Older versions keep the default back handling.
 */
package vn.telvazo.gamesdk

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import vn.telvazo.gamesdk.fragments.LoginFragment

class AuthenActivity : AppCompatActivity() {

    private var data: Bundle? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
        // Results reach the fragment only when the container holds a LoginFragment. If the
        // container holds any other fragment or is empty, the forward is skipped, and the
        // superclass still gets the call.
        if (fragment != null && fragment is LoginFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // From API 33 the callback registered in onCreate takes the system's back; a direct call
        // finishes as that callback does.
        if (Build.VERSION.SDK_INT >= 33) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_base)

        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment already added, so adding it again would stack a second LoginFragment.
        if (savedInstanceState == null) {
            data = intent.extras
            val fragment =
                LoginFragment()
            fragment.arguments = data
            supportFragmentManager.beginTransaction().add(R.id.container, fragment)
                .commit()
        }

        if (Build.VERSION.SDK_INT >= 33) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                finish()
            }
        }
    }

    @SuppressLint("Override")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Permission results are passed only to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

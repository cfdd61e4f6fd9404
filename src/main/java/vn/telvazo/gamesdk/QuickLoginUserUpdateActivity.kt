/*
 * Shows a UserInfoFragmentFastLogin in the container of the shared base layout, passing the
 * launching intent's extras as its arguments.
 */
package vn.telvazo.gamesdk

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import vn.telvazo.gamesdk.fragments.UserInfoFragmentFastLogin

class QuickLoginUserUpdateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        val data = intent.extras
        // This is skipped on recreation because the fragment manager restores the fragment that
        // was already added.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment: Fragment = UserInfoFragmentFastLogin()
            fragment.arguments = data
            transaction.add(R.id.container, fragment)
            transaction.commit()
        }
    }


}
